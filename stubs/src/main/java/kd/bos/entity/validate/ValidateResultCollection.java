/*
 * Stand-in for the host platform: the messages the validators added so far.
 */
package kd.bos.entity.validate;

import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResultCollection {
    private final List<OperateErrorInfo> validateErrors;

    public ValidateResultCollection(List<OperateErrorInfo> validateErrors) {
        this.validateErrors = validateErrors;
    }

    public List<OperateErrorInfo> getValidateErrors() {
        return validateErrors;
    }
}
