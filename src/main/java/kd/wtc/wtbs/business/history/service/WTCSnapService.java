/*
 * Writes one snapshot row per record into the history entity.
 */
package kd.wtc.wtbs.business.history.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 快照服务
 */
public final class WTCSnapService {
    private WTCSnapService() {
    }

    /**
     * 每条数据保存一条快照: 除id外的所有值, boid为数据id, 一次保存
     */
    public static void snapHisSave(MainEntityType hisType, HRBaseServiceHelper hisHelper, DynamicObjectCollection records) {
        // Each snapshot sits at the same index as its source record.
        DynamicObject[] snaps = new DynamicObject[records.size()];
        for (int index = 0; index < snaps.length; index++) {
            DynamicObject record = records.get(index);
            DynamicObject snap = new DynamicObject(hisType);
            // Copies every property of the record's type by name except id, so hisType needs a
            // property for each of those names. The record's key goes into boid instead of id.
            for (IDataEntityProperty prop : record.getDataEntityType().getProperties()) {
                if (!"id".equals(prop.getName())) {
                    snap.set(prop.getName(), record.get(prop.getName()));
                }
            }
            snap.set("boid", record.getPkValue());
            snaps[index] = snap;
        }
        // All snapshots are saved in one call after the loop; an empty collection saves an empty
        // array.
        hisHelper.save(snaps);
    }
}
