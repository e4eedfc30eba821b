/*
 * Stand-in for the host platform: the base of the rule validators the host's rule engine runs.
 */
package kd.hr.hbp.business.bizrule.validate.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractHRBizRuleBaseValidator extends AbstractValidator {
}
