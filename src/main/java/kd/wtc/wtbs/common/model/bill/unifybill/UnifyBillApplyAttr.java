/*
 * Where a bill's file permission is looked up.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

/**
 * 统一单据申请属性
 */
public class UnifyBillApplyAttr {
    /** 档案权限字段 */
    private String attFileAuthField;
    /** 档案F7权限应用id */
    private String attFileF7AuthAppId;
    /** 档案F7权限实体 */
    private String attFileF7AuthEntity;

    /**
     * Passed as the field argument to the permission-org lookup in
     * BillCommonService.getAttFileBoTop1, together with the app id and entity below.
     */
    public String getAttFileAuthField() {
        return attFileAuthField;
    }

    public void setAttFileAuthField(String attFileAuthField) {
        this.attFileAuthField = attFileAuthField;
    }

    /**
     * The app id argument of the same lookup. Fields that were never set stay null and are passed
     * on as null.
     */
    public String getAttFileF7AuthAppId() {
        return attFileF7AuthAppId;
    }

    public void setAttFileF7AuthAppId(String attFileF7AuthAppId) {
        this.attFileF7AuthAppId = attFileF7AuthAppId;
    }

    public String getAttFileF7AuthEntity() {
        return attFileF7AuthEntity;
    }

    public void setAttFileF7AuthEntity(String attFileF7AuthEntity) {
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }
}
