/*
 * The rule configuration of one entity and operation, read from the store (wtbs_bizruleconfig):
 * a rule runs when an enabled row names it.
 */
package kd.wtc.wtbs.business.web.applybill.validation.bizrule;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 单据业务规则配置
 */
public final class BillBizRuleConfig {
    private final Set<String> enabledRules;

    private BillBizRuleConfig(Set<String> enabledRules) {
        this.enabledRules = enabledRules;
    }

    public static BillBizRuleConfig getInstance(String entityNumber, String opKey) {
        QFilter[] filters = {new QFilter("entitynumber", "=", entityNumber), new QFilter("opkey", "=", opKey)};
        return new BillBizRuleConfig(Arrays.stream(new HRBaseServiceHelper("wtbs_bizruleconfig").query("rulekey,enable", filters))
                .filter(row -> row.getBoolean("enable")).map(row -> row.getString("rulekey")).collect(Collectors.toSet()));
    }

    /**
     * 规则(校验器类名)是否启用
     */
    public boolean canDoRun(String ruleKey) {
        return enabledRules.contains(ruleKey);
    }
}
