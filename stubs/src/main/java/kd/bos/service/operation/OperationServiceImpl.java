/*
 * Stand-in for the host platform: runs an operation as the host does. It creates the plug-ins
 * configured for the key on the records' type, lets them prepare and add validators, runs the
 * validators, drops the records that got an error, then calls the transaction events around the
 * operation's own effect: delete removes the records, any other key stores them. Those three run
 * as one transaction: a throw puts the store back as it was and goes on to the caller.
 */
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Validator messages are matched to records by their position in the given array, and only
 * Error-level ones drop a record, while Warning ones let it through. A key the type doesn't define
 * runs no plug-ins and uses the key as its name. With no records, or with every record refused,
 * the empty result comes back and no transaction event is called. Ids are assigned before the
 * snapshot, so a rollback keeps the new ids on the caller's records, and a throw from
 * afterExecuteOperationTransaction leaves the writes in place.
 */
public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if (dataEntities == null || dataEntities.length == 0) {
            return result;
        }
        OperateOption operateOption = option == null ? OperateOption.create() : option;
        MainEntityType type = EntityMetadataCache.getDataEntityType(dataEntities[0].getDataEntityType().getName());
        MainEntityType.Operation operation = type.getOperation(operationKey);
        String operationName = operation == null ? operationKey : operation.getName();
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (String className : operation == null ? Collections.<String>emptyList() : operation.getPlugIns()) {
            plugIns.add(createPlugIn(className, type, operateOption));
        }

        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        plugIns.forEach(plugIn -> plugIn.onPreparePropertys(prepareArgs));
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs(dataEntities);
        plugIns.forEach(plugIn -> plugIn.onAddValidators(validatorArgs));

        List<OperateErrorInfo> messages = result.getAllErrorOrValidateInfo();
        ExtendedDataEntity[] extended = new ExtendedDataEntity[dataEntities.length];
        for (int index = 0; index < dataEntities.length; index++) {
            extended[index] = new ExtendedDataEntity(dataEntities[index], index);
        }
        ValidateContext context = new ValidateContext(new ValidateResultCollection(messages));
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.initialize(type.getName(), operationKey, operationName, operateOption, extended, context);
            validator.validate();
        }
        Set<Integer> refused = messages.stream().filter(info -> info.getLevel() == ErrorLevel.Error)
                .map(OperateErrorInfo::getDataEntityIndex).collect(Collectors.toSet());
        List<DynamicObject> passed = new ArrayList<>();
        for (int index = 0; index < dataEntities.length; index++) {
            if (!refused.contains(index)) {
                passed.add(dataEntities[index]);
            }
        }
        if (passed.isEmpty()) {
            return result;
        }
        DynamicObject[] records = passed.toArray(new DynamicObject[0]);

        BeforeOperationArgs beforeArgs = new BeforeOperationArgs(operationKey, records);
        plugIns.forEach(plugIn -> plugIn.beforeExecuteOperationTransaction(beforeArgs));
        for (DynamicObject record : records) {
            HRBaseServiceHelper.assignIds(record);
        }
        Map<String, Map<Long, DynamicObject>> before = HRBaseServiceHelper.snapshot();
        try {
            BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(operationKey, records);
            plugIns.forEach(plugIn -> plugIn.beginOperationTransaction(beginArgs));
            HRBaseServiceHelper helper = new HRBaseServiceHelper(type.getName());
            if ("delete".equals(operationKey)) {
                helper.delete(passed.stream().map(DynamicObject::getPkValue).toArray());
            } else {
                helper.save(records);
            }
            EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(operationKey, records);
            plugIns.forEach(plugIn -> plugIn.endOperationTransaction(endArgs));
        } catch (RuntimeException e) {
            HRBaseServiceHelper.restore(before);
            throw e;
        }
        AfterOperationArgs afterArgs = new AfterOperationArgs(operationKey, records);
        plugIns.forEach(plugIn -> plugIn.afterExecuteOperationTransaction(afterArgs));
        return result;
    }

    private static AbstractOperationServicePlugIn createPlugIn(String className, MainEntityType type, OperateOption option) {
        try {
            AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(className).newInstance();
            plugIn.initialize(type, option);
            return plugIn;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }
}
