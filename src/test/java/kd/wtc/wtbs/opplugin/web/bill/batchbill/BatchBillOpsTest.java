/*
 * Runs the batch-bill operation plug-ins on wtabm_batchvaapply and wtom_batchotapply bills, whose
 * rows sit in the entry entryentity. Each test registers one plug-in on named operations, runs it
 * over records given in order, and checks refused indexes and messages together with what the
 * store holds afterwards. The row and bill helpers build unsaved records, and storedRows reloads a
 * bill to read its saved rows. File versions are wtp_attfilebase records grouped by boid;
 * references appear either as records or as bare ids, and the tests use both forms.
 */
package kd.wtc.wtbs.opplugin.web.bill.batchbill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.opplugin.web.OpTestBase;

public class BatchBillOpsTest extends OpTestBase {
    private static final String VA = "wtabm_batchvaapply";
    private static final String OT = "wtom_batchotapply";
    private static final String FILE = "wtp_attfilebase";

    /**
     * A record of entry type entryentity, built from alternating names and values.
     */
    private static DynamicObject row(Object... namesAndValues) {
        return record("entryentity", namesAndValues);
    }

    /**
     * head holds the bill's own names and values; the rows are appended to its entryentity
     * collection.
     */
    private static DynamicObject bill(String entity, Object[] head, DynamicObject... rows) {
        DynamicObject bill = record(entity, head);
        Collections.addAll(bill.getDynamicObjectCollection("entryentity"), rows);
        return bill;
    }

    /**
     * Reads rows from the stored copy, so they show what the operation saved rather than the
     * objects handed in.
     */
    private static List<DynamicObject> storedRows(String entity, DynamicObject bill) {
        return load(entity, bill.getPkValue()).getDynamicObjectCollection("entryentity");
    }

    @Test
    public void onlyCreatorMayOperate() {
        register(VA, BatchBillOperationCtrlOp.class, "save");
        // The creator is the running user as a record (0), another user as bare id 5 (1), or
        // absent (2).
        DynamicObject mine = record(VA, "creator", record("bos_user", "id", USER));
        DynamicObject others = record(VA, "creator", 5L);
        DynamicObject noCreator = record(VA, "billno", "N");
        OperationResult result = run("save", option(), mine, others, noCreator);
        // Only index 1 is refused; a bill with no creator passes the check.
        assertEquals(Collections.singletonList("1: 只能save-op自己创建的单据。"), errors(result));
        assertEquals(mine.getPkValue(), load(VA, mine.getPkValue()).getPkValue());
        assertEquals(noCreator.getPkValue(), load(VA, noCreator.getPkValue()).getPkValue());
        // The refused bill never got a key.
        assertNull(others.getPkValue());
    }

    /** Workflow calls and the switched-off check let anyone operate. */
    @Test
    public void workflowOrSwitchOffSkipCreatorCheck() {
        register(VA, BatchBillOperationCtrlOp.class, "save");
        // wf set to True skips the check; false does not.
        assertTrue(errors(run("save", option("wf", "True"), record(VA, "creator", 5L))).isEmpty());
        assertEquals(1, errors(run("save", option("wf", "false"), record(VA, "creator", 5L))).size());
        // With the system property wtbs.checkBillBusTypeOnOp set to false, the check is off even
        // without wf.
        System.setProperty("wtbs.checkBillBusTypeOnOp", "false");
        assertTrue(errors(run("save", option(), record(VA, "creator", 5L))).isEmpty());
    }

    @Test
    public void tplNumbersEmptyEntriesAndCopiesTemplate() {
        register(OT, BatchBillTplOp.class, "submit");
        // The version carries file 500, employee 900 and org 21, all as bare ids.
        DynamicObject version = record(FILE, "id", 301L, "boid", 500L, "employee", 900L, "org", 21L);
        // Row 0 has a blank number and the version, row 1 a fixed number, row 2 no values at all.
        DynamicObject bill = bill(OT, new Object[]{"billno", "B1", "org", record("bos_org", "id", 11L),
                "creator", record("bos_user", "id", USER), "billstatus", "B", "ischangebill", false},
                row("entrybillno", "", "attfilebasef7", version), row("entrybillno", "KEEP"), row());
        DynamicObject empty = record(OT, "org", 11L);
        OperationResult result = run("submit", option(), bill, empty);
        // The bill without rows, at index 1, is refused and not saved.
        assertEquals(Collections.singletonList("1: 请至少填写一行单据分录。"), errors(result));
        assertNull(empty.getPkValue());
        DynamicObject saved = load(OT, bill.getPkValue());
        // Submit stamps submitter and submit time on the head, and a new bill's originalid equals
        // its own id.
        assertEquals(USER, saved.getLong("submitter"));
        assertTrue(saved.get("submittime") instanceof Date);
        assertEquals(saved.getLong("id"), saved.getLong("originalid"));
        List<DynamicObject> rows = saved.getDynamicObjectCollection("entryentity");
        String first = rows.get(0).getString("entrybillno");
        String third = rows.get(2).getString("entrybillno");
        // Rows with a blank or missing number get the entity name, _code- and six digits, distinct
        // per row; a filled number is kept.
        assertTrue(first.matches("wtom_batchotapply_code-\\d{6}"));
        assertTrue(third.matches("wtom_batchotapply_code-\\d{6}"));
        assertNotEquals(first, third);
        assertEquals("KEEP", rows.get(1).getString("entrybillno"));
        // Row 0 takes org 21 from its version; rows without a version take the head org 11.
        long[] orgs = {21L, 11L, 11L};
        for (int index = 0; index < 3; index++) {
            DynamicObject row = rows.get(index);
            // Every row copies creator, submitter, status, change flag and bill number from the
            // head, gets its own nonzero id with entryoriginalid equal to it, and is flagged
            // isnewbill.
            assertEquals(USER, row.getLong("entrycreator.id"));
            assertEquals(USER, row.getLong("entrysubmitter"));
            assertEquals("B", row.get("entrybillstatus"));
            assertEquals(false, row.get("entryischangebill"));
            assertEquals("B1", row.get("batchbillno"));
            assertEquals(orgs[index], row.getLong("entryorg.id"));
            assertNotEquals(0L, row.getLong("id"));
            assertEquals(row.getLong("id"), row.getLong("entryoriginalid"));
            assertEquals(true, row.get("isnewbill"));
        }
        // From the version, boid 500 becomes the row's attfile and employee 900 its employee.
        assertEquals(500L, rows.get(0).getLong("attfile.id"));
        assertEquals(900L, rows.get(0).getLong("employee.id"));
    }

    /** A change bill keeps its original ids and gets no submitter on save; unlisted keys copy nothing. */
    @Test
    public void tplChangeBillKeepsOriginalIds() {
        register(VA, BatchBillTplOp.class, "save", "close");
        // A change bill with originalid 77 and one row with entryoriginalid 88.
        DynamicObject change = bill(VA, new Object[]{"org", 11L, "ischangebill", true, "originalid", 77L},
                row("entrybillno", "", "entryoriginalid", 88L));
        assertTrue(errors(run("save", option(), change)).isEmpty());
        DynamicObject saved = load(VA, change.getPkValue());
        DynamicObject row = saved.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(77L, saved.getLong("originalid"));
        // Save, unlike submit, leaves submitter empty.
        assertNull(saved.get("submitter"));
        assertEquals(88L, row.getLong("entryoriginalid"));
        assertEquals(true, row.get("entryischangebill"));
        assertEquals(11L, row.getLong("entryorg.id"));
        // isnewbill stays unset on a change bill's row, while a number is still generated.
        assertNull(row.get("isnewbill"));
        assertTrue(row.getString("entrybillno").matches("wtabm_batchvaapply_code-\\d{6}"));
        DynamicObject other = bill(VA, new Object[]{"org", 11L, "billno", "B2"}, row("entrybillno", "X"));
        run("close", option(), other);
        assertNull(storedRows(VA, other).get(0).get("batchbillno"));
    }

    /** The newest bsed wins, on a tie the larger id, whatever the store order. */
    @Test
    public void updateAttFileMovesRowsToNewestVersion() {
        register(VA, BatchBillUpdateAttFileOp.class, "save");
        // File 500 has one version at time 1 and three tied at time 3, with id 900000 stored
        // between the other two; file 600's newest is top600 at time 2.
        DynamicObject old = stored(FILE, "boid", 500L, "bsed", new Date(1), "org", 21L);
        stored(FILE, "boid", 500L, "bsed", new Date(3), "org", 21L);
        stored(FILE, "id", 900000L, "boid", 500L, "bsed", new Date(3), "org", 21L, "textname", "Ann", "empnumber", "E1");
        stored(FILE, "boid", 500L, "bsed", new Date(3), "org", 21L);
        stored(FILE, "boid", 600L, "bsed", new Date(1), "org", 21L);
        DynamicObject top600 = stored(FILE, "boid", 600L, "bsed", new Date(2), "org", 21L);
        // Row 1 already points at top600's id through an unsaved record marked kept.
        DynamicObject first = bill(VA, new Object[0], row("attfile", 500L, "attfilebasef7", old),
                row("attfile", 600L, "attfilebasef7", record(FILE, "id", top600.getLong("id"), "mark", "kept")));
        // This bill gives attfile as a record and attfilebasef7 as a bare id, the reverse of the
        // first bill.
        DynamicObject second = bill(VA, new Object[0],
                row("attfile", record(FILE, "id", 500L), "attfilebasef7", old.getLong("id")));
        assertTrue(errors(run("save", option(), first, second)).isEmpty());
        List<DynamicObject> rows = storedRows(VA, first);
        DynamicObject moved = rows.get(0).getDynamicObject("attfilebasef7");
        // Row 0 now holds the whole stored version 900000, with its name and employee number, not
        // only its id.
        assertEquals(900000L, moved.getLong("id"));
        assertEquals(500L, moved.getLong("boid"));
        assertEquals("Ann", moved.get("textname"));
        assertEquals("E1", moved.get("empnumber"));
        // A row already on its newest version keeps its own record, so the mark survives.
        assertEquals("kept", rows.get(1).get("attfilebasef7.mark"));
        // The reversed reference forms resolve to the same newest version.
        assertEquals(900000L, storedRows(VA, second).get(0).getLong("attfilebasef7.id"));
    }

    /** A row on a file whose newest version lies in an org not granted is left as it is. */
    @Test
    public void updateAttFileSkipsFilesWhoseNewestVersionIsHidden() {
        register(VA, BatchBillUpdateAttFileOp.class, "save");
        // Only org 21 is granted for app wtabm on attfilebasef7.
        PermissionServiceHelper.grantOrgs(USER, "wtabm", VA, "attfilebasef7", Collections.singletonList(21L));
        DynamicObject old = stored(FILE, "boid", 500L, "bsed", new Date(1), "org", 21L);
        // File 500's newest version is in org 21, given as a record; file 600's newest, hidden, is
        // in org 22.
        DynamicObject seen = stored(FILE, "boid", 500L, "bsed", new Date(2), "org", record("bos_org", "id", 21L));
        stored(FILE, "boid", 600L, "bsed", new Date(1), "org", 21L);
        DynamicObject hidden = stored(FILE, "boid", 600L, "bsed", new Date(3), "org", 22L);
        DynamicObject bill = bill(VA, new Object[0], row("attfile", 500L, "attfilebasef7", old),
                row("attfile", 600L, "attfilebasef7", hidden));
        // Leaving a hidden file's row as it is raises no error.
        assertTrue(errors(run("save", option("currbizappid", "wtabm"), bill)).isEmpty());
        List<DynamicObject> rows = storedRows(VA, bill);
        // Row 0 moves to the visible newest version; row 1 stays on hidden.
        assertEquals(seen.getLong("id"), rows.get(0).getLong("attfilebasef7.id"));
        assertEquals(hidden.getLong("id"), rows.get(1).getLong("attfilebasef7.id"));
    }
}
