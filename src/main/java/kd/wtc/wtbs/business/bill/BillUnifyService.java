/*
 * Reads the current employee of an operation from its option.
 */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.OperateOption;

/**
 * 统一单据服务
 */
public final class BillUnifyService {
    private BillUnifyService() {
    }

    /**
     * 当前员工id, 操作参数employeeboid为空时返回null
     */
    public static Long getEmployeeBoId(OperateOption option) {
        String employeeBoId = option.getVariableValue("employeeboid");
        return employeeBoId == null || employeeBoId.trim().isEmpty() ? null : Long.valueOf(employeeBoId.trim());
    }
}
