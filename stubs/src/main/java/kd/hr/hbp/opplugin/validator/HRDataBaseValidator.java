/*
 * Stand-in for the host platform: the HR base validator; its own checks are empty here.
 */
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class HRDataBaseValidator extends AbstractValidator {
    @Override
    public void validate() {
    }
}
