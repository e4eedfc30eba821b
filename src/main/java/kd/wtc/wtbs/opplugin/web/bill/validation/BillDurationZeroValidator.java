/*
 * Business-rule validator with an empty validate method; running it reports no error.
 */
package kd.wtc.wtbs.opplugin.web.bill.validation;

import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 申请时长为0
 */
public class BillDurationZeroValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public void validate() {
    }
}
