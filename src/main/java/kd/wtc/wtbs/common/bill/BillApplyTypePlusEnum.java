/*
 * Who applied for whom.
 */
package kd.wtc.wtbs.common.bill;

/**
 * 单据申请人类型
 */
public enum BillApplyTypePlusEnum {
    /** 我为自己申请 */
    ME_FOR_SELF,
    /** 我为他人申请 */
    ME_FOR_OTHER,
    /** 他人为我申请 */
    OTHER_FOR_ME,
    /** 他人为他人申请 */
    OTHER_FOR_OTHER,
    /** 他人为自己申请 */
    OTHER_FOR_HERSELF
}
