/*
 * Runs the single-bill operation plug-ins against wtabm_vaapply records. Each test registers one
 * plug-in class on named operations, builds or stores records, runs the operation over them in a
 * fixed order and reads back what the store holds. Refusals are checked by each record's index in
 * the input, so the order of the arguments to run is part of every assertion. A refused new bill
 * is shown to be unsaved by its id reading as 0. Versions of an attendance file are
 * wtp_attfilebase records grouped by boid and ordered by their bsed date.
 */
package kd.wtc.wtbs.opplugin.web.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.opplugin.web.OpTestBase;

public class BillOpsTest extends OpTestBase {
    private static final String BILL = "wtabm_vaapply";

    @Test
    public void billTplFillsFileAndEmployeeFromVersion() {
        // The plug-in is attached to save only, so the two bills below differ just in whether
        // attfilebasef7 holds a version.
        register(BILL, BillTplOp.class, "save");
        // The version's boid 11 is the file id and its employee reference has id 21; the test
        // expects these copied into the bill's attfile and employee.
        DynamicObject version = record("wtp_attfilebase", "id", 501L, "boid", 11L, "employee", record("hrpi_employee", "id", 21L));
        DynamicObject withVersion = record(BILL, "attfilebasef7", version);
        DynamicObject without = record(BILL, "billno", "B2");

        run("save", option(), withVersion, without);

        DynamicObject saved = load(BILL, withVersion.getPkValue());
        assertEquals(11L, saved.getLong("attfile.id"));
        assertEquals(21L, saved.getLong("employee.id"));
        // With no version to read from, attfile stays unset rather than getting a default.
        assertNull(load(BILL, without.getPkValue()).get("attfile"));
    }

    @Test
    public void applyChangeStampsSubmitAndRefusesUnauditedParent() {
        // Registered on both submit and save; the save run below shows what submit adds beyond
        // save.
        register(BILL, WTCBillApplyChangeOp.class, "submit", "save");
        DynamicObject audited = stored(BILL, "billstatus", "C");
        DynamicObject draft = stored(BILL, "billstatus", "A");
        // Input order is: a change of an audited (C) parent at index 0, a change of a draft (A)
        // parent at index 1, and a plain bill that already names submitter 99 at index 2.
        DynamicObject change = record(BILL, "parent", audited.getPkValue());
        change.getDynamicObjectCollection("entryentity").add(record("wtabm_vaapply_entry"));
        DynamicObject badChange = record(BILL, "parent", draft.getPkValue());
        DynamicObject resubmit = record(BILL, "submitter", 99L);

        OperationResult result = run("submit", option(), change, badChange, resubmit);

        // Only the change of a draft parent is refused.
        assertEquals(Collections.singletonList(1), refusedIndexes(result));
        DynamicObject saved = load(BILL, change.getPkValue());
        // Submit stamps the running user and a submit date, and writes the entity name into
        // modelid on the head and on each entry row.
        assertEquals(USER, saved.getLong("submitter"));
        assertNotNull(saved.getDate("submitdate"));
        assertEquals(BILL, saved.getString("modelid"));
        assertEquals(BILL, saved.getDynamicObjectCollection("entryentity").get(0).getString("modelid"));
        // A submitter already present is kept, not overwritten by the current user.
        assertEquals(99L, load(BILL, resubmit.getPkValue()).getLong("submitter"));
        // getLong on an absent id gives 0, so the refused bill was never saved.
        assertEquals(0L, badChange.getLong("id"));

        // Under save the plug-in still fills modelid but leaves submitter empty.
        DynamicObject saveOnly = record(BILL, "billno", "S1");
        run("save", option(), saveOnly);
        assertNull(load(BILL, saveOnly.getPkValue()).get("submitter"));
        assertEquals(BILL, load(BILL, saveOnly.getPkValue()).getString("modelid"));
    }

    @Test
    public void attFileOpRefusesBillWithoutFile() {
        register(BILL, WTCBillAttFileOp.class, "save");
        DynamicObject withFile = record(BILL, "attfile", record("wtp_attfile", "id", 11L));
        DynamicObject without = record(BILL, "billno", "B2");

        OperationResult result = run("save", option(), withFile, without);

        // The bill at index 1 has no attfile and is refused; index 0 is saved.
        assertEquals(Collections.singletonList(1), refusedIndexes(result));
        assertNotNull(load(BILL, withFile.getPkValue()));
        assertEquals(0L, without.getLong("id"));
    }

    @Test
    public void updateAttfileMovesToNewestVersionWithWarning() {
        register(BILL, WTCBillUpdateAttfileOp.class, "save");
        // File 11 has three versions stored out of date order (2024, 2025, 2023), so picking by
        // store order would not give 2025; file 12 has one version, which its bill already uses.
        DynamicObject old = storedVersion(11L, "2024-01-01", 1L);
        DynamicObject newest = storedVersion(11L, "2025-01-01", 1L);
        storedVersion(11L, "2023-01-01", 1L);
        DynamicObject current = storedVersion(12L, "2024-01-01", 1L);
        DynamicObject moved = bill(11L, old);
        DynamicObject kept = bill(12L, current);

        OperationResult result = run("save", option(), moved, kept);

        // The move is reported as a warning on index 0 alone and does not stop the save; the
        // unchanged bill gets no message.
        assertEquals(Collections.singletonList("0: 最新档案版本已发生变更"), messages(result, ErrorLevel.Warning));
        assertTrue(errors(result).isEmpty());
        assertEquals(newest.getPkValue(), load(BILL, moved.getPkValue()).get("attfilebasef7.id"));
        assertEquals(current.getPkValue(), load(BILL, kept.getPkValue()).get("attfilebasef7.id"));
    }

    /** A file whose newest version lies in an org the user may not see is refused, not moved back. */
    @Test
    public void updateAttfileRefusesFileUserMayNotSee() {
        // Only org 1 is granted for app wtam on attfilebasef7, so file 12's newest version, in org
        // 2, is hidden, while file 11's newest, in org 1, is visible.
        register(BILL, WTCBillUpdateAttfileOp.class, "save");
        DynamicObject older = storedVersion(11L, "2024-01-01", 1L);
        DynamicObject newest = storedVersion(11L, "2025-01-01", 1L);
        DynamicObject seen = storedVersion(12L, "2024-01-01", 1L);
        DynamicObject hidden = storedVersion(12L, "2025-01-01", 2L);
        PermissionServiceHelper.grantOrgs(USER, "wtam", BILL, "attfilebasef7", Collections.singletonList(1L));
        // This bill is saved beforehand with number B-9 and handed over reloaded, so it reaches
        // the plug-in as a record from the store.
        DynamicObject storedBill = bill(12L, hidden);
        storedBill.set("billno", "B-9");
        HRBaseServiceHelper.create(BILL).saveOne(storedBill);
        DynamicObject moved = bill(11L, older);

        // currbizappid picks the app whose org grant applies; input order is the moved bill (0),
        // B-9 (1) and a new bill on file 12 (2).
        OperationResult result = run("save", option("currbizappid", "wtam", "BILL_LIST_OP", "BILL_LIST_OP_TRUE"),
                moved, load(BILL, storedBill.getPkValue()), bill(12L, seen));

        // Both bills on file 12 are refused: the stored one with a message naming its bill number,
        // the new one with a general message.
        assertEquals(Arrays.asList("1: 你没有单据B-9的档案权限。", "2: 您没有权限访问该档案。"), errors(result));
        // No warning is recorded in this run, although index 0 is moved to its newest version.
        assertTrue(messages(result, ErrorLevel.Warning).isEmpty());
        assertEquals(newest.getPkValue(), load(BILL, moved.getPkValue()).get("attfilebasef7.id"));
        assertEquals(hidden.getPkValue(), load(BILL, storedBill.getPkValue()).get("attfilebasef7.id"));
    }

    @Test
    public void verifyStatusDiscardsAndMarksExceptionBillsHandled() {
        register(BILL, WTCBillVerifyStatusOp.class, "discard");
        DynamicObject draft = stored(BILL, "billstatus", "A");
        DynamicObject audited = stored(BILL, "billstatus", "C");
        // Each bill has an unhandled (0) exception record pointing at it through billid.
        DynamicObject draftEx = stored("wtp_invalidexbill", "billid", draft.getPkValue(), "handlestatus", "0");
        DynamicObject auditedEx = stored("wtp_invalidexbill", "billid", audited.getPkValue(), "handlestatus", "0");

        OperationResult result = run("discard", option(), load(BILL, draft.getPkValue()), load(BILL, audited.getPkValue()));

        // Discarding the audited bill at index 1 is refused; the draft goes through.
        assertEquals(Collections.singletonList(1), refusedIndexes(result));
        DynamicObject handled = load("wtp_invalidexbill", draftEx.getPkValue());
        // Only the exception record of the discarded draft is marked handled (1), with the current
        // user as handler.
        assertEquals("1", handled.getString("handlestatus"));
        assertEquals(USER, handled.getLong("handler"));
        assertEquals("0", load("wtp_invalidexbill", auditedEx.getPkValue()).getString("handlestatus"));
    }

    @Test
    public void statusValidatorReadsStoredStatusAndListVariable() {
        register(BILL, WTCBillVerifyStatusOp.class, "save", "discard");
        DynamicObject draft = stored(BILL, "billstatus", "A");
        DynamicObject resubmit = stored(BILL, "billstatus", "G");
        DynamicObject audited = stored(BILL, "billstatus", "C");
        DynamicObject abnormal = stored(BILL, "billstatus", "AP");
        // The status changes to A only in memory; the store still holds C.
        audited.set("billstatus", "A");

        // Under save, index 2 is refused although it reads A in memory, which shows the stored
        // status counts, and AP at index 3 is refused; A, G and the unsaved record claiming C
        // pass.
        assertEquals(Arrays.asList(2, 3),
                refusedIndexes(run("save", option(), draft, resubmit, audited, abnormal, record(BILL, "billstatus", "C"))));
        // Under discard the stored-C bill is refused but AP passes.
        assertEquals(Collections.singletonList(0), refusedIndexes(run("discard", option(), audited, abnormal)));
        // With BILL_LIST_OP set to BILL_LIST_OP_TRUE the same discard is let through.
        assertTrue(run("discard", option("BILL_LIST_OP", "BILL_LIST_OP_TRUE"), audited).isSuccess());
    }

    @Test
    public void numberCheckOpAddsNoValidator() {
        register(BILL, WTCNumberCheckOp.class, "save");
        DynamicObject first = record(BILL, "billno", "N1");
        DynamicObject second = record(BILL, "billno", "N1");

        OperationResult result = run("save", option(), first, second);

        // Two bills with the same billno N1 both save without any message, and both can be queried
        // back.
        assertTrue(result.getAllErrorOrValidateInfo().isEmpty());
        assertEquals(2, HRBaseServiceHelper.create(BILL).query("id", new kd.bos.orm.query.QFilter("billno", "=", "N1").toArray()).length);
    }

    /**
     * A stored file version: boid is the file id, bsed its start date, org a reference to orgId.
     */
    private static DynamicObject storedVersion(long fileId, String bsed, long orgId) {
        return stored("wtp_attfilebase", "boid", fileId, "bsed", Date.valueOf(bsed), "org", record("bos_org", "id", orgId));
    }

    /**
     * An unsaved bill on file fileId whose attfilebasef7 is the given version.
     */
    private static DynamicObject bill(long fileId, DynamicObject version) {
        return record(BILL, "attfile", record("wtp_attfile", "id", fileId), "attfilebasef7", version);
    }
}
