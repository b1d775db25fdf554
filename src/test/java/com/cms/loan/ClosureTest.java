/*
 * Drives the loan closure screens end to end. Each test sets up its own loans under distinct
 * codes, opens closure forms from the Closure or Closure Approval listing, and reads each outcome
 * from an alert message or a listing column. A closure goes from saved (CR) to submitted (CS), and
 * once approved to CL; a rejection returns it to CR. The two helpers here only open a form from a
 * row button and read a loan's status.
 */
package com.cms.loan;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ClosureTest extends ServicingTestBase {

    /**
     * Clicks the given button on the row with this code in the named listing, then returns the
     * screen that click started, as next(home) yields it, cast to the closure form. The listing is
     * opened afresh on every call rather than reused.
     */
    private C_4074_51_Loan_Closure closureForm(String list, String code, int button) {
        row(open(home, list), code).findViewById(button).performClick();
        return form(C_4074_51_Loan_Closure.class, next(home));
    }

    /**
     * The Closure listing puts a loan's status in its cReported_Date column, so this reads a value
     * such as Disbursed, CR, CS or CL rather than a date.
     */
    private String status(String code) {
        return text(row(open(home, "Closure"), code), R.id.cReported_Date);
    }

    /** A loan of 6000 over six months disbursed on 2024-03-01 (due monthly to 2024-09-01), its Pre closure on 2024-06-10 submitted. */
    private static String closureSubmitted(String code) throws Exception {
        String id = disbursedLoan(code, "6000", "6", "2024-03-01", "2024-03-01");
        // Whatever this first call returns is passed unchanged to the second call, so the closure
        // dated 2024-06-10 falls inside the loan's term, before its 2024-09-01 maturity.
        Object made = act("407404", new JSONArray().put(new JSONObject().put("close_typ", "Pre")
                .put("lon_close_dt", "2024-06-10").put("lon_id", id)));
        act("407419", made);
        return id;
    }

    @Test
    public void disbursedLoanGetsAPreClosureSavedThenSubmitted() throws Exception {
        disbursedLoan("CL1", "6000", "6", "2024-03-01", "2024-03-01");
        Fragment list = open(home, "Closure");
        assertEquals("Loan Closure (Listing)", home.toolbar_title.getText().toString());
        assertEquals("Code", header(list, R.id.cProject_NO));
        View row = row(list, "CL1");
        // Besides the status, the row carries the client name in cRemark and the loan amount in
        // cVendor_Nam.
        assertEquals(Arrays.asList("Disbursed", "Ravi Kumar", "6000"), Arrays.asList(text(row, R.id.cReported_Date),
                text(row, R.id.cRemark), text(row, R.id.cVendor_Nam)));

        C_4074_51_Loan_Closure form = closureForm("Closure", "CL1", R.id.btnEdit);
        assertEquals("Loan Closure (Edit)", text(form, R.id.actionbartitle));
        // The loan was disbursed on 2024-03-01 over six months, so it matures on 2024-09-01, and
        // the untouched form offers that as the closure date.
        assertEquals("2024-09-01", text(form, R.id.edt_cl_dt));
        // There is one schedule row per instalment, so six rows for a six-month loan.
        assertEquals(6, ((LinearLayout) form.findViewById(R.id.recyclerview1)).getChildCount());
        // With no closure type chosen, saving stops at the completeness check.
        form.findViewById(R.id.mBtnSave).performClick();
        ok("Please provide complete data");
        // Partial is refused with its own message, so only Pre gets through to saving.
        select(form, R.id.spin_typ, "Partial");
        form.findViewById(R.id.mBtnSave).performClick();
        ok("Partial Closure will be enabled in future");
        select(form, R.id.spin_typ, "Pre");
        // pickDate takes a 1-based month, so 6 is June and the date becomes 2024-06-10.
        pickDate(form, R.id.img_cl_dt, 2024, 6, 10);
        form.findViewById(R.id.mBtnSave).performClick();
        ok("Loan Closure has been updated successfully");
        // Saving leaves the closure at CR; only submitting moves it on.
        assertEquals("CR", status("CL1"));

        form = closureForm("Closure", "CL1", R.id.btnEdit);
        assertEquals(Arrays.asList("Pre", "2024-06-10"), Arrays.asList(shown(form, R.id.spin_typ), text(form, R.id.edt_cl_dt)));
        // Submitting from the reopened form sets CS and puts the loan on the Closure Approval
        // listing, which the last line of the test checks.
        form.findViewById(R.id.mBtnSubmit).performClick();
        ok("Loan Closure has been submited successfully");
        assertEquals("CS", status("CL1"));
        form = closureForm("Closure", "CL1", R.id.btnView);
        assertEquals("Loan Closure (View)", text(form, R.id.actionbartitle));
        // In view mode the type can't be changed and the date picker icon is hidden, so the saved
        // values can only be read.
        assertFalse(form.findViewById(R.id.spin_typ).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.img_cl_dt).getVisibility());
        assertNotNull(row(open(home, "Closure Approval"), "CL1"));
    }

    @Test
    public void closuresAreApprovedOrRejectedFromTheListAndTheForm() throws Exception {
        // Four submitted closures give each approval path its own loan: approve from the list,
        // reject from the list, approve from the form and reject from the form.
        closureSubmitted("CL2");
        // CL2's first instalment is collected and then handed to the same call that, in the last
        // test, lets a waiting collection stop blocking approval. Its second instalment stays
        // uncollected.
        String paid = instalment("CL2", "2024-04-01"), open = instalment("CL2", "2024-05-01");
        collected(paid, "1060", "2024-04-01");
        act("407320", new JSONObject().put("lrp_id", paid));
        closureSubmitted("CL3");
        closureSubmitted("CL4");
        closureSubmitted("CL5");

        Fragment approval = open(home, "Closure Approval");
        assertEquals("CS", text(row(approval, "CL2"), R.id.cReported_Date));
        // On the approval listing, btnSubmit approves and btndelete rejects without opening a
        // form.
        row(approval, "CL2").findViewById(R.id.btnSubmit).performClick();
        ok("Loan Closure has been approved successfully");
        row(approval, "CL3").findViewById(R.id.btndelete).performClick();
        ok("Loan Closure has been rejected successfully");
        C_4074_51_Loan_Closure form = closureForm("Closure Approval", "CL4", R.id.btnView);
        assertEquals(Arrays.asList("Loan Closure-Approval (View)", "Pre", "2024-06-10"), Arrays.asList(
                text(form, R.id.actionbartitle), shown(form, R.id.spin_typ), text(form, R.id.edt_cl_dt)));
        form.findViewById(R.id.btn_approve).performClick();
        ok("Loan Closure has been approved successfully");
        closureForm("Closure Approval", "CL5", R.id.btnView).findViewById(R.id.btn_reject).performClick();
        ok("Loan Closure has been rejected successfully");

        // Approved, a closure closes the loan and ends its instalments; rejected, it is back with its maker.
        assertEquals(Arrays.asList("CL", "CR", "CL", "CR"),
                Arrays.asList(status("CL2"), status("CL3"), status("CL4"), status("CL5")));
        // The rejected closure leaves CL3's code black in the Closure listing, the colour the
        // other tests expect on rows that aren't approved.
        int black = home.getResources().getColor(R.color.black);
        assertEquals(black, ((TextView) row(open(home, "Closure"), "CL3").findViewById(R.id.cProject_NO)).getCurrentTextColor());
        Fragment collection = open(home, "Collection");
        // Looking up CL3, whose loan stays open, ties the two absence checks below to a listing
        // that actually shows rows.
        row(collection, "CL3");
        RecyclerView rows = collection.getView().findViewById(R.id.recyclerview);
        // Once CL2 is closed, neither its paid instalment nor its uncollected one is offered for
        // collection. The uncollected instalment did not block the approval.
        assertNull(findRow(rows, R.id.cBatchID, paid));
        assertNull(findRow(rows, R.id.cBatchID, open));
    }

    @Test
    public void preClosureFallsBetweenDisbursementAndMaturityWithNoCollectionPending() throws Exception {
        disbursedLoan("CL6", "6000", "6", "2024-03-01", "2024-03-01");
        C_4074_51_Loan_Closure form = closureForm("Closure", "CL6", R.id.btnEdit);
        select(form, R.id.spin_typ, "Pre");
        // 2024-02-29 is one day before the 2024-03-01 disbursement.
        pickDate(form, R.id.img_cl_dt, 2024, 2, 29);
        form.findViewById(R.id.mBtnSave).performClick();
        ok("The closure date can't be before the disbursement date 2024-03-01");
        // 2024-09-02 is one day after maturity. 2024-09-01 itself is then accepted, so both ends
        // of the range are inclusive.
        pickDate(form, R.id.img_cl_dt, 2024, 9, 2);
        form.findViewById(R.id.mBtnSave).performClick();
        ok("A Pre closure date can't be after the maturity date 2024-09-01");
        pickDate(form, R.id.img_cl_dt, 2024, 9, 1);
        // Submitting straight away, with no save first, is accepted.
        form.findViewById(R.id.mBtnSubmit).performClick();
        ok("Loan Closure has been submited successfully");

        // A collection recorded for the loan but not yet through its own approval makes the
        // closure approval refuse.
        String due = instalment("CL6", "2024-04-01");
        collected(due, "1060", "2024-04-01");
        row(open(home, "Closure Approval"), "CL6").findViewById(R.id.btnSubmit).performClick();
        ok("A collection of the loan waits for approval: it can't be closed yet");
        // Once this call has handled that collection, the same approval goes through.
        act("407320", new JSONObject().put("lrp_id", due));
        row(open(home, "Closure Approval"), "CL6").findViewById(R.id.btnSubmit).performClick();
        ok("Loan Closure has been approved successfully");

        form = closureForm("Closure", "CL6", R.id.btnEdit);
        // The approved closure has made the loan CL, and the form now refuses any save, quoting
        // that status in its message.
        form.findViewById(R.id.mBtnSave).performClick();
        ok("The loan is CL: its closure can't be edited");
    }
}
