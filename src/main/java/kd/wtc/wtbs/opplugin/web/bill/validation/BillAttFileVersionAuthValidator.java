/*
 * Business-rule validator whose validate method adds nothing, so running it never reports an
 * error.
 */
package kd.wtc.wtbs.opplugin.web.bill.validation;

import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 当前用户无该行政组织下高级版本视图权限校验
 */
public class BillAttFileVersionAuthValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public void validate() {
    }
}
