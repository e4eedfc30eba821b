/*
 * Exercises WTCDateRangeOp on save and confirmchange of entity E. Conditions are stored as D
 * records keyed by metanumber E and basedataid. The tests expect them to be copied onto the
 * version ids in option "insertversionpkids", paired with records by position, or replaced by the
 * JSON in option "dataJson". cond writes one such record and conds reads the conditions stored for
 * an id. Each assertion checks the whole list, so leftover or duplicated condition rows would fail
 * it.
 */
package kd.wtc.wtbs.opplugin.web;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WTCDateRangeOpTest extends OpTestBase {
    private static final String E = "wtbs_range";
    private static final String D = "wtbd_daterange";

    @Before
    public void registerRange() {
        // JUnit runs the superclass's @Before first, so this registration happens after resetHost
        // and is not wiped.
        register(E, WTCDateRangeOp.class, "save", "confirmchange");
    }

    @Test
    public void listSaveCopiesConditionsOntoInsertedVersions() {
        DynamicObject a = stored(E, "name", "a");
        DynamicObject b = stored(E, "name", "b");
        cond(a.getPkValue(), "{a}");
        cond(b.getPkValue(), "{b}");
        // In list mode, the ids pair with the records by position: a goes to 901 and b to 902, and
        // a's own conditions stay unchanged.
        run("save", option("modeltypeforwf", "list", "insertversionpkids", "901,902"), a, b);
        assertEquals(asList("{a}"), conds(901L));
        assertEquals(asList("{b}"), conds(902L));
        assertEquals(asList("{a}"), conds(a.getPkValue()));
    }

    @Test
    public void listConfirmchangeResavesStoredConditions() {
        DynamicObject a = stored(E);
        DynamicObject b = stored(E);
        cond(a.getPkValue(), "{a}");
        cond(b.getPkValue(), "{b}");
        cond(902L, "{old}");
        run("save", option("modeltypeforwf", "list"), a, b);
        // A list save without version ids creates no condition rows; the three already stored
        // remain.
        assertEquals(3, HRBaseServiceHelper.create(D).query("", new QFilter[0]).length);
        // One record with two ids copies a's conditions to both. The stored "{old}" on 902 is
        // replaced, not kept next to them.
        run("confirmchange", option("modeltypeforwf", "list", "insertversionpkids", "901,902"), a);
        assertEquals(asList("{a}"), conds(901L));
        assertEquals(asList("{a}"), conds(902L));
        // With two records and two ids the pairing is again by position.
        run("confirmchange", option("modeltypeforwf", "list", "insertversionpkids", "903,904"), a, b);
        assertEquals(asList("{a}"), conds(903L));
        assertEquals(asList("{b}"), conds(904L));
        run("confirmchange", option("modeltypeforwf", "list"), a, b);
        // A confirmchange without ids leaves each record with exactly one copy of its own
        // conditions.
        assertEquals(asList("{b}"), conds(b.getPkValue()));
        assertEquals(asList("{a}"), conds(a.getPkValue()));
    }

    @Test
    public void editPassesDataJsonToVersions() {
        DynamicObject record = stored(E);
        cond(901L, "{old}");
        // In edit mode the dataJson goes to every listed version and replaces 901's old value. The
        // saved record itself gets no conditions.
        run("save", option("dataJson", "{n1}", "insertversionpkids", "901,902"), record);
        assertEquals(asList("{n1}"), conds(901L));
        assertEquals(asList("{n1}"), conds(902L));
        assertEquals(Collections.emptyList(), conds(record.getPkValue()));

        cond(801L, "{old}");
        run("save", option("dataJson", "{n2}"), stored(E, "sourcevid", 801L));
        run("save", option("dataJson", "{n3}"), stored(E, "sourcevid", 802L));
        // sourcevid 801 had conditions, which are replaced. 802 had none, and a row is created for
        // it.
        assertEquals(asList("{n2}"), conds(801L));
        assertEquals(asList("{n3}"), conds(802L));

        cond(500L, "{old}");
        DynamicObject later = stored(E, "boid", 500L, "hisversion", "003");
        cond(later.getPkValue(), "{old}");
        DynamicObject current = stored(E, "boid", 500L, "hisversion", "002",
                "bsed", Date.valueOf("2000-01-01"), "bsled", Date.valueOf("2999-12-31"));
        // current has boid 500 and its range covers the present. The expected result is that
        // conditions for the boid, for the later version 003 and for current itself all become
        // {n4}.
        run("save", option("dataJson", "{n4}"), current);
        assertEquals(asList("{n4}"), conds(500L));
        assertEquals(asList("{n4}"), conds(later.getPkValue()));
        assertEquals(asList("{n4}"), conds(current.getPkValue()));

        cond(600L, "{old}");
        DynamicObject past = stored(E, "boid", 600L, "hisversion", "001",
                "bsed", Date.valueOf("2000-01-01"), "bsled", Date.valueOf("2001-01-01"));
        // This version's range ended in 2001, and the boid's conditions are expected to keep
        // {old}.
        run("save", option("dataJson", "{n5}"), past);
        assertEquals(asList("{old}"), conds(600L));

        DynamicObject own = stored(E);
        cond(own.getPkValue(), "{old}");
        // A record with no boid or version ids has its own conditions replaced.
        run("save", option("dataJson", "{n6}"), own);
        assertEquals(asList("{n6}"), conds(own.getPkValue()));
    }

    private static void cond(Object id, String json) {
        stored(D, "metanumber", E, "basedataid", id, "conditions", json);
    }

    private static List<String> conds(Object id) {
        // Results are filtered by both metanumber and basedataid, so rows of other entities with
        // the same id are not counted.
        return Arrays.stream(HRBaseServiceHelper.create(D).query("", new QFilter[] {new QFilter("metanumber", "=", E),
                new QFilter("basedataid", "=", id)})).map(c -> c.getString("conditions")).collect(Collectors.toList());
    }
}
