/*
 * Queries attendance-file versions (wtp_attfilebase).
 */
package kd.wtc.wtbs.business.web.file;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 考勤档案查询
 */
public final class AttFileQueryHelper {
    private AttFileQueryHelper() {
    }

    /**
     * Filters on the version id, not on boid. Ids that match nothing are simply absent, and the
     * list from Arrays.asList is fixed-size, so callers cannot add or remove elements.
     */
    public static List<DynamicObject> queryAttFileByIds(String props, List<Object> ids) {
        return Arrays.asList(new HRBaseServiceHelper("wtp_attfilebase").query(props, new QFilter[]{new QFilter("id", "in", ids)}));
    }
}
