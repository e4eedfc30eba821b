/*
 * Stand-in for the host platform: the base of a validator. The host hands it the operation's
 * context, then calls validate; messages go into the operation's results.
 */
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * Holds the context that initialize sets and files each message under its record's index in the
 * shared result list, so initialize must run before addMessage, which otherwise meets a null
 * context.
 */
public abstract class AbstractValidator {
    private String entityKey;
    private String operateKey;
    private String operationName;
    private OperateOption option;
    private ExtendedDataEntity[] dataEntities;
    private ValidateContext validateContext;

    public void initialize(String entityKey, String operateKey, String operationName, OperateOption option,
                           ExtendedDataEntity[] dataEntities, ValidateContext validateContext) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.operationName = operationName;
        this.option = option;
        this.dataEntities = dataEntities;
        this.validateContext = validateContext;
    }

    public abstract void validate();

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public OperateOption getOption() {
        return option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        validateContext.getValidateResults().getValidateErrors().add(new OperateErrorInfo(message, level,
                dataEntity.getDataEntityIndex()));
    }
}
