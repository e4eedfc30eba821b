/*
 * Stand-in for the host platform: the records and operation key handed to plug-ins at the start
 * of the transaction.
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeginOperationTransactionArgs extends BeforeOperationArgs {
    public BeginOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }

    /**
     * No plug-in of this module cancels the operation.
     */
    public boolean isCancelOperation() {
        return false;
    }
}
