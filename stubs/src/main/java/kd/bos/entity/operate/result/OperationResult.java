/*
 * Stand-in for the host platform: the outcome of an operation and all its messages.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;

public class OperationResult {
    private final List<OperateErrorInfo> messages = new ArrayList<>();

    public boolean isSuccess() {
        return messages.stream().noneMatch(info -> info.getLevel() == ErrorLevel.Error);
    }

    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        return messages;
    }

    @Override
    public String toString() {
        return "OperationResult" + messages;
    }
}
