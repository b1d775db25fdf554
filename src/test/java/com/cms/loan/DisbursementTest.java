/*
 * Checks the disbursement of an approved loan. The Disbursement listing opens the form in view or
 * edit mode; a date is picked, the schedule is generated from it, and submitting removes the loan
 * from the listing. The disbursed loan is then read back through the closure form, a date before
 * the loan's book date is refused, and the loan's creation record becomes uneditable. Generation
 * fills the schedule asynchronously, so the tests wait for its six rows before submitting.
 */
package com.cms.loan;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.cms.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class DisbursementTest extends ServicingTestBase {

    /**
     * Returns the due date of schedule row i, which sits in that row's txtdescription text.
     */
    private static String due(LinearLayout rows, int i) {
        return text(rows.getChildAt(i), R.id.txtdescription);
    }

    @Test
    public void approvedLoanIsDisbursedOnItsDateWithTheScheduleFromThen() throws Exception {
        // 6000 over six months with book date 2024-03-01, approved but not yet disbursed.
        approvedLoan("DB1", "6000", "6", "2024-03-01");
        Fragment list = open(home, "Disbursement");
        assertEquals("Disbursement (Listing)", home.toolbar_title.getText().toString());
        assertEquals("6000", text(row(list, "DB1"), R.id.cVendor_Nam));
        row(list, "DB1").findViewById(R.id.btnView).performClick();
        C_4072_51_Disbursement form = form(C_4072_51_Disbursement.class, next(home));
        assertEquals("Disbursement (View)", text(form, R.id.actionbartitle));
        assertEquals("2024-03-01", text(form, R.id.edt_disb_dt));
        assertEquals("0.00", text(form, R.id.mEditRemark));
        // In view mode neither the date picker nor the submit button is offered.
        assertEquals(View.GONE, form.findViewById(R.id.img_disb_dt).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.mBtnSubmit).getVisibility());

        row(list, "DB1").findViewById(R.id.btnEdit).performClick();
        form = form(C_4072_51_Disbursement.class, next(home));
        assertEquals("admin", text(form, R.id.edt_disb_by));
        assertFalse(form.findViewById(R.id.edt_inv_no).isEnabled());
        pickDate(form, R.id.img_disb_dt, 2024, 4, 15);
        // Picking a date leaves the schedule empty, and submitting before Generate is refused.
        assertEquals(0, ((LinearLayout) form.findViewById(R.id.recyclerview1)).getChildCount());
        form.findViewById(R.id.mBtnSubmit).performClick();
        ok("Please click generate button");
        form.findViewById(R.id.txtaddDetail).performClick();
        LinearLayout rows = form.findViewById(R.id.recyclerview1);
        // Generation completes asynchronously, so the test idles until all six rows exist.
        idleUntil("the schedule", () -> rows.getChildCount() == 6);
        // Dues run monthly from the disbursement date, not the book date: 2024-04-15 gives
        // 2024-05-15 as the first due date and 2024-10-15 as the sixth and as maturity.
        assertEquals("2024-05-15", due(rows, 0));
        assertEquals("2024-10-15", text(form, R.id.edt_mat_dt));
        form.findViewById(R.id.mBtnSubmit).performClick();
        ok("Disbursement has been submited successfully with Ref. No:");
        // A submitted disbursement drops the loan from this listing.
        assertNull(findRow(open(home, "Disbursement").getView().findViewById(R.id.recyclerview), "DB1"));

        // The disbursed loan, as the closure screens show it.
        row(open(home, "Closure"), "DB1").findViewById(R.id.btnView).performClick();
        C_4074_51_Loan_Closure closure = form(C_4074_51_Loan_Closure.class, next(home));
        assertEquals(Arrays.asList("2024-04-15", "admin", "2024-10-15"), Arrays.asList(text(closure, R.id.edt_disb_dt),
                text(closure, R.id.edt_disb_by), text(closure, R.id.edt_mat_dt)));
        assertEquals("0.00", text(closure, R.id.mEditRemark));
        LinearLayout schedule = closure.findViewById(R.id.recyclerview1);
        assertEquals(6, schedule.getChildCount());
        assertEquals("2024-05-15", due(schedule, 0));
        // The sixth instalment is 1000 principal plus 60 interest on 6000.
        assertEquals("1060.00", text(schedule.getChildAt(5), R.id.txt_unit));
    }

    @Test
    public void disbursementIsRefusedBeforeTheBookDateAndADisbursedLoanStaysAsPaidOut() throws Exception {
        approvedLoan("DB2", "6000", "6", "2024-03-01");
        row(open(home, "Disbursement"), "DB2").findViewById(R.id.btnEdit).performClick();
        C_4072_51_Disbursement form = form(C_4072_51_Disbursement.class, next(home));
        // A date before the book date still generates a schedule; the refusal comes only at
        // submit.
        pickDate(form, R.id.img_disb_dt, 2024, 2, 29);
        form.findViewById(R.id.txtaddDetail).performClick();
        LinearLayout rows = form.findViewById(R.id.recyclerview1);
        idleUntil("the schedule", () -> rows.getChildCount() == 6);
        form.findViewById(R.id.mBtnSubmit).performClick();
        ok("The disbursement date can't be before the book date 2024-03-01");

        pickDate(form, R.id.img_disb_dt, 2024, 3, 1);
        // Generate is pressed again after the new date, so the schedule matches that date before
        // resubmitting.
        form.findViewById(R.id.txtaddDetail).performClick();
        idleUntil("the schedule", () -> rows.getChildCount() == 6);
        form.findViewById(R.id.mBtnSubmit).performClick();
        ok("Disbursement has been submited successfully");

        // Paid out, the loan's terms and schedule can no longer be edited.
        assertEquals("Disbursed", text(row(open(home, "Closure"), "DB2"), R.id.cReported_Date));
        // The creation form of the disbursed loan opens, but its save is refused.
        row(open(home, "Loans"), "DB2").findViewById(R.id.btnEdit).performClick();
        C_4070_51_Loan_Creation edit = form(C_4070_51_Loan_Creation.class, next(home));
        edit.findViewById(R.id.mBtnSave).performClick();
        ok("A disbursed record can't be edited");
    }
}
