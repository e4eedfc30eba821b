/*
 * Fills a bill's attendance file and employee from its attendance-file version.
 */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * 单据数据同步服务
 */
public final class BillDataSyncService {
    private BillDataSyncService() {
    }

    /**
     * 按档案版本同步单据的考勤档案及员工, 无档案版本时不处理
     */
    public static void syncBillEmployeeData(DynamicObject bill, DynamicObjectType attFileType, DynamicObjectType employeeType) {
        DynamicObject attFileVersion = bill.getDynamicObject("attfilebasef7");
        // Without an attendance-file version, the bill's attfile and employee are left as they
        // are.
        if (attFileVersion == null) {
            return;
        }
        // Only the ids are set, on fresh objects of the given types. A version with boid 100 and
        // employee.id 7 gives the bill attfile id 100 and employee id 7; the other properties of
        // those objects stay unset.
        DynamicObject attFile = new DynamicObject(attFileType);
        attFile.set("id", attFileVersion.getLong("boid"));
        bill.set("attfile", attFile);
        DynamicObject employee = new DynamicObject(employeeType);
        employee.set("id", attFileVersion.getLong("employee.id"));
        bill.set("employee", employee);
    }
}
