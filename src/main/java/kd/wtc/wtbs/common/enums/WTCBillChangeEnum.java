/*
 * The change-bill kinds and the fields they mark.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 单据变更类型
 */
public enum WTCBillChangeEnum {
    /** 批量单据分录 */
    BATCHENTRY("parent", "isnewbill", false, null),
    /** 出差 */
    BUSTRIP("parent", "isnewbill", false, null),
    /** 休假 */
    VACATION("parent", "isnewbill", false, null),
    /** 加班 */
    OTAPPLY("parent", "isnewbill", false, null),
    /** 补签 */
    SUP("parent", "isnewbill", false, null),
    /** 批量休假 */
    BATCHVA("parent", "isnewbill", false, BATCHENTRY),
    /** 批量出差 */
    BATCHBUSI("parent", "isnewbill", false, BATCHENTRY),
    /** 批量加班 */
    BATCHOT("parent", "isnewbill", false, BATCHENTRY);

    /** 原单字段 */
    private final String parent;
    /** 最新单据标识字段 */
    private final String filter;
    /** 有变更时原单的最新单据标识值 */
    private final boolean value;
    /** 批量单据对应的分录类型 */
    private final WTCBillChangeEnum entryBill;

    /**
     * Every constant passes parent "parent", filter "isnewbill" and value false, so the constants
     * differ only in entryBill.
     */
    WTCBillChangeEnum(String parent, String filter, boolean value, WTCBillChangeEnum entryBill) {
        this.parent = parent;
        this.filter = filter;
        this.value = value;
        this.entryBill = entryBill;
    }

    public String getPARENT() {
        return parent;
    }

    public String getFILTER() {
        return filter;
    }

    public boolean getVALUE() {
        return value;
    }

    /**
     * Only BATCHVA, BATCHBUSI and BATCHOT are batch kinds, each pointing at BATCHENTRY. BATCHENTRY
     * itself has no entry bill and is not a batch kind.
     */
    public boolean isBatch() {
        return entryBill != null;
    }

    /**
     * Returns null for every non-batch kind, so check isBatch first.
     */
    public WTCBillChangeEnum getEntryBill() {
        return entryBill;
    }
}
