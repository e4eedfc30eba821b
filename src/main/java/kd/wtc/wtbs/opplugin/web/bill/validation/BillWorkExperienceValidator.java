/*
 * Business-rule validator with an empty validate method; running it reports no error.
 */
package kd.wtc.wtbs.opplugin.web.bill.validation;

import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 考勤流程管理-工作经历连续性校验
 */
public class BillWorkExperienceValidator extends AbstractHRBizRuleBaseValidator {

	@Override
	public void validate() {
	}
}
