/*
 * Runs the bill validators behind WTCBillApplyTypeOp, WTCBillOtherApplyOp and WTCBillSelfApplyOp
 * on BILL and two supplementary-sign entities, and checks which records each one refuses and with
 * what message. bill() builds a bill with an apply type, a status, and creator and employee as
 * referenced records holding only an id; otherBill adds an org and an attendance file version.
 * Option "employeeboid" 300 equals ME, and USER from the base class is the current user. Some
 * checks are switched by options such as currbizappid or VERIFY_BILL_SOURCE_OP, or by the system
 * property that resetHost clears.
 */
package kd.wtc.wtbs.opplugin.web.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.wtc.wtbs.opplugin.web.OpTestBase;

public class BillApplyValidatorsTest extends OpTestBase {
    private static final String BILL = "wtom_overtimeapplybill";
    private static final long ME = 300L;

    @Test
    public void applyTypeRefusesOthersBillForMeInSubmittedStatus() {
        register(BILL, WTCBillApplyTypeOp.class, "unsubmit");
        // All four bills are for ME. Index 0 (status B, creator 8) and index 3 (status D, creator
        // 8) are refused. Index 1 (status A, creator 8) and index 2 (status D, created by USER)
        // pass.
        OperationResult result = run("unsubmit", option("employeeboid", "300"),
                bill("1", "B", 8L, ME), bill("1", "A", 8L, ME), bill("1", "D", USER, ME), bill("1", "D", 8L, ME));

        assertEquals(Arrays.asList("0: 不可unsubmit-op他人为我申请的单据。", "3: 不可unsubmit-op他人为我申请的单据。"), errors(result));
    }

    @Test
    public void applyTypeChecksApplyTypeOnChangeAndCanBeSwitchedOff() {
        register("wtpm_supsignpc", WTCBillApplyTypeOp.class, "change");
        // Here creator is a plain id, not a record. The attendance file's employee is ME, so
        // applying for others (type "1") with oneself is refused, while employee 400 passes.
        DynamicObject mine = record("wtpm_supsignpc", "applytyperadio", "1", "creator", USER,
                "attfile", record("wtp_attfile", "id", 11L, "employee", record("hrpi_employee", "id", ME)));
        DynamicObject others = record("wtpm_supsignpc", "applytyperadio", "1", "creator", USER,
                "attfile", record("wtp_attfile", "id", 12L, "employee", record("hrpi_employee", "id", 400L)));
        assertEquals(Collections.singletonList("0: 为他人申请时不能选择自己。"),
                errors(run("change", option("employeeboid", "300"), mine, others)));

        register("wtpm_supsignself", WTCBillApplyTypeOp.class, "change");
        DynamicObject forOther = record("wtpm_supsignself", "applytyperadio", "1", "creator", USER);
        DynamicObject forSelf = record("wtpm_supsignself", "applytyperadio", "0", "creator", USER);
        // On the self entity, apply type "1" is refused and "0" passes.
        assertEquals(Collections.singletonList("0: 为自己申请时不能为他人申请。"), errors(run("change", option(), forOther, forSelf)));

        // Each switch works on its own: the option alone makes the refused record pass, and so
        // does the property alone. The property stays set until the next test's reset.
        assertTrue(run("change", option("VERIFY_BILL_SOURCE_OP", "VERIFY_BILL_SOURCE_OP_FALSE"), forOther).isSuccess());
        System.setProperty("wtbs.checkBillBusTypeOnOp", "false");
        assertTrue(run("change", option(), forOther).isSuccess());
    }

    @Test
    public void otherApplyChecksBillsAppliedForOthers() {
        register(BILL, WTCBillOtherApplyOp.class, "submit");
        // This stored rule configuration enables the validator for BILL on submit. Without it the
        // for-self check would not be looked up.
        stored("wtbs_bizruleconfig", "entitynumber", BILL, "opkey", "submit", "enable", true,
                "rulekey", "kd.wtc.wtbs.opplugin.web.bill.validation.BillOtherApplyForSelfValidator");
        // Version 11's org is 1, so bills that give org 2 mismatch it.
        DynamicObject version = stored("wtp_attfilebase", "boid", 11L, "org", record("bos_org", "id", 1L));
        DynamicObject good = otherBill("A", USER, 400L, 1L, version);
        DynamicObject noCreator = otherBill("A", USER, 400L, 1L, version);
        noCreator.set("creator", null);

        // Expected results by index: 0 is batch type "2"; 1 has no creator; 2 is valid; 3 has org
        // 2 against the version's org 1; 4 is for ME, who equals employeeboid; 5 was created by 8
        // rather than USER.
        OperationResult result = run("submit", option("employeeboid", "300"), bill("2", "A", USER, 400L), noCreator, good,
                otherBill("A", USER, 400L, 2L, version), otherBill("A", USER, ME, 1L, version), otherBill("A", 8L, 400L, 1L, version));

        assertEquals(Arrays.asList("0: 批量申请的单据不允许submit-op。", "1: 请按要求填写“创建人”。",
                "3: 档案的考勤管理组织和单据填写的考勤管理组织不一致，请调整。", "4: 不可代自己发起申请操作。",
                "5: 不允许submit-op他人申请的单据。"), errors(result));
        // The only record without an error is stored.
        assertNotNull(load(BILL, good.getPkValue()));
    }

    @Test
    public void otherApplyStatusTableDependsOnApp() {
        register(BILL, WTCBillOtherApplyOp.class, "unsubmit", "submiteffect");
        DynamicObject othersForOther = otherBill("B", 8L, 400L, 1L, null);
        DynamicObject meForOther = otherBill("A", USER, 400L, 1L, null);
        meForOther.set("ischange", true);

        assertEquals(Collections.singletonList("0: 只能unsubmit-op自己申请的单据。"),
                errors(run("unsubmit", option("currbizappid", "wtss"), othersForOther)));
        assertTrue(run("unsubmit", option("currbizappid", "wtam"), othersForOther).isSuccess());
        // A change bill created by USER for employee 400 is refused on submiteffect under wtss,
        // and passes when no app is given.
        assertEquals(Collections.singletonList("0: 不允许submiteffect-op他人申请的单据。"),
                errors(run("submiteffect", option("currbizappid", "wtss"), meForOther)));
        assertTrue(run("submiteffect", option(), meForOther).isSuccess());
    }

    @Test
    public void selfApplyChecksSelfServiceBills() {
        register(BILL, WTCBillSelfApplyOp.class, "submit");
        // Index 0 is batch type "2" and index 1 is type "0" created by 8; both are refused. Index
        // 2 passes, and index 3 (type "1", creator 8) is not refused by the self-apply plug-in.
        OperationResult result = run("submit", option("employeeboid", "300"),
                bill("2", "A", USER, ME), bill("0", "A", 8L, ME), bill("0", "A", USER, ME), bill("1", "A", 8L, ME));

        assertEquals(Arrays.asList("0: 批量申请的单据不允许submit-op。", "1: 不允许submit-op他人申请的单据。"), errors(result));
    }

    @Test
    public void selfApplyStatusTableDependsOnAppAndSwitch() {
        register(BILL, WTCBillSelfApplyOp.class, "unsubmit");
        DynamicObject othersForHerself = bill("0", "B", 8L, ME);

        assertEquals(Collections.singletonList("0: 只能unsubmit-op自己申请的单据。"),
                errors(run("unsubmit", option("currbizappid", "wtss"), othersForHerself)));
        assertTrue(run("unsubmit", option("currbizappid", "wtam"), othersForHerself).isSuccess());
        System.setProperty("wtbs.checkBillBusTypeOnOp", "false");
        // With the property set to false, the wtss refusal above no longer happens.
        assertTrue(run("unsubmit", option("currbizappid", "wtss"), othersForHerself).isSuccess());
        // The batch-type refusal still applies while the property is off.
        assertEquals(Collections.singletonList("0: 批量申请的单据不允许unsubmit-op。"),
                errors(run("unsubmit", option(), bill("2", "B", USER, ME))));
    }

    private static DynamicObject bill(String applyType, String status, long creator, long employee) {
        // Referenced users and employees carry only an id, which is all the validators here are
        // expected to compare.
        return record(BILL, "applytyperadio", applyType, "billstatus", status,
                "creator", record("bos_user", "id", creator), "employee", record("hrpi_employee", "id", employee));
    }

    private static DynamicObject otherBill(String status, long creator, long employee, long org, DynamicObject version) {
        DynamicObject bill = bill("1", status, creator, employee);
        bill.set("org", record("bos_org", "id", org));
        // version may be null when a test does not reach the attendance file check.
        bill.set("attfilebasef7", version);
        return bill;
    }
}
