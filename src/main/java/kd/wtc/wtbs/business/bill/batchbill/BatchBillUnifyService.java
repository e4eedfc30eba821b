/*
 * Picks the records of an operation that no validator has refused so far.
 */
package kd.wtc.wtbs.business.bill.batchbill;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;

/**
 * 批量单据服务
 */
public class BatchBillUnifyService {
    private static final BatchBillUnifyService INSTANCE = new BatchBillUnifyService();

    public static BatchBillUnifyService getInstance() {
        return INSTANCE;
    }

    /**
     * 没有错误级别校验信息的数据, 保持原顺序
     */
    public List<ExtendedDataEntity> getSuccessDataEntities(ExtendedDataEntity[] dataEntities, List<OperateErrorInfo> validateErrors) {
        // Only Error-level infos refuse a record; infos of other levels leave it in. Records are
        // matched by data entity index, so records with indexes 0, 1 and 2 and one error on index
        // 1 give [0, 2].
        Set<Integer> refused = validateErrors.stream().filter(info -> info.getLevel() == ErrorLevel.Error)
                .map(OperateErrorInfo::getDataEntityIndex).collect(Collectors.toSet());
        return Arrays.stream(dataEntities).filter(dataEntity -> !refused.contains(dataEntity.getDataEntityIndex()))
                .collect(Collectors.toList());
    }
}
