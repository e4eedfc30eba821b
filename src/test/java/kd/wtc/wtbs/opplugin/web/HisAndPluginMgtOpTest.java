/*
 * Runs three operation plug-ins through the host operation service and checks what they refuse and
 * what ends up in the store: WTCHisModelBsedOp on save of a history entity, WTCSnapSaveOp on
 * "snap" and PluginManagementOp on save. Each test registers entity metadata, builds or stores
 * records, runs one operation and compares the "index: message" error list and the stored rows
 * afterward. The helpers hisType, ref and rec build a history entity with header basedata fields
 * and one entry row whose referenced data carries its own bsed/bsled range. Snapshots are read
 * back from the entity named S followed by "his".
 */
package kd.wtc.wtbs.opplugin.web;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.opplugin.web.his.WTCHisModelBsedOp;
import kd.wtc.wtbs.opplugin.web.his.WTCSnapSaveOp;
import kd.wtc.wtbs.opplugin.web.pluginmgt.PluginManagementOp;

public class HisAndPluginMgtOpTest extends OpTestBase {
    private static final String H = "wtbs_hisbill";
    private static final String S = "wtbs_snap";
    private static final String P = "wtbs_pluginmgt";

    @Test
    public void hisModelBsedRefusesReferencesOutOfForce() {
        hisType(H, "0A,254SPHWBTXT3");
        // Only the first record is in range: its head reference starts before 2024-03-01 with an
        // open end, and its row reference runs from 2023-01-01 to 2024-12-31.
        DynamicObject good = rec(H, "2024-03-01", "model", ref("2024-01-01", null), ref("2023-01-01", "2024-12-31"));
        // The head reference starts on 2024-04-01, after the bill's effective date, so index 1 is
        // expected to be refused for field model.
        DynamicObject badHead = rec(H, "2024-03-01", "model", ref("2024-04-01", null), null);
        // The row reference ended on 2024-02-29, the day before the effective date, so the error
        // names the row by its seq 2.
        DynamicObject badRow = rec(H, "2024-03-01", "model", null, ref("2023-01-01", "2024-02-29"));
        // There is no effective date here, and no error is expected even though both references
        // start in 2025.
        DynamicObject noBsed = rec(H, null, "model", ref("2025-01-01", null), ref("2025-01-01", null));
        OperationResult result = run("save", null, good, badHead, badRow, noBsed);
        assertEquals(asList("1: 字段model引用的数据在生效日期2024-03-01不可用。",
                "2: 第2行：字段rowmodel引用的数据在生效日期2024-03-01不可用。"), errors(result));
        // Refused records are not stored, so only indexes 0 and 3 remain.
        assertEquals(asList(good.getPkValue(), noBsed.getPkValue()), values(H, r -> r.getPkValue()));
    }

    @Test
    public void hisModelBsedChecksOnlyTemplateFieldsOnTemplateEntities() {
        // This test uses another inherit path for H and a second entity with inherit path "0B".
        // The expected results are stated below without relying on what those paths mean.
        hisType(H, "0A,254SYTF=F5VX");
        hisType("wtbs_other", "0B");
        // The first record's reference covers exactly 2024-03-01 to 2024-03-01 and passes, so a
        // range equal to the effective date counts as in force. The second uses field org (type
        // bd_org) with a reference out of range and is still not refused.
        OperationResult result = run("save", null, rec(H, "2024-03-01", "model", ref("2024-03-01", "2024-03-01"), null),
                rec(H, "2024-03-01", "org", ref("2024-04-01", null), null));
        OperationResult other = run("save", null, rec("wtbs_other", "2024-03-01", "model", ref("2024-04-01", null), null));
        assertEquals(Collections.emptyList(), errors(result));
        assertEquals(Collections.emptyList(), errors(other));
        assertEquals(2, values(H, r -> r).size());
    }

    @Test
    public void snapSaveWritesSnapshotsOfSavedRecords() {
        register(S, WTCSnapSaveOp.class, "snap");
        DynamicObject a = stored(S, "name", "a");
        DynamicObject b = stored(S, "name", "b");
        DynamicObject fresh = record(S, "name", "c");
        // The unsaved record sits in the middle at index 1, so the error index shows that the
        // records around it are still processed.
        OperationResult result = run("snap", null, a, fresh, b);
        assertEquals(asList("1: 只能对已保存的数据保存快照。"), errors(result));
        // Snapshots exist only for a and b, each keyed by boid, the id of the record it was taken
        // from.
        assertEquals(asList(a.getPkValue() + "=a", b.getPkValue() + "=b"), snaps());
        // Running "snap" does not store the never-saved record.
        assertEquals(2, values(S, r -> r).size());
    }

    @Test
    public void snapFromListTakesStoredValues() {
        register(S, WTCSnapSaveOp.class, "snap");
        DynamicObject a = stored(S, "name", "a");
        a.set("name", "edited");
        // With isfromlist set, the snapshot holds the stored name "a" and not the unsaved edit
        // "edited".
        run("snap", option("isfromlist", "true"), a);
        assertEquals(asList(a.getPkValue() + "=a"), snaps());
        a.set("name", "form");
        run("snap", null, a);
        // Without the option, the in-memory value "form" is written, and it is added next to the
        // earlier snapshot rather than replacing it.
        assertEquals(asList(a.getPkValue() + "=a", a.getPkValue() + "=form"), snaps());
    }

    @Test
    public void pluginNameMustBeUniqueAmongStored() {
        register(P, PluginManagementOp.class, "save");
        DynamicObject own = stored(P, "name", "alpha");
        stored(P, "name", "beta");
        stored(P);
        // own keeps its own name under its own id and passes. The new "beta" clashes with a stored
        // record, "gamma" is new, and the nameless stored record is ignored.
        OperationResult result = run("save", null, own, record(P, "name", "beta"), record(P, "name", "gamma"));
        assertEquals(asList("1: 名称“beta”已存在。"), errors(result));
        // The refused second "beta" is not added, and the nameless record reads back as null.
        assertEquals(asList("alpha", "beta", null, "gamma"), values(P, r -> r.getString("name")));
    }

    @Test
    public void pluginNameRepeatedInOperationIsRefused() {
        register(P, PluginManagementOp.class, "save");
        OperationResult result = run("save", null, record(P, "name", "delta"), record(P, "name", "eps"),
                record(P, "name", "delta"));
        // Neither "delta" is stored, yet both copies (indexes 0 and 2) are refused because the
        // name occurs twice in one operation.
        assertEquals(asList(0, 2), refusedIndexes(result));
        assertEquals(asList("eps"), values(P, r -> r.getString("name")));
    }

    /**
     * Must run before rec, because rec reads the entry type "entryentity" back from the metadata
     * registered here. Header fields model and org and row field rowmodel reference types that
     * each have their own inherit path.
     */
    private static void hisType(String name, String inheritPath) {
        MainEntityType type = register(name, WTCHisModelBsedOp.class, "save");
        type.setInheritPath(inheritPath);
        RefEntityType model = new RefEntityType("wtbd_model");
        model.setInheritPath("0C,254SW7JZAPXW");
        RefEntityType org = new RefEntityType("bd_org");
        org.setInheritPath("0D");
        type.addBasedataField("model", model).addBasedataField("org", org);
        EntryType entry = new EntryType("entryentity");
        entry.addBasedataField("rowmodel", model);
        type.addEntry(entry);
    }

    /**
     * A null bsled leaves the referenced data open-ended.
     */
    private static DynamicObject ref(String bsed, String bsled) {
        DynamicObject ref = new DynamicObject(new RefEntityType("wtbd_model"));
        ref.set("bsed", Date.valueOf(bsed));
        ref.set("bsled", bsled == null ? null : Date.valueOf(bsled));
        return ref;
    }

    /** A record of the entity whose one entry row (seq 2) holds rowModel. */
    private static DynamicObject rec(String entity, String bsed, String field, DynamicObject ref, DynamicObject rowModel) {
        // A null bsed is passed through as null rather than sent to Date.valueOf, which cannot
        // parse null.
        DynamicObject record = record(entity, "bsed", bsed == null ? null : Date.valueOf(bsed), field, ref);
        // A row is always added, even when rowModel is null, so every record has one entry row.
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity).getAllEntities().get("entryentity"));
        // The seq of 2 is what appears as "第2行" in the expected row error.
        row.set("seq", 2);
        row.set("rowmodel", rowModel);
        record.getDynamicObjectCollection("entryentity").add(row);
        return record;
    }

    private static <T> List<T> values(String entity, Function<DynamicObject, T> value) {
        // An empty field list and no filters return every stored record of the entity.
        return Arrays.stream(HRBaseServiceHelper.create(entity).query("", new QFilter[0])).map(value).collect(Collectors.toList());
    }

    private static List<String> snaps() {
        // Sorting makes the expected list independent of the order in which snapshots were
        // written.
        return values(S + "his", s -> s.get("boid") + "=" + s.getString("name")).stream().sorted().collect(Collectors.toList());
    }
}
