/*
 * Before the operation transaction, fills each bill's attendance-file and employee data through
 * BillDataSyncService. The two entity types are resolved from the metadata cache and reused for
 * every bill in the batch.
 */
package kd.wtc.wtbs.opplugin.web.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.wtc.wtbs.business.bill.BillDataSyncService;

/**
 * @Description 业务单据模板
 */
public class BillTplOp extends HRCoreBaseBillOp {

    /**
     * @param args 事务开始前事件参数类。
     * @Description: 同步单据中的考勤档案及员工信息
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        //批量插入单据员工信息
        DynamicObject[] dataEntities = args.getDataEntities();
        // Looked up once outside the loop, so the whole batch shares one lookup per type.
        DynamicObjectType attFileType = EntityMetadataCache.getDataEntityType("wtp_attfilebase");
        DynamicObjectType employeeType = EntityMetadataCache.getDataEntityType("hrpi_employee");
        for (DynamicObject billDy : dataEntities) {
            BillDataSyncService.syncBillEmployeeData(billDy, attFileType, employeeType);
        }
    }

}
