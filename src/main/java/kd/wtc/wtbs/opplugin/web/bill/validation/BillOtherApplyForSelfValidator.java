/*
 * Rule validator with an empty validate; WTCBillOtherValidator uses this class's qualified name as
 * its rule key.
 */
package kd.wtc.wtbs.opplugin.web.bill.validation;

import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 替他人申单不能申请给自己
 */
public class BillOtherApplyForSelfValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public void validate() {
    }
}
