/*
 * Drives the payment screens end to end as the admin user. Each test first sets up a project, an
 * approved party and approved invoices due on given dates, then opens the Payments list and
 * generates payments through the C_3005_51_Payment form. The first test takes one payment through
 * create, delete, re-create, edit, view and submit. The second sends a submitted payment through
 * rejection, resubmission and approval on the Payments Approval page. The third checks which
 * invoices a payment covers. After each action the test confirms the dialog it raises and then
 * reloads the list before it reads any rows.
 */
package com.cms.accounting;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import com.cms.R;
import com.cms.framework.C_9999_51_Home;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PaymentTest extends AccountingTestBase {

    @Test
    public void paymentsAreGeneratedListedEditedViewedDeletedAndSubmitted() throws Exception {
        project("PU");
        party("PUS", "SU", "Approved");
        C_9999_51_Home home = loginAdmin();
        approvedInvoices(home, "Project PU", "Party PUS", "PU/PUS", "2025-03-31");
        Fragment list = open(home, "Payments");
        assertTrue(list instanceof C_3005_62_Payment);

        // The form's Generate button is pressed before any payment source is picked, so the form
        // must raise the "Select payment from" prompt first.
        list.getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_3005_51_Payment form = startedForm(home, C_3005_51_Payment.class);
        pick(form, R.id.mSpinnerSupplierName, "Party PUS");
        form.findViewById(R.id.btnGenerate).performClick();
        ok("Select payment from");
        generate(form, "Project PU", "Party PUS", "");
        ok("Payment has been created successfully");
        // onResume is called by hand so the list reloads and shows the new payment before the row
        // is looked up.
        list.onResume();
        View row = row(list, "PU/PUS");
        // No payment date was typed, so the row shows the remark "Payment" and today's date as its
        // reported date.
        assertEquals("Payment", text(row, R.id.cRemark));
        assertEquals(today(), text(row, R.id.cReported_Date));

        row.findViewById(R.id.btndelete).performClick();
        pressDialogButton(waitForDialog("Are you sure to delete"), AlertDialog.BUTTON_POSITIVE);
        ok("Payment has been deleted successfully");
        reloadWithout(list, "PU/PUS");

        // A new payment is generated after the delete, so the edit, view and submit steps all work
        // on this one.
        generateFromList(home, list, C_3005_51_Payment.class, "Project PU", "Party PUS", "");
        C_3005_51_Payment edit = openFrom(row(list, "PU/PUS"), R.id.btnEdit, home, C_3005_51_Payment.class);
        Spinner projects = edit.findViewById(R.id.mSpinnerProjectName);
        // The pickers fill in after the form opens, so the test waits until the project picker
        // shows the saved project before it reads any field.
        idleUntil("the payment to load", () -> shows(projects, "Project PU"));
        // This due date comes from the approved invoice set up at the top of the test.
        assertEquals("2025-03-31", text(edit, R.id.edtDuedate));
        pick(edit, R.id.mSpinnerPaymentfrom, "Bank Current Account");
        type(edit, R.id.edtPymtdate, "2025-04-02");
        edit.findViewById(R.id.btnGenerate).performClick();
        ok("Payment has been updated successfully");
        list.onResume();
        // The row is matched by its new payment date, so a stale row that still shows today's date
        // does not satisfy the lookup.
        row = row(list, "PU/PUS", r -> "2025-04-02".equals(text(r, R.id.cReported_Date)));

        // The same form class opens in view mode, where the account picker is disabled and
        // Generate is hidden.
        C_3005_51_Payment view = openFrom(row, R.id.btnView, home, C_3005_51_Payment.class);
        Spinner accounts = view.findViewById(R.id.mSpinnerPaymentfrom);
        idleUntil("the payment to show", () -> "2025-04-02".equals(text(view, R.id.edtPymtdate))
                && shows(accounts, "Bank Current Account"));
        assertFalse(accounts.isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.btnGenerate).getVisibility());

        row.findViewById(R.id.btnSubmit).performClick();
        ok("Payment has been submitted successfully");
        list.onResume();
        // A submitted row is found once it is no longer drawn in black; the black predicate is how
        // these tests tell an open row from one sent on.
        row(list, "PU/PUS", r -> !black(r));
    }

    @Test
    public void submittedPaymentsAreRejectedAndApproved() throws Exception {
        project("PA");
        party("PAS", "SU", "Approved");
        C_9999_51_Home home = loginAdmin();
        approvedInvoices(home, "Project PA", "Party PAS", "PA/PAS", "2025-03-31");
        Fragment list = open(home, "Payments");
        generateFromList(home, list, C_3005_51_Payment.class, "Project PA", "Party PAS", "");
        row(list, "PA/PAS").findViewById(R.id.btnSubmit).performClick();
        ok("Payment has been submitted successfully");

        Fragment approvals = switchTo(home, list, "Payments Approval");
        assertTrue(approvals instanceof C_3005_63_Payment);
        // From the approval list, View opens the form with Approve showing, and the payment is
        // rejected from the form.
        C_3005_51_Payment form = openFrom(row(approvals, "PA/PAS"), R.id.btnView, home, C_3005_51_Payment.class);
        idleUntil("the payment to show", () -> "2025-03-31".equals(text(form, R.id.edtDuedate)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_approve).getVisibility());
        form.findViewById(R.id.btn_reject).performClick();
        ok("Payment has been rejected successfully");
        // A rejected payment leaves the approval list.
        reloadWithout(approvals, "PA/PAS");

        list = switchTo(home, approvals, "Payments");
        // Back on Payments, the rejected row shows in black again and can be submitted a second
        // time.
        row(list, "PA/PAS", AccountingTestBase::black).findViewById(R.id.btnSubmit).performClick();
        ok("Payment has been submitted successfully");

        approvals = switchTo(home, list, "Payments Approval");
        // On the approval list, the row's btnSubmit approves the payment directly, without opening
        // the form.
        row(approvals, "PA/PAS").findViewById(R.id.btnSubmit).performClick();
        ok("Payment has been approved successfully");
        reloadWithout(approvals, "PA/PAS");

        list = switchTo(home, approvals, "Payments");
        // An approved payment is no longer black, and its submit button is disabled.
        assertFalse(row(list, "PA/PAS", r -> !black(r)).findViewById(R.id.btnSubmit).isEnabled());
    }

    /** Only approved invoices of the project and supplier due by the date are paid, each once. */
    @Test
    public void paymentsSettleApprovedInvoicesDueByTheDateOnce() throws Exception {
        project("PR");
        party("PRS", "SU", "Approved");
        C_9999_51_Home home = loginAdmin();
        // There are two approved invoices, one due 2025-01-10 and one due 2025-03-10.
        approvedInvoices(home, "Project PR", "Party PRS", "PR/PRS", "2025-01-10", "2025-03-10");
        Fragment invoices = open(home, "Invoices");
        generateFromList(home, invoices, C_3006_51_Invoice_Generation.class, "Project PR", "Party PRS", "2025-01-05");

        Fragment list = switchTo(home, invoices, "Payments");
        // A payment dated 2025-02-01 covers only the invoice due 2025-01-10, so exactly one row
        // appears.
        generateFromList(home, list, C_3005_51_Payment.class, "Project PR", "Party PRS", "2025-02-01");
        row(list, "PR/PRS");
        assertEquals(1, rows(list, "PR/PRS"));
        // With "All" for project and party and no date, the run picks up the invoice due
        // 2025-03-10, and the count stops at two because the first invoice is not paid again.
        generateFromList(home, list, C_3005_51_Payment.class, "All", "All", "");
        idleUntil("the second payment", () -> rows(list, "PR/PRS") == 2);

        list.getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_3005_51_Payment form = startedForm(home, C_3005_51_Payment.class);
        // Both invoices are now paid, so generating again reports "Nothing to pay" and the form
        // stays open instead of finishing.
        generate(form, "Project PR", "Party PRS", "");
        ok("Nothing to pay");
        assertFalse(form.isFinishing());
    }
}
