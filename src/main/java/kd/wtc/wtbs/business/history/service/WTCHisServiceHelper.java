/*
 * Helpers of the history model: the versions an operation inserted, and the current entity of a
 * history entity.
 */
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 历史模型服务
 */
public final class WTCHisServiceHelper {
    private static final String HIS_POSTFIX = "his";

    private WTCHisServiceHelper() {
    }

    /**
     * 操作新插入的历史版本id, 来自操作参数insertversionpkids(逗号分隔)
     */
    public static List<Object> getInsertVersionPkIds(OperateOption option) {
        List<Object> pkIds = new ArrayList<>();
        String value = option.getVariableValue("insertversionpkids");
        if (!StringUtils.isEmpty(value)) {
            for (String pkId : value.split(",")) {
                pkIds.add(Long.valueOf(pkId.trim()));
            }
        }
        return pkIds;
    }

    /**
     * 历史实体对应的当前实体, 即去掉his后缀
     */
    public static String getCurrentBoName(String hisEntityName) {
        return hisEntityName.endsWith(HIS_POSTFIX) ? hisEntityName.substring(0, hisEntityName.length() - HIS_POSTFIX.length()) : hisEntityName;
    }
}
