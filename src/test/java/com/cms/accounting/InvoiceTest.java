/*
 * Drives the invoice screens under Accounting through the app's own UI against the stub service.
 * Each test first seeds project and party records, then logs in as admin, opens Invoices from the
 * menu, and creates, edits, views, deletes, submits, rejects or approves invoices through forms
 * and list rows. A list row is found by its number column, which joins the project code and party
 * code: project IU with party IUS shows as "IU/IUS". A black number marks an invoice that can
 * still be submitted. After submission the number is no longer black, and after approval the
 * submit button is disabled.
 */
package com.cms.accounting;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import com.cms.R;
import com.cms.framework.C_9999_51_Home;

import org.json.JSONObject;
import org.junit.Test;

import stub.TestRecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class InvoiceTest extends AccountingTestBase {

    @Test
    public void invoicesAreGeneratedListedEditedViewedDeletedAndSubmitted() throws Exception {
        // Seeds an approved project IU and an approved party of type "SU" coded IUS. The form
        // offers them by name as "Project IU" and "Party IUS".
        project("IU");
        party("IUS", "SU", "Approved");
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Accounting", "Invoices");
        // Invoices opens the list fragment; the approval list is a different class, checked in the
        // next test.
        assertTrue(list instanceof C_3006_62_Invoice_Generation);
        generateFromList(home, list, C_3006_51_Invoice_Generation.class, "Project IU", "Party IUS", "2025-05-31");
        View row = row(list, "IU/IUS");
        // The remark column reads "Invoice". The vendor-name column holds the creation date,
        // today, and not the due date 2025-05-31.
        assertEquals("Invoice", text(row, R.id.cRemark));
        assertEquals(today(), text(row, R.id.cVendor_Nam));

        // Deleting first asks for confirmation; the positive button confirms, and then the result
        // dialog is closed.
        row.findViewById(R.id.btndelete).performClick();
        pressDialogButton(waitForDialog("Are you sure to delete"), AlertDialog.BUTTON_POSITIVE);
        ok("Invoice Generation has been deleted successfully");
        reloadWithout(list, "IU/IUS");

        // Once the first invoice is deleted, the same project, party and due date can be invoiced
        // again.
        generateFromList(home, list, C_3006_51_Invoice_Generation.class, "Project IU", "Party IUS", "2025-05-31");
        C_3006_51_Invoice_Generation edit = openFrom(row(list, "IU/IUS"), R.id.btnEdit, home,
                C_3006_51_Invoice_Generation.class);
        Spinner suppliers = edit.findViewById(R.id.mSpinnerSupplierName);
        // The spinners fill from replies that arrive later, so the edit waits until the saved
        // supplier is selected before changing anything.
        idleUntil("the invoice to load", () -> shows(suppliers, "Party IUS"));
        type(edit, R.id.edtPymtdate, "2025-05-02");
        edit.findViewById(R.id.btnGenerate).performClick();
        ok("Invoice Generation has been updated successfully");
        list.onResume();
        // The payment date typed in the form shows in the list's reported-date column; the wait
        // lasts until the reloaded row carries it.
        row = row(list, "IU/IUS", r -> "2025-05-02".equals(text(r, R.id.cReported_Date)));

        C_3006_51_Invoice_Generation view = openFrom(row, R.id.btnView, home, C_3006_51_Invoice_Generation.class);
        idleUntil("the invoice to show", () -> "2025-05-02".equals(text(view, R.id.edtPymtdate)));
        assertEquals("2025-05-31", text(view, R.id.edtDuedate));
        // In view mode the due date is shown but its field is disabled.
        assertFalse(view.findViewById(R.id.edtDuedate).isEnabled());

        row.findViewById(R.id.btnSubmit).performClick();
        ok("Invoice Generation has been submitted successfully");
        list.onResume();
        // After submission the row stays in the list, but its number is no longer black.
        row(list, "IU/IUS", r -> !black(r));
    }

    @Test
    public void submittedInvoicesAreRejectedAndApproved() throws Exception {
        project("IA");
        party("IAS", "SU", "Approved");
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Accounting", "Invoices");
        // An empty due date is accepted; the approval step later shows today's date as its due
        // date.
        generateFromList(home, list, C_3006_51_Invoice_Generation.class, "Project IA", "Party IAS", "");
        row(list, "IA/IAS").findViewById(R.id.btnSubmit).performClick();
        ok("Invoice Generation has been submitted successfully");

        Fragment approvals = switchTo(home, list, "Invoices Approval");
        assertTrue(approvals instanceof C_3006_63_Invoice_Generation);
        assertEquals(today(), text(row(approvals, "IA/IAS"), R.id.cReported_Date));
        // On the approval list the delete icon rejects the invoice, and the row then leaves that
        // list.
        row(approvals, "IA/IAS").findViewById(R.id.btndelete).performClick();
        ok("Invoice Generation has been rejected successfully");
        reloadWithout(approvals, "IA/IAS");

        list = switchTo(home, approvals, "Invoices");
        // A rejected invoice comes back to the Invoices list in black and can be submitted again.
        row(list, "IA/IAS", AccountingTestBase::black).findViewById(R.id.btnSubmit).performClick();
        ok("Invoice Generation has been submitted successfully");

        approvals = switchTo(home, list, "Invoices Approval");
        C_3006_51_Invoice_Generation form = openFrom(row(approvals, "IA/IAS"), R.id.btnView, home,
                C_3006_51_Invoice_Generation.class);
        idleUntil("the invoice to show", () -> today().equals(text(form, R.id.edtDuedate)));
        // Approval here is pressed on the form opened with the view icon, not on the row.
        form.findViewById(R.id.btn_approve).performClick();
        ok("Invoice Generation has been approved successfully");
        reloadWithout(approvals, "IA/IAS");

        list = switchTo(home, approvals, "Invoices");
        // Once approved, the row is not black and its submit button is disabled.
        assertFalse(row(list, "IA/IAS", r -> !black(r)).findViewById(R.id.btnSubmit).isEnabled());
    }

    /**
     * The form offers approved projects and suppliers only; an invoice is made for each of them
     * once per due date and keeps what it was made for.
     */
    @Test
    public void invoicesAreMadeOnceForEachApprovedProjectAndSupplier() throws Exception {
        // Seeds two approved projects and one with status "Submitted", then four parties: two
        // approved of type "SU", one approved of type "CL", and one of type "SU" with status "NR".
        project("IR");
        project("IX");
        TestRecords.put(server, "ABC", "projects", "prj_id", "PRJ", new JSONObject()
                .put("prj_code", "IN").put("prj_name", "Project IN").put("prj_status", "Submitted"));
        party("IRS1", "SU", "Approved");
        party("IRS2", "SU", "Approved");
        party("IRC", "CL", "Approved");
        party("IRN", "SU", "NR");
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Accounting", "Invoices");
        list.getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_3006_51_Invoice_Generation form = startedForm(home, C_3006_51_Invoice_Generation.class);
        // Choosing "All" creates one invoice for each offered supplier on Project IR only. That
        // gives rows IR/IRS1 and IR/IRS2, and none for project IX.
        generate(form, "Project IR", "All", "2025-06-30");
        ok("created successfully");
        Spinner projects = form.findViewById(R.id.mSpinnerProjectName);
        Spinner suppliers = form.findViewById(R.id.mSpinnerSupplierName);
        // Only approved projects and approved parties of type "SU" are offered, so these three
        // names have no entry.
        assertEquals(-1, entry(projects, "Project IN"));
        assertEquals(-1, entry(suppliers, "Party IRC"));
        assertEquals(-1, entry(suppliers, "Party IRN"));

        list.onResume();
        row(list, "IR/IRS1");
        row(list, "IR/IRS2");
        assertNull(findRow(list, "IR/IRC"));
        assertNull(findRow(list, "IR/IRN"));
        assertNull(findRow(list, "IX/IRS1"));

        list.getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_3006_51_Invoice_Generation again = startedForm(home, C_3006_51_Invoice_Generation.class);
        // The same project, supplier and due date a second time find nothing left to invoice.
        generate(again, "Project IR", "Party IRS1", "2025-06-30");
        ok("Nothing to invoice");

        C_3006_51_Invoice_Generation edit = openFrom(row(list, "IR/IRS1"), R.id.btnEdit, home,
                C_3006_51_Invoice_Generation.class);
        Spinner chosen = edit.findViewById(R.id.mSpinnerSupplierName);
        idleUntil("the invoice to load", () -> shows(chosen, "Party IRS1"));
        // Moving an existing invoice to another supplier is refused with the message below.
        pick(edit, R.id.mSpinnerSupplierName, "Party IRS2");
        edit.findViewById(R.id.btnGenerate).performClick();
        ok("An entry keeps the project, supplier and due date it was made for");
    }

    /** A supplier whose change waits for approval is still offered and invoiced, under its approved name and code. */
    @Test
    public void aSupplierBeingReapprovedIsInvoicedUnderItsApprovedValues() throws Exception {
        project("IE");
        String supplier = party("IES", "SU", "Approved");
        // Sends a change of the party's code and name to the service as admin. The test expects
        // the party still to be offered as "Party IES" and its invoice row to stay under "IE/IES".
        TestRecords.call(server, "ABC", "admin", "212004", new JSONObject().put("par_id", supplier)
                .put("par_type", "SU").put("par_code", "IES2").put("par_dname", "Renamed IES"));
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Accounting", "Invoices");
        generateFromList(home, list, C_3006_51_Invoice_Generation.class, "Project IE", "Party IES", "2025-07-31");
        row(list, "IE/IES");
    }
}
