/*
 * Stand-in for the host platform: the HR base validator of bills; its own checks are empty here.
 */
package kd.hr.hbp.opplugin.validator;

public class HRCoreBaseBillValidator extends HRDataBaseValidator {
}
