/*
 * Drives the loan creation screens under Robolectric. The Loans listing adds, views, edits,
 * deletes and submits loans, the approval listing approves or rejects them, and the form's
 * Generate button builds the instalment schedule that the tests read row by row. Setup puts an
 * approved area, client and product in place once; every test then logs in, opens a form and waits
 * for its data to load before acting. Results are read from alert dialogs, which are waited for by
 * message and dismissed. The schedule test pins down how amount, tenure, unit, frequency and rate
 * turn into due dates and amounts.
 */
package com.cms.loan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cms.R;
import com.cms.framework.C_9999_51_Home;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stub.TestRecords;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoanCreationTest extends LoanTestBase {

    /** The approved product of these tests: 1000 to 100000 over 1 to 24 months, paid monthly. */
    private static final String PRODUCT = "LP1";
    /**
     * The field is static, so it survives the fresh instance JUnit creates for each test method.
     * The records are therefore put only before the first test to run, and later tests rely on
     * them still being on the server.
     */
    private static boolean productMade;
    private C_9999_51_Home home;

    /** An approved area and client (their screens are another module's), and the product. */
    @Before
    public void approvedProductAreaAndClient() throws Exception {
        // The login comes first on every run, since the product is made through the home screen it
        // returns.
        home = loginAdmin();
        if (!productMade) {
            TestRecords.put(server, "ABC", "areas", "are_id", "ARE",
                    new JSONObject().put("are_name", "North Zone").put("are_status", "Approved"));
            TestRecords.put(server, "ABC", "parties", "par_id", "PAR", new JSONObject().put("par_type", "CL")
                    .put("par_dname", "Asha Rao").put("par_code", "CL01").put("par_status", "Approved"));
            approvedProduct(home, PRODUCT);
            productMade = true;
        }
    }

    /**
     * Builds the form straight from the intent the home screen produced rather than letting home
     * start it. It then waits for the client spinner's adapter and, unless adding, for the loan
     * code to be filled, which shows the record has loaded. The final idle runs whatever the load
     * queued on the main looper.
     */
    private static C_4070_51_Loan_Creation loanForm(Intent intent) {
        C_4070_51_Loan_Creation form = Robolectric.buildActivity(C_4070_51_Loan_Creation.class, intent).setup().get();
        boolean add = "add".equals(intent.getStringExtra("option"));
        Spinner clients = form.findViewById(R.id.spin_client);
        idleUntil("the loan form to load", () -> clients.getAdapter() != null
                && (add || text(form, R.id.edt_code).length() > 0));
        shadowOf(getMainLooper()).idle();
        return form;
    }

    /** Presses Generate and returns the schedule rows once the reply is shown. */
    private static LinearLayout generate(Activity form) {
        form.findViewById(R.id.txtaddDetail).performClick();
        // Waits until no progress dialog is showing. An error alert in its place also ends the
        // wait, and the caller then reads that alert with waitForDialog.
        idleUntil("the schedule", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        return form.findViewById(R.id.recyclerview1);
    }

    /** A schedule row as shown: number, due date, principal, interest, instalment. */
    private static List<String> instalment(LinearLayout rows, int i) {
        View r = rows.getChildAt(i);
        return Arrays.asList(text(r, R.id.txtsr_no), text(r, R.id.txtdescription), text(r, R.id.txt_prin),
                text(r, R.id.txt_int), text(r, R.id.txt_unit));
    }

    private static List<String> dueDates(LinearLayout rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(text(rows.getChildAt(i), R.id.txtdescription));
        }
        return out;
    }

    /**
     * Sums one column as BigDecimal. assertEquals compares BigDecimals with equals, which counts
     * scale, so two-decimal cells must add up to a two-decimal total such as 1000.00.
     */
    private static BigDecimal total(LinearLayout rows, int id) {
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < rows.getChildCount(); i++) {
            sum = sum.add(new BigDecimal(text(rows.getChildAt(i), id)));
        }
        return sum;
    }

    /**
     * Product, area and client are picked by the names setup created. A null start leaves the
     * start date for the caller to pick.
     */
    private static void fillLoan(Activity form, String code, String amount, String tenure, String start) {
        select(form, R.id.spin_prd, PRODUCT + " loan");
        select(form, R.id.spin_area, "North Zone");
        select(form, R.id.spin_client, "Asha Rao");
        type(form, R.id.edt_code, code);
        type(form, R.id.edt_inv_no, amount);
        type(form, R.id.edt_name, tenure);
        if (start != null) {
            type(form, R.id.edt_st_dt, start);
        }
    }

    /** Adds a loan of 6000 over 6 months from 2024-03-01 from the list, generates and saves or submits it. */
    private void addLoan(String code, boolean submit) {
        open(home, "Loans").getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_4070_51_Loan_Creation form = loanForm(next(home));
        fillLoan(form, code, "6000", "6", "2024-03-01");
        generate(form);
        form.findViewById(submit ? R.id.mBtnSubmit : R.id.mBtnSave).performClick();
        // The negative button dismisses the message dialog. Save and submit are told apart only by
        // the message awaited.
        pressDialogButton(waitForDialog(submit ? "submited successfully" : "saved successfully"), AlertDialog.BUTTON_NEGATIVE);
    }

    @Test
    public void loanIsAddedWithTheProductsTermsAndItsGeneratedSchedule() {
        Fragment list = open(home, "Loans");
        assertEquals("Loan Creation (Listing)", home.toolbar_title.getText().toString());
        list.getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_4070_51_Loan_Creation form = loanForm(next(home));
        // No start date is typed, so the date picker below sets it.
        fillLoan(form, "LN1", "12000", "12", null);
        form.findViewById(R.id.img_st_dt).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so 0 is January and the date is 2024-01-31.
        picker.updateDate(2024, 0, 31);
        pressDialogButton(picker, AlertDialog.BUTTON_POSITIVE);
        assertEquals("2024-01-31", text(form, R.id.edt_st_dt));
        // fillLoan sets none of these fields, so they are filled in from the chosen product.
        assertEquals("Monthly", text(form, R.id.edt_freq));
        assertEquals("month", text(form, R.id.edt_unit));
        assertEquals("12", text(form, R.id.edt_cost));
        assertEquals("100", text(form, R.id.edt_serv_chg));
        // This figure moves with the amount: 240.00 here for 12000, and 180.00 for 9000 in the
        // edit test.
        assertEquals("240.00", text(form, R.id.mEditRemark));
        // Saving before Generate is refused.
        form.findViewById(R.id.mBtnSave).performClick();
        pressDialogButton(waitForDialog("Please click generate button"), AlertDialog.BUTTON_NEGATIVE);

        LinearLayout rows = generate(form);
        assertEquals(12, rows.getChildCount());
        // 12000 over 12 months at 12 gives 1000.00 principal and 12000 × 12% ÷ 12 = 120.00
        // interest each month. From a 2024-01-31 start, the first due date is held to February's
        // last day, 2024-02-29, and the twelfth falls on 2025-01-31.
        assertEquals(Arrays.asList("1", "2024-02-29", "1000.00", "120.00", "1120.00"), instalment(rows, 0));
        assertEquals(Arrays.asList("12", "2025-01-31", "1000.00", "120.00", "1120.00"), instalment(rows, 11));
        assertEquals("2025-01-31", text(form, R.id.edt_mat_dt));
        form.findViewById(R.id.mBtnSave).performClick();
        pressDialogButton(waitForDialog("Loan Creation has been saved successfully with Ref. No:"), AlertDialog.BUTTON_NEGATIVE);

        View row = row(open(home, "Loans"), "LN1");
        assertEquals("Asha Rao", text(row, R.id.cRemark));
        assertEquals("12000", text(row, R.id.cVendor_Nam));
        // The listing's date column shows the day the loan was made, which is today in the default
        // time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.cReported_Date));
    }

    /** A client whose change waits for approval is still offered, under its approved name, and gets a loan. */
    @Test
    public void aClientBeingReapprovedStillGetsALoan() throws Exception {
        // The client is put approved as Meena Iyer and then changed to Meena Nair, yet selecting
        // the old name below must still work.
        String client = TestRecords.put(server, "ABC", "parties", "par_id", "PAR", new JSONObject().put("par_type", "CL")
                .put("par_dname", "Meena Iyer").put("par_code", "CL02").put("par_status", "Approved"));
        TestRecords.call(server, "ABC", "admin", "212004", new JSONObject().put("par_id", client).put("par_type", "CL")
                .put("par_code", "CL02").put("par_dname", "Meena Nair"));
        open(home, "Loans").getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_4070_51_Loan_Creation form = loanForm(next(home));
        fillLoan(form, "LM1", "6000", "6", "2024-03-01");
        // Replaces the Asha Rao pick that fillLoan made.
        select(form, R.id.spin_client, "Meena Iyer");
        generate(form);
        form.findViewById(R.id.mBtnSave).performClick();
        pressDialogButton(waitForDialog("saved successfully"), AlertDialog.BUTTON_NEGATIVE);
    }

    @Test
    public void savedLoanIsViewedEditedAndDeleted() {
        addLoan("LV1", false);
        Fragment list = open(home, "Loans");
        row(list, "LV1").findViewById(R.id.btnView).performClick();
        C_4070_51_Loan_Creation form = loanForm(next(home));
        assertEquals("Loan Creation (View)", text(form, R.id.actionbartitle));
        assertEquals("Asha Rao", shown(form, R.id.spin_client));
        assertEquals(PRODUCT + " loan", shown(form, R.id.spin_prd));
        // Six months from 2024-03-01 end on 2024-09-01. The last row is 1000.00 principal plus
        // 6000 × 12% ÷ 12 = 60.00 interest.
        assertEquals("2024-09-01", text(form, R.id.edt_mat_dt));
        LinearLayout rows = form.findViewById(R.id.recyclerview1);
        assertEquals(Arrays.asList("6", "2024-09-01", "1000.00", "60.00", "1060.00"), instalment(rows, 5));
        // View mode locks the amount and hides Generate.
        assertFalse(form.findViewById(R.id.edt_inv_no).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.txtaddDetail).getVisibility());

        row(list, "LV1").findViewById(R.id.btnEdit).performClick();
        form = loanForm(next(home));
        assertEquals(6, ((LinearLayout) form.findViewById(R.id.recyclerview1)).getChildCount());
        // Changing the amount and rate makes the saved schedule stale, so saving asks for Generate
        // again. The regenerated principal is 9000 ÷ 6 = 1500.00.
        type(form, R.id.edt_inv_no, "9000");
        type(form, R.id.edt_cost, "10");
        assertEquals("180.00", text(form, R.id.mEditRemark));
        form.findViewById(R.id.mBtnSave).performClick();
        pressDialogButton(waitForDialog("Please click generate button"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1500.00", instalment(generate(form), 0).get(2));
        form.findViewById(R.id.mBtnSave).performClick();
        pressDialogButton(waitForDialog("Loan Creation has been updated successfully"), AlertDialog.BUTTON_NEGATIVE);

        list = open(home, "Loans");
        assertEquals("9000", text(row(list, "LV1"), R.id.cVendor_Nam));
        row(list, "LV1").findViewById(R.id.btnView).performClick();
        assertEquals("10", text(loanForm(next(home)), R.id.edt_cost));
        // Deleting asks for confirmation first. The positive button confirms, and the result then
        // arrives as a second dialog.
        row(list, "LV1").findViewById(R.id.btndelete).performClick();
        pressDialogButton(waitForDialog("Are you  sure to delete"), AlertDialog.BUTTON_POSITIVE);
        waitForDialog("Loan Creation has been deleted successfully");
        assertNull(findRow(open(home, "Loans").getView().findViewById(R.id.recyclerview), "LV1"));
    }

    @Test
    public void loansAreSubmittedThenApprovedOrRejected() {
        // LA1 and LA3 are submitted when added; LA2 is only saved, then submitted from its list
        // row.
        addLoan("LA1", true);
        addLoan("LA2", false);
        addLoan("LA3", true);
        row(open(home, "Loans"), "LA2").findViewById(R.id.btnSubmit).performClick();
        pressDialogButton(waitForDialog("Loan Creation has been submitted successfully"), AlertDialog.BUTTON_NEGATIVE);

        Fragment approval = open(home, "Loans Approval");
        row(approval, "LA1").findViewById(R.id.btnSubmit).performClick();
        pressDialogButton(waitForDialog("Loan Creation has been approved successfully"), AlertDialog.BUTTON_NEGATIVE);
        row(approval, "LA2").findViewById(R.id.btndelete).performClick();
        pressDialogButton(waitForDialog("Loan Creation has been rejected successfully"), AlertDialog.BUTTON_NEGATIVE);
        row(approval, "LA3").findViewById(R.id.btnView).performClick();
        C_4070_51_Loan_Creation form = loanForm(next(home));
        assertEquals("Loan Creation-Approval (View)", text(form, R.id.actionbartitle));
        assertEquals(6, ((LinearLayout) form.findViewById(R.id.recyclerview1)).getChildCount());
        form.findViewById(R.id.btn_approve).performClick();
        pressDialogButton(waitForDialog("Loan Creation has been approved successfully"), AlertDialog.BUTTON_NEGATIVE);

        Fragment list = open(home, "Loans");
        // The approved loans show their code in white and the rejected one in black. LA3, approved
        // from the form, has left the approval listing.
        int white = form.getResources().getColor(R.color.white), black = form.getResources().getColor(R.color.black);
        assertEquals(white, ((TextView) row(list, "LA1").findViewById(R.id.cProject_NO)).getCurrentTextColor());
        assertEquals(black, ((TextView) row(list, "LA2").findViewById(R.id.cProject_NO)).getCurrentTextColor());
        assertEquals(white, ((TextView) row(list, "LA3").findViewById(R.id.cProject_NO)).getCurrentTextColor());
        assertNull(findRow(open(home, "Loans Approval").getView().findViewById(R.id.recyclerview), "LA3"));
    }

    @Test
    public void scheduleFollowsTenureUnitAndCollectionFrequency() {
        open(home, "Loans").getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_4070_51_Loan_Creation form = loanForm(next(home));
        // 1000 over 3 months at 10 gives 333.33 principal in the first row. The last row takes the
        // remainder, 333.34, so 333.33 + 333.33 + 333.34 = 1000.00, and its interest 8.34 likewise
        // differs from the first row's 8.33.
        fillLoan(form, "LS1", "1000", "3", "2024-01-01");
        type(form, R.id.edt_cost, "10");
        LinearLayout rows = generate(form);
        assertEquals(Arrays.asList("2024-02-01", "2024-03-01", "2024-04-01"), dueDates(rows));
        assertEquals(Arrays.asList("1", "2024-02-01", "333.33", "8.33", "341.66"), instalment(rows, 0));
        assertEquals(Arrays.asList("3", "2024-04-01", "333.34", "8.34", "341.68"), instalment(rows, 2));
        assertEquals("2024-04-01", text(form, R.id.edt_mat_dt));

        // Each case regenerates the same form, keeping the amount of 1000 and the rate of 10; only
        // the unit, frequency and tenure change.
        String[][] cases = {
                // unit, frequency, tenure, due dates (from Monday 2024-01-01)
                {"week", "Weekly", "4", "2024-01-08 2024-01-15 2024-01-22 2024-01-29"},
                {"week", "Daily", "1", "2024-01-02 2024-01-03 2024-01-04 2024-01-05 2024-01-06 2024-01-07 2024-01-08"},
                {"week", "All Working Days", "1", "2024-01-02 2024-01-03 2024-01-04 2024-01-05 2024-01-06 2024-01-08"},
                {"week", "Week Days", "1", "2024-01-02 2024-01-03 2024-01-04 2024-01-05 2024-01-08"},
                {"day", "Weekly", "3", "2024-01-04"},
        };
        for (String[] c : cases) {
            type(form, R.id.edt_unit, c[0]);
            type(form, R.id.edt_freq, c[1]);
            type(form, R.id.edt_name, c[2]);
            rows = generate(form);
            // Daily over one week lists all seven days. All Working Days drops Sunday 2024-01-07,
            // Week Days drops both Saturday and Sunday, and a 3-day tenure paid weekly gives a
            // single due date at its end.
            assertEquals(Arrays.asList(c[3].split(" ")), dueDates(rows));
            // The maturity date is the last due date, taken as the final ten characters of the
            // list.
            assertEquals(c[3].substring(c[3].length() - 10), text(form, R.id.edt_mat_dt));
            // In every case the principal adds back up to the 1000.00 lent, however many rows
            // there are.
            assertEquals(new BigDecimal("1000.00"), total(rows, R.id.txt_prin));
        }

        // A one-year tenure paid monthly gives twelve rows and one year's interest at 10, which is
        // 100.00, so 1100.00 in all.
        type(form, R.id.edt_unit, "year");
        type(form, R.id.edt_freq, "Monthly");
        type(form, R.id.edt_name, "1");
        rows = generate(form);
        assertEquals(12, rows.getChildCount());
        assertEquals(new BigDecimal("100.00"), total(rows, R.id.txt_int));
        assertEquals(new BigDecimal("1100.00"), total(rows, R.id.txt_unit));
    }

    @Test
    public void amountAndTenureOutsideTheProductAndUsedCodesAreRefused() {
        // LR1 is saved first so that its code is already taken.
        addLoan("LR1", false);
        open(home, "Loans").getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_4070_51_Loan_Creation form = loanForm(next(home));
        // Lowercase lr1 is still refused as an existing code at the end, so the test expects codes
        // to be compared without regard to case.
        fillLoan(form, "lr1", "999", "6", "2024-03-01");
        generate(form);
        // 999 and 100001 are refused while 100000 is accepted, so the amount limits are inclusive.
        // Likewise tenure 25 is refused and 24 gives 24 rows.
        pressDialogButton(waitForDialog("Enter amount between 1000 and 100000"), AlertDialog.BUTTON_NEGATIVE);
        type(form, R.id.edt_inv_no, "100001");
        generate(form);
        pressDialogButton(waitForDialog("Enter amount between 1000 and 100000"), AlertDialog.BUTTON_NEGATIVE);
        type(form, R.id.edt_inv_no, "100000");
        type(form, R.id.edt_name, "25");
        generate(form);
        pressDialogButton(waitForDialog("Enter tenure between 1 and 24"), AlertDialog.BUTTON_NEGATIVE);
        type(form, R.id.edt_name, "24");
        assertEquals(24, generate(form).getChildCount());
        // The code refusal comes at submit, after a valid schedule has been generated.
        form.findViewById(R.id.mBtnSubmit).performClick();
        waitForDialog("Code already exists");
    }
}
