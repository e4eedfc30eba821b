/*
 * Stand-in for the host platform: one message of an operation, with its level and record.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {
    private final String message;
    private final ErrorLevel level;
    private final int dataEntityIndex;

    public OperateErrorInfo(String message, ErrorLevel level, int dataEntityIndex) {
        this.message = message;
        this.level = level;
        this.dataEntityIndex = dataEntityIndex;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    /**
     * The record's place in the records handed to the operation.
     */
    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    @Override
    public String toString() {
        return level + "[" + dataEntityIndex + "]: " + message;
    }
}
