/*
 * Exercises the change-bill operation plug-ins. WTCBillChangeShowOp runs on save,
 * WTCBillChangeDeleteOp on delete, WTCBillChangeStatusOp on audit, WTCBillChangeWfAuditNoPassOp on
 * wfauditnotpass and WTCBillReplenishOriginalOp on save. A change bill refers to its parent by the
 * parent's id in field "parent". After each run the tests reload the parents from the store and
 * check isnewbill, billstatus and, for the batch entity, the same fields on each entry row. The
 * refusal operation is also checked for aborting, with the store unchanged, when records mix
 * entity types or the type is unmapped.
 */
package kd.wtc.wtbs.opplugin.web.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.opplugin.web.OpTestBase;

public class BillChangeOpsTest extends OpTestBase {
    private static final String VA = "wtabm_vaapply";
    private static final String TRIP = "wtam_busitripbill";
    private static final String BATCH = "wtabm_batchvaapply";

    /** Saving change bills marks each parent as changed. */
    @Test
    public void showMarksParentsChanged() {
        register(VA, WTCBillChangeShowOp.class, "save");
        DynamicObject first = stored(VA, "isnewbill", true);
        DynamicObject second = stored(VA, "isnewbill", true);
        DynamicObject untouched = stored(VA, "isnewbill", true);
        // The change bills themselves carry isnewbill true; only the parents they reference are
        // expected to turn false. The third change bill has no parent, so untouched keeps true.
        OperationResult result = run("save", null, record(VA, "parent", first.getLong("id"), "isnewbill", true),
                record(VA, "parent", second.getLong("id"), "isnewbill", true), record(VA, "isnewbill", true));
        assertTrue(errors(result).isEmpty());
        assertFalse(load(VA, first.getPkValue()).getBoolean("isnewbill"));
        assertFalse(load(VA, second.getPkValue()).getBoolean("isnewbill"));
        assertTrue(load(VA, untouched.getPkValue()).getBoolean("isnewbill"));
    }

    /** Deleting change bills clears the mark on each parent. */
    @Test
    public void deleteClearsParentMark() {
        register(VA, WTCBillChangeDeleteOp.class, "delete");
        DynamicObject first = stored(VA, "isnewbill", false);
        DynamicObject second = stored(VA, "isnewbill", false);
        DynamicObject change1 = stored(VA, "parent", first.getLong("id"), "isnewbill", true);
        DynamicObject change2 = stored(VA, "parent", second.getLong("id"), "isnewbill", true);
        // The parents start as false and must read true after their change bills are gone.
        OperationResult result = run("delete", null, change1, change2);
        assertTrue(errors(result).isEmpty());
        assertNull(load(VA, change1.getPkValue()));
        assertNull(load(VA, change2.getPkValue()));
        assertTrue(load(VA, first.getPkValue()).getBoolean("isnewbill"));
        assertTrue(load(VA, second.getPkValue()).getBoolean("isnewbill"));
    }

    /** Only a change bill in status C closes its parent with status F. */
    @Test
    public void statusCClosesParentOnly() {
        register(VA, WTCBillChangeStatusOp.class, "audit");
        DynamicObject closed = stored(VA, "billstatus", "B");
        DynamicObject open = stored(VA, "billstatus", "B");
        // The second change bill is in status B, so its parent keeps status B.
        OperationResult result = run("audit", null, record(VA, "parent", closed.getLong("id"), "billstatus", "C"),
                record(VA, "parent", open.getLong("id"), "billstatus", "B"));
        assertTrue(errors(result).isEmpty());
        assertEquals("F", load(VA, closed.getPkValue()).getString("billstatus"));
        assertEquals("B", load(VA, open.getPkValue()).getString("billstatus"));
    }

    /** A refused approval clears the mark on every parent, shared parents once. */
    @Test
    public void refusalClearsAllParents() {
        register(TRIP, WTCBillChangeWfAuditNoPassOp.class, "wfauditnotpass");
        DynamicObject first = stored(TRIP, "isnewbill", false);
        DynamicObject second = stored(TRIP, "isnewbill", false);
        DynamicObject other = stored(TRIP, "isnewbill", false);
        // The third change bill points at first again. The shared parent gets no error, and both
        // parents end up true.
        OperationResult result = run("wfauditnotpass", null, stored(TRIP, "parent", first.getLong("id")),
                stored(TRIP, "parent", second.getLong("id")), stored(TRIP, "parent", first.getLong("id")));
        assertTrue(errors(result).isEmpty());
        assertTrue(load(TRIP, first.getPkValue()).getBoolean("isnewbill"));
        assertTrue(load(TRIP, second.getPkValue()).getBoolean("isnewbill"));
        // A bill that no change bill references is left at false.
        assertFalse(load(TRIP, other.getPkValue()).getBoolean("isnewbill"));
    }

    /** Mixed entity types or an unmapped type abort the refusal and leave the store alone. */
    @Test
    public void refusalRejectsMixedOrUnmappedTypes() {
        register(TRIP, WTCBillChangeWfAuditNoPassOp.class, "wfauditnotpass");
        register(VA, WTCBillChangeWfAuditNoPassOp.class, "wfauditnotpass");
        register("wtabm_unmapped", WTCBillChangeWfAuditNoPassOp.class, "wfauditnotpass");
        DynamicObject trip = stored(TRIP, "isnewbill", false);
        DynamicObject va = stored(VA, "isnewbill", false);
        DynamicObject tripChange = stored(TRIP, "parent", trip.getLong("id"), "billstatus", "B");
        DynamicObject vaChange = stored(VA, "parent", va.getLong("id"), "billstatus", "B");
        // The in-memory status E differs from the stored B. The assertions below show that nothing
        // was written.
        tripChange.set("billstatus", "E");
        vaChange.set("billstatus", "E");
        // Mixing entity types throws out of run itself rather than adding an error to the result.
        KDBizException mixed = assertThrows(KDBizException.class, () -> run("wfauditnotpass", null, tripChange, vaChange));
        assertEquals("不支持不同的元数据类型。", mixed.getMessage());
        // Neither the change bills nor their parents are written once the type check fails.
        assertEquals("B", load(TRIP, tripChange.getPkValue()).getString("billstatus"));
        assertEquals("B", load(VA, vaChange.getPkValue()).getString("billstatus"));
        assertFalse(load(TRIP, trip.getPkValue()).getBoolean("isnewbill"));
        assertFalse(load(VA, va.getPkValue()).getBoolean("isnewbill"));
        DynamicObject unmapped = stored("wtabm_unmapped", "isnewbill", false);
        // An entity with no mapping throws as well, and its parent keeps isnewbill false.
        KDBizException unknown = assertThrows(KDBizException.class, () -> run("wfauditnotpass", null,
                stored("wtabm_unmapped", "parent", unmapped.getLong("id"))));
        assertEquals("该实体类型不支持。", unknown.getMessage());
        assertFalse(load("wtabm_unmapped", unmapped.getPkValue()).getBoolean("isnewbill"));
    }

    /** Saving, refusing, deleting and closing a change bill of a batch bill: parent rows follow the header. */
    @Test
    public void batchParentRowsFollowHeader() {
        // register returns the type, so the other three plug-ins are added to the same batch
        // entity, each on its own operation key.
        register(BATCH, WTCBillChangeShowOp.class, "save")
                .addOperation("delete", "delete-op", WTCBillChangeDeleteOp.class.getName())
                .addOperation("wfauditnotpass", "refuse-op", WTCBillChangeWfAuditNoPassOp.class.getName())
                .addOperation("audit", "audit-op", WTCBillChangeStatusOp.class.getName());
        // The header and both rows start with isnewbill true and status C.
        DynamicObject collection = stored(BATCH, "isnewbill", true, "billstatus", "C", "entryentity", rows());
        Object id = collection.getPkValue();
        // The same change record is reused for save, refuse, a second save and delete, so each
        // step starts from the state the previous one left.
        DynamicObject change = record(BATCH, "parent", collection.getLong("id"), "billstatus", "A");
        run("save", null, change);
        // Saving the change bill turns the flag false on the header and on every row.
        assertRows(id, "isnewbill", false);
        run("wfauditnotpass", null, change);
        // Refusal turns the header and the rows back to true.
        assertRows(id, "isnewbill", true);
        run("save", null, change);
        run("delete", null, change);
        // Save followed by delete leaves the flag true and removes the change bill.
        assertRows(id, "isnewbill", true);
        assertNull(load(BATCH, change.getPkValue()));
        // A change bill in status C closes the header and both rows with status F.
        run("audit", null, record(BATCH, "parent", collection.getLong("id"), "billstatus", "C"));
        assertEquals("F", load(BATCH, id).getString("billstatus"));
        assertEquals(Arrays.asList("F", "F"), values(load(BATCH, id), "entrybillstatus"));
    }

    /** New bills take their own id, change bills their parent's, set ones keep theirs. */
    @Test
    public void replenishFillsOriginalIds() {
        register(VA, WTCBillReplenishOriginalOp.class, "save");
        DynamicObject parent = stored(VA, "ischange", false, "originalid", 55L);
        DynamicObject fresh = record(VA, "ischange", false);
        DynamicObject change = record(VA, "ischange", true, "parent", parent.getLong("id"));
        DynamicObject kept = record(VA, "ischange", true, "parent", parent.getLong("id"), "originalid", 9L);
        // The change bill with no originalid is expected to take 55 from its parent, and the kept
        // one keeps 9.
        OperationResult result = run("save", null, fresh, change, kept);
        assertTrue(errors(result).isEmpty());
        // fresh has no parent and no originalid, so after save its originalid equals its own new
        // id.
        assertEquals(fresh.getLong("id"), load(VA, fresh.getPkValue()).getLong("originalid"));
        assertEquals(55L, load(VA, change.getPkValue()).getLong("originalid"));
        assertEquals(9L, load(VA, kept.getPkValue()).getLong("originalid"));
    }

    private static DynamicObjectCollection rows() {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (int index = 0; index < 2; index++) {
            // Rows are built on a bare EntryType rather than on registered metadata.
            DynamicObject row = new DynamicObject(new EntryType("entryentity"));
            row.set("isnewbill", true);
            row.set("entrybillstatus", "C");
            rows.add(row);
        }
        return rows;
    }

    private static List<Object> values(DynamicObject bill, String field) {
        // Values are returned in row order, one per row.
        return bill.getDynamicObjectCollection("entryentity").stream().map(row -> row.get(field))
                .collect(Collectors.toList());
    }

    private static void assertRows(Object id, String field, boolean value) {
        DynamicObject bill = load(BATCH, id);
        assertEquals(value, bill.getBoolean(field));
        // Exactly two values are expected, matching the two rows built by rows().
        assertEquals(Arrays.asList(value, value), values(bill, field));
    }
}
