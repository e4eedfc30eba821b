/*
 * Base for the operation tests. Before each test it resets the in-memory store, metadata cache,
 * permissions, a system switch and the current user, so state cannot carry from one test to the
 * next. Helpers register an entity with a plug-in on given operation keys, build records from
 * name/value pairs, store or load them, build options, invoke an operation as the host service
 * does, and reduce the result to "index: message" strings or refused indexes. An entity must be
 * registered before record or stored is called for it, because both take its type from
 * EntityMetadataCache.
 */
package kd.wtc.wtbs.opplugin.web;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Runs operations as the host does, on a store, metadata and user that each test starts afresh.
 */
public abstract class OpTestBase {
    /**
     * Current user for every test; subclasses use it as the creator of the user's own bills.
     */
    protected static final long USER = 7L;

    @Before
    public void resetHost() {
        HRBaseServiceHelper.clearAll();
        EntityMetadataCache.clear();
        PermissionServiceHelper.clear();
        // Tests that switch the bill business-type check off through this property would otherwise
        // affect later tests.
        System.clearProperty("wtbs.checkBillBusTypeOnOp");
        RequestContext.get().setCurrUserId(USER);
    }

    /** Registers an entity type whose operations each run the plug-in. */
    protected static MainEntityType register(String entity, Class<?> plugIn, String... opKeys) {
        MainEntityType type = new MainEntityType(entity);
        for (String opKey : opKeys) {
            // Each operation is named opKey plus "-op", which is the text that appears inside
            // messages such as "不可unsubmit-op…".
            type.addOperation(opKey, opKey + "-op", plugIn.getName());
        }
        EntityMetadataCache.register(type);
        return type;
    }

    /** A new record of the entity, from name and value pairs. */
    protected static DynamicObject record(String entity, Object... namesAndValues) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        // Arguments are read in name/value pairs; an odd count runs past the end of the array and
        // throws.
        for (int index = 0; index < namesAndValues.length; index += 2) {
            record.set((String) namesAndValues[index], namesAndValues[index + 1]);
        }
        return record;
    }

    /** A record stored in the store; the returned one carries its id. */
    protected static DynamicObject stored(String entity, Object... namesAndValues) {
        DynamicObject record = record(entity, namesAndValues);
        HRBaseServiceHelper.create(entity).saveOne(record);
        return record;
    }

    protected static DynamicObject load(String entity, Object id) {
        return HRBaseServiceHelper.create(entity).queryOne("", id);
    }

    protected static OperateOption option(String... namesAndValues) {
        // option() with no pairs gives an empty option, which is different from passing null to
        // run.
        OperateOption option = OperateOption.create();
        for (int index = 0; index < namesAndValues.length; index += 2) {
            option.setVariableValue(namesAndValues[index], namesAndValues[index + 1]);
        }
        return option;
    }

    protected static OperationResult run(String opKey, OperateOption option, DynamicObject... records) {
        // The position of each record in this array is the data entity index reported in errors
        // and refusedIndexes.
        return new OperationServiceImpl().localInvokeOperation(opKey, records, option);
    }

    /** "index: message" for each error-level message. */
    protected static List<String> errors(OperationResult result) {
        return messages(result, ErrorLevel.Error);
    }

    protected static List<String> messages(OperationResult result, ErrorLevel level) {
        // Infos at other levels are dropped, and each remaining one is prefixed with its record's
        // index.
        return result.getAllErrorOrValidateInfo().stream().filter(info -> info.getLevel() == level)
                .map(info -> info.getDataEntityIndex() + ": " + info.getMessage()).collect(Collectors.toList());
    }

    protected static List<Integer> refusedIndexes(OperationResult result) {
        // A record with several errors is counted once, and indexes are returned in ascending
        // order.
        return result.getAllErrorOrValidateInfo().stream().filter(info -> info.getLevel() == ErrorLevel.Error)
                .map(OperateErrorInfo::getDataEntityIndex).distinct().sorted().collect(Collectors.toList());
    }
}
