/*
 * Services shared by the bill plug-ins: the business-type check switch, the app id and apply type
 * of an operation, the model id, and the newest version of each attendance file, where the current
 * user may see it.
 */
package kd.wtc.wtbs.business.bill;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.BillApplyTypePlusEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * 单据通用服务
 */
public class BillCommonService {
    /**
     * Created eagerly when the class loads and shared by every caller. The class keeps no other
     * fields, so the one instance carries no state between calls.
     */
    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * 操作时是否校验单据业务类型, 系统参数wtbs.checkBillBusTypeOnOp, 未设置时校验
     */
    public boolean isCheckBillBusTypeOnOp() {
        // Reads a JVM system property that defaults to "true" when unset. Boolean.parseBoolean
        // ignores case, so "TRUE" keeps the check on, while any other text, such as "yes" or "1",
        // turns it off.
        return Boolean.parseBoolean(System.getProperty("wtbs.checkBillBusTypeOnOp", "true"));
    }

    /**
     * 从操作参数中获取应用id
     */
    public String getAppIdFromOp(OperateOption option) {
        // A missing currbizappid variable comes back as the empty string, so callers can compare
        // the result without a null check.
        String appId = option.getVariableValue("currbizappid");
        return appId == null ? "" : appId;
    }

    /**
     * 单据的申请类型: 谁为谁申请
     * @param currentEmployeeId 当前员工id
     */
    public BillApplyTypePlusEnum getBillApplyTypePlus(DynamicObject bill, long currentEmployeeId) {
        // Compares the bill's creator with the request's current user id, not with
        // currentEmployeeId. When applytyperadio is "0", only this comparison decides: with
        // creator 7 and current user 7 the result is ME_FOR_SELF; with creator 8 it is
        // OTHER_FOR_HERSELF.
        boolean createdByMe = bill.getLong("creator.id") == RequestContext.get().getCurrUserId();
        if ("0".equals(bill.getString("applytyperadio"))) {
            return createdByMe ? BillApplyTypePlusEnum.ME_FOR_SELF : BillApplyTypePlusEnum.OTHER_FOR_HERSELF;
        }
        if (createdByMe) {
            return BillApplyTypePlusEnum.ME_FOR_OTHER;
        }
        // This is reached only for a non-"0" applytyperadio on a bill the current user did not
        // create. The bill's employee is compared with currentEmployeeId: equal gives
        // OTHER_FOR_ME, anything else gives OTHER_FOR_OTHER.
        return bill.getLong("employee.id") == currentEmployeeId ? BillApplyTypePlusEnum.OTHER_FOR_ME
                : BillApplyTypePlusEnum.OTHER_FOR_OTHER;
    }

    /**
     * 设置单据的模型id为实体标识, withEntry时分录行也设置
     */
    public void setModelId(DynamicObject bill, boolean withEntry, String entryName) {
        // The model id is the entity's name, so a bill of type wtabm_vaapply gets modelid
        // "wtabm_vaapply". Entry rows get the same value only when withEntry is true, and
        // entryName must then name one of the bill's entry collections.
        String modelId = bill.getDataEntityType().getName();
        bill.set("modelid", modelId);
        if (withEntry) {
            bill.getDynamicObjectCollection(entryName).forEach(row -> row.set("modelid", modelId));
        }
    }

    /**
     * 每个档案的最新版本(生效日期最晚, 相同时取id大者), 最新版本不在当前用户有权限的组织时不返回
     * @return 档案id -> 档案版本
     */
    public Map<Long, DynamicObject> getAttFileBoTop1(Set<Long> fileIds, UnifyBillApplyAttr applyAttr, String props) {
        // props must include boid, bsed, id and org.id, because all four are read below. A null
        // set of permitted orgs skips the org filter entirely.
        Set<Long> permOrgs = PermissionServiceHelper.getPermOrgs(RequestContext.get().getCurrUserId(),
                applyAttr.getAttFileF7AuthAppId(), applyAttr.getAttFileF7AuthEntity(), applyAttr.getAttFileAuthField());
        DynamicObject[] versions = new HRBaseServiceHelper("wtp_attfilebase").query(props,
                new QFilter[]{new QFilter("boid", "in", fileIds)});
        Map<Long, DynamicObject> top = new HashMap<>(versions.length);
        for (DynamicObject version : versions) {
            // Keeps one version per boid, replacing it only when isLater says so. The newest
            // version is picked before the org filter, so a file whose newest version sits in an
            // org the user may not see is dropped, not replaced by an older version the user may
            // see.
            top.merge(version.getLong("boid"), version, (old, cur) -> isLater(cur, old) ? cur : old);
        }
        if (permOrgs != null) {
            top.values().removeIf(version -> !permOrgs.contains(version.getLong("org.id")));
        }
        return top;
    }

    private static boolean isLater(DynamicObject version, DynamicObject other) {
        Date bsed = version.getDate("bsed");
        Date otherBsed = other.getDate("bsed");
        // A null bsed sorts before any date, and two nulls compare equal and fall through to the
        // id tie-break. For example, with both bsed null and ids 5 and 9, the version with id 9
        // counts as later.
        int order = bsed == null ? (otherBsed == null ? 0 : -1) : (otherBsed == null ? 1 : bsed.compareTo(otherBsed));
        return order > 0 || order == 0 && version.getLong("id") > other.getLong("id");
    }

    /**
     * 实体的所有字段
     */
    public static List<String> collectEntityAllProp(MainEntityType entityType) {
        // Copies the keys of getAllFields into a new list, in the map's own iteration order.
        return entityType.getAllFields().keySet().stream().collect(Collectors.toList());
    }
}
