/*
 * Registers PluginMgtNameValidator as the only validator, because super.onAddValidators is not
 * called.
 */
package kd.wtc.wtbs.opplugin.web.pluginmgt;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.opplugin.web.pluginmgt.validator.PluginMgtNameValidator;

/**
 * 功能插件管理插件
 *
 */
public final class PluginManagementOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        //功能插件管理验证器
        args.addValidator(new PluginMgtNameValidator());
    }
}
