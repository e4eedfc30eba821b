/*
 * Bill apply types by code.
 */
package kd.wtc.wtbs.common.enums.bill;

/**
 * 单据申请类型
 */
public enum BillApplyTypeEnum {
    /** 批量申请 */
    BATCH("2");

    private final String code;

    BillApplyTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
