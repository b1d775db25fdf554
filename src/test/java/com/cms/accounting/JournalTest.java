/*
 * Drives the Journals screens under Accounting through the app's UI against the stub service.
 * Journals are added from the list's add button, then edited, viewed, deleted, submitted, rejected
 * and approved, and one test checks the form's required number and date validity. Rows are found
 * by the journal number typed into the form, such as "JU-1". addJournal is the shared step: it
 * fills the form with fixed dates and source, saves or submits, checks that the form closed, and
 * reloads the list so the new row can be waited for.
 */
package com.cms.accounting;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cms.R;
import com.cms.framework.C_9999_51_Home;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JournalTest extends AccountingTestBase {

    /** Fills the journal form that the list's add button opens, and saves or submits it. */
    static void addJournal(C_9999_51_Home home, Fragment list, String no, boolean submit) {
        list.getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_3003_51_Journal form = startedForm(home, C_3003_51_Journal.class);
        type(form, R.id.edt_jrnl_no, no);
        // The dates and the source are fixed, so the rows can be checked against 2025-01-05,
        // 2025-01-06 and "Purchase".
        type(form, R.id.edtBookdate, "2025-01-05");
        type(form, R.id.edtAccdate, "2025-01-06");
        type(form, R.id.edt_jrnl_src, "Purchase");
        form.findViewById(submit ? R.id.mBtnSubmit : R.id.mBtnSave).performClick();
        ok(submit ? "Journal has been submitted successfully" : "Journal has been saved successfully");
        // A successful save or submit closes the form.
        assertTrue(form.isFinishing());
        // Reloads the list as it would on return, so row() can find the new entry.
        list.onResume();
    }

    @Test
    public void journalsAreAddedListedEditedViewedDeletedAndSubmitted() {
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Accounting", "Journals");
        assertTrue(list instanceof C_3003_62_Journal);
        addJournal(home, list, "JU-1", false);
        View row = row(list, "JU-1");
        // The reference column holds four digits, a slash and a number; "0001/7" would match.
        assertTrue(text(row, R.id.cBatchID).matches("\\d{4}/\\d+"));
        // The book date fills the vendor-name column, the accounting date the reported-date
        // column, and the source the remark column.
        assertEquals("2025-01-05", text(row, R.id.cVendor_Nam));
        assertEquals("2025-01-06", text(row, R.id.cReported_Date));
        assertEquals("Purchase", text(row, R.id.cRemark));
        // A black number marks a journal that has not been submitted yet.
        assertTrue(black(row));

        C_3003_51_Journal edit = openFrom(row, R.id.btnEdit, home, C_3003_51_Journal.class);
        // The form loads the saved journal later, so the edit waits for the source field before
        // overwriting it.
        idleUntil("the journal to load", () -> "Purchase".equals(text(edit, R.id.edt_jrnl_src)));
        type(edit, R.id.edt_jrnl_src, "Sales");
        edit.findViewById(R.id.mBtnSave).performClick();
        ok("Journal has been updated successfully");
        list.onResume();
        row = row(list, "JU-1", r -> "Sales".equals(text(r, R.id.cRemark)));

        C_3003_51_Journal view = openFrom(row, R.id.btnView, home, C_3003_51_Journal.class);
        idleUntil("the journal to show", () -> "Sales".equals(text(view, R.id.edt_jrnl_src)));
        assertEquals("JU-1", text(view, R.id.edt_jrnl_no));
        // In view mode the journal number can't be edited and Save is hidden.
        assertFalse(view.findViewById(R.id.edt_jrnl_no).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.mBtnSave).getVisibility());

        // The reference is read before submitting because the confirmation message repeats it
        // after "Ref No:".
        String ref = text(row, R.id.cBatchID);
        row.findViewById(R.id.btnSubmit).performClick();
        ok("Journal has been submitted successfully with Ref No:" + ref);
        list.onResume();
        row(list, "JU-1", r -> !black(r));

        addJournal(home, list, "JU-2", false);
        row(list, "JU-2").findViewById(R.id.btndelete).performClick();
        pressDialogButton(waitForDialog("Are you sure to delete"), AlertDialog.BUTTON_POSITIVE);
        ok("Journal has been deleted successfully");
        reloadWithout(list, "JU-2");
    }

    @Test
    public void submittedJournalsAreRejectedAndApproved() {
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Accounting", "Journals");
        // Submitted straight from the form, so the journal appears on Journals Approval without a
        // separate submit on the row.
        addJournal(home, list, "JA-1", true);
        Fragment approvals = switchTo(home, list, "Journals Approval");
        assertTrue(approvals instanceof C_3003_63_Journal);
        View row = row(approvals, "JA-1");
        assertEquals("Purchase", text(row, R.id.cRemark));
        // On the approval list the delete icon rejects the journal, and the row leaves that list.
        row.findViewById(R.id.btndelete).performClick();
        ok("Journal has been rejected successfully");
        reloadWithout(approvals, "JA-1");

        list = switchTo(home, approvals, "Journals");
        // A rejected journal returns to the Journals list in black and can be submitted again.
        row(list, "JA-1", AccountingTestBase::black).findViewById(R.id.btnSubmit).performClick();
        ok("Journal has been submitted successfully");

        approvals = switchTo(home, list, "Journals Approval");
        C_3003_51_Journal form = openFrom(row(approvals, "JA-1"), R.id.btnView, home, C_3003_51_Journal.class);
        idleUntil("the journal to show", () -> "JA-1".equals(text(form, R.id.edt_jrnl_no)));
        // Opened from the approval list, the view form offers Reject as well as Approve.
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_reject).getVisibility());
        form.findViewById(R.id.btn_approve).performClick();
        ok("Journal has been approved successfully");
        reloadWithout(approvals, "JA-1");

        list = switchTo(home, approvals, "Journals");
        // Once approved, the row is not black and its submit button is disabled.
        assertFalse(row(list, "JA-1", r -> !black(r)).findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void aJournalNeedsItsNumberAndRealDates() {
        // The returned Home is not used; the form below is built directly with an "option" extra
        // of "add".
        loginAdmin();
        C_3003_51_Journal form = Robolectric.buildActivity(C_3003_51_Journal.class,
                new Intent().putExtra("option", "add")).setup().get();
        // With every field empty, saving is refused.
        form.findViewById(R.id.mBtnSave).performClick();
        ok("Please provide complete data");
        type(form, R.id.edt_jrnl_no, "JR-1");
        // 2025-02-30 is not a calendar date, so saving stops with its own message and the form
        // stays open.
        type(form, R.id.edtAccdate, "2025-02-30");
        form.findViewById(R.id.mBtnSave).performClick();
        ok("Invalid date 2025-02-30");
        assertFalse(form.isFinishing());
    }
}
