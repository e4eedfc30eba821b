/*
 * Stand-in for the host platform: what a validator can see of the operation's results so far.
 */
package kd.bos.entity.validate;

public class ValidateContext {
    private final ValidateResultCollection validateResults;

    public ValidateContext(ValidateResultCollection validateResults) {
        this.validateResults = validateResults;
    }

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }
}
