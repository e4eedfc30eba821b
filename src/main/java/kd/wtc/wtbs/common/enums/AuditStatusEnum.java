/*
 * Bill statuses by code.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 审核状态
 */
public enum AuditStatusEnum {
    /** 已变更/变更生效 */
    F("F");

    private final String status;

    AuditStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
