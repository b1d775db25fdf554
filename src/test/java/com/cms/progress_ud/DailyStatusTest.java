/*
 * Exercises the daily status screens under Robolectric: the "Daily Status" list, the status
 * tracking form in edit, view and approval modes, the dialog for each item with its two attachment
 * slots, and the "Daily Status Approval" list. Most tests create a project, log in as admin and
 * save a batch through saveBatch. They use the returned reference to find the row, then drive list
 * buttons, form buttons and dialogs, and reload lists to check the outcome. Row colour shows the
 * state the tests expect: a black row is still open with its maker, submitting or approving makes
 * it non-black, and rejecting makes it black again. Attachments are checked by the tint on their
 * slot and by the view intent the form starts.
 */
package com.cms.progress_ud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.cms.R;
import com.cms.framework.C_9999_51_Home;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DailyStatusTest extends DailyStatusTestBase {

    /**
     * Goes up to the window's root view so the action bar title is found, not only views inside
     * the content area.
     */
    static String title(android.app.Activity a) {
        return text(a.findViewById(android.R.id.content).getRootView(), R.id.actionbartitle);
    }

    /**
     * A colour filter on a slot's image is the tests' sign that the slot holds a file. The slot
     * with a file is tinted and the empty slot is not.
     */
    static boolean tinted(Dialog item, int slot) {
        return ((ImageView) item.findViewById(slot)).getColorFilter() != null;
    }

    @Test
    public void newBatchIsSavedWithItsItemsAndAttachmentAndViewedReadOnly() throws Exception {
        project("Riverside Towers");
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Daily Status");
        // The second item sets every optional field so the view checks below can read each back.
        // The first sets only group, name and quantity.
        String ref = saveBatch(home, list, "Riverside Towers", "2024-03-05", "Morning shift",
                new Item("Electrical", "Wiring", "3"),
                new Item("Civil", "Excavation", "12.5").block("Block A/Ground").estimated().measured()
                        .remark("north pit").file(file("pit.jpg", "jpeg bytes")));
        View row = row(list, ref);
        assertEquals("Riverside Towers", text(row, R.id.cProject_NO));
        // The maker column shows the logged-in user.
        assertEquals("admin", text(row, R.id.cVendor_Nam));
        assertEquals("2024-03-05", text(row, R.id.cReported_Date));
        assertEquals("Morning shift", text(row, R.id.cRemark));
        assertTrue(black(row));

        // View mode keeps the save button's space (INVISIBLE) but removes approve entirely (GONE).
        C_2500_98_Status_Tracking_View form = openFrom(row, R.id.btnView, home);
        assertEquals("Daily Status (View)", title(form));
        assertEquals(ref, ((EditText) form.findViewById(R.id.txt_ref_no)).getText().toString());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.mBtnSave).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.btn_approve).getVisibility());
        // Names are expected in alphabetical order, not the order entered, and itemDialog indexes
        // follow it. Index 0 is Excavation, the item entered second, with quantity 12.5.
        assertEquals("Excavation,Wiring", itemNames(form));
        Dialog item = itemDialog(form, 0);
        assertEquals("12.5", ((EditText) item.findViewById(R.id.edtlabour)).getText().toString());
        // The Item gave no unit, so the unit shown must come from the chosen work item.
        assertEquals("cum", ((EditText) item.findViewById(R.id.edtUnit)).getText().toString());
        assertEquals("north pit", ((EditText) item.findViewById(R.id.edtremark)).getText().toString());
        assertTrue(((CheckBox) item.findViewById(R.id.mChkEstimationFlag)).isChecked());
        assertTrue(((RadioButton) item.findViewById(R.id.rad_btn_measure)).isChecked());
        assertEquals("Block A/Ground", text(((Spinner) item.findViewById(R.id.spi_block)).getSelectedView(), R.id.text1));
        assertTrue(tinted(item, R.id.mImgAttachment));
        assertFalse(tinted(item, R.id.mImgAttachment1));
        // In view mode the item dialog is read-only and has no button to store changes.
        assertFalse(item.findViewById(R.id.edtlabour).isEnabled());
        assertEquals(View.GONE, item.findViewById(R.id.btnAdd).getVisibility());
    }

    @Test
    public void editedBatchShowsTheChangeAndKeepsItsAttachment() throws Exception {
        project("Hillside Villas");
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Daily Status");
        String ref = saveBatch(home, list, "Hillside Villas", null, "first draft",
                new Item("Finishing", "Plastering", "40").file(file("wall.pdf", "%PDF-1.4 wall")));

        C_2500_98_Status_Tracking_View form = openFrom(row(list, ref), R.id.btnEdit, home);
        assertEquals("Daily Status (Edit)", title(form));
        Dialog item = itemDialog(form, 0);
        assertTrue(tinted(item, R.id.mImgAttachment));
        ((EditText) item.findViewById(R.id.edtlabour)).setText("45");
        item.findViewById(R.id.btnAdd).performClick();
        addItem(form, new Item("Finishing", "Painting", "10"));
        type(form, R.id.mEditRemark, "checked");
        form.findViewById(R.id.mBtnSave).performClick();
        // The update message carries the same reference, so editing keeps the batch's reference.
        ok("Daily status has been updated successfully with Ref No:" + ref);
        assertTrue(form.isFinishing());

        reload(list);
        // The condition keeps the lookup from matching until the reloaded row shows the edited
        // remark.
        View row = row(list, ref, r -> "checked".equals(text(r, R.id.cRemark)));
        assertTrue(black(row));
        C_2500_98_Status_Tracking_View view = openFrom(row, R.id.btnView, home);
        assertEquals("Painting,Plastering", itemNames(view));
        // Painting sorts first, so index 1 is Plastering. Its 45 and its tint show that the edit
        // kept both the new quantity and the stored attachment.
        Dialog plaster = itemDialog(view, 1);
        assertEquals("45", ((EditText) plaster.findViewById(R.id.edtlabour)).getText().toString());
        assertTrue(tinted(plaster, R.id.mImgAttachment));
    }

    @Test
    public void batchIsSubmittedFromTheFormAndAnotherDeletedFromTheList() throws Exception {
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Daily Status");
        // Checked before any project exists, and the project is created only afterwards for the
        // rest of the test.
        emptyProjectListShowsNoError(list);
        project("Lakeview Plaza");
        list.getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_2500_98_Status_Tracking_View form = loaded(started(home, C_2500_98_Status_Tracking_View.class));
        fillBatch(form, "Lakeview Plaza", null, "to submit", new Item("Civil", "PCC", "8")
                .file(file("pcc.png", "png bytes")));
        form.findViewById(R.id.mBtnSubmit).performClick();
        AlertDialog done = waitForDialog("Daily status has been submitted successfully with Ref No:");
        // Greedy matching removes everything up to and including the last "Ref No:", and (?s) lets
        // it cross line breaks. A message ending "with Ref No:B7" leaves "B7".
        String submitted = String.valueOf(shadowOf(done).getMessage()).replaceAll("(?s).*Ref No:", "");
        pressDialogButton(done, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(form.isFinishing());
        reload(list);
        // A submitted batch is expected to no longer be drawn in black.
        row(list, submitted, r -> !black(r));

        String ref = saveBatch(home, list, "Lakeview Plaza", null, "to delete", new Item("Civil", "PCC", "2"));
        row(list, ref).findViewById(R.id.btndelete).performClick();
        // The delete confirmation names the batch by reference on its second line.
        pressDialogButton(waitForDialog("sure to delete the record\nBatch Id : " + ref), AlertDialog.BUTTON_POSITIVE);
        ok("Daily status has been deleted successfully with Ref No:" + ref);
        reloadWithout(list, ref);
    }

    @Test
    public void approvalListApprovesOneBatchAndRejectsAnotherBackToItsMaker() throws Exception {
        project("Harbour Point");
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Daily Status");
        String approved = saveBatch(home, list, "Harbour Point", null, "good", new Item("Electrical", "Wiring", "5"));
        String rejected = saveBatch(home, list, "Harbour Point", null, "redo", new Item("Electrical", "Wiring", "6"));
        // Both batches are submitted from their list rows so both reach the approval list.
        for (String ref : new String[]{approved, rejected}) {
            row(list, ref).findViewById(R.id.btnSubmit).performClick();
            ok("Daily status has been submitted successfully with Ref No:" + ref);
        }

        Fragment approvals = switchTo(home, list, "Daily Status Approval");
        // The rows show at once; a project's name takes the place of its id once the projects arrive.
        row(approvals, approved, r -> "Harbour Point".equals(text(r, R.id.cProject_NO)));
        // Approve acts at once, while reject, on the row's delete button, needs confirmation
        // first.
        row(approvals, approved).findViewById(R.id.btnSubmit).performClick();
        ok("Daily Status has been approved successfully with Ref No:" + approved);
        row(approvals, rejected).findViewById(R.id.btndelete).performClick();
        pressDialogButton(waitForDialog("Are you sure to reject the record"), AlertDialog.BUTTON_POSITIVE);
        ok("Daily Status has been rejected successfully with Ref No:" + rejected);
        // Both batches must leave the approval list once they are decided.
        reloadWithout(approvals, rejected);
        reloadWithout(approvals, approved);

        list = switchTo(home, approvals, "Daily Status");
        // The approved batch is no longer black. The rejected one is black again, back with its
        // maker as an open batch.
        row(list, approved, r -> !black(r));
        assertTrue(black(row(list, rejected)));
    }

    @Test
    public void approvalFormShowsTheBatchAndApprovesIt() throws Exception {
        project("Cedar Court");
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Daily Status");
        String ref = saveBatch(home, list, "Cedar Court", null, "approve me", new Item("Civil", "Shuttering", "30"));
        row(list, ref).findViewById(R.id.btnSubmit).performClick();
        ok("submitted successfully with Ref No:" + ref);

        Fragment approvals = switchTo(home, list, "Daily Status Approval");
        // Approval view shows a reject button, hides save, and keeps item fields read-only.
        C_2500_98_Status_Tracking_View form = openFrom(row(approvals, ref), R.id.btnView, home);
        assertEquals("Daily Status-Approval (View)", title(form));
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_reject).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.mBtnSave).getVisibility());
        assertEquals("Shuttering", itemNames(form));
        assertFalse(itemDialog(form, 0).findViewById(R.id.edtlabour).isEnabled());
        form.findViewById(R.id.btn_approve).performClick();
        ok("Daily status has been approved successfully with Ref No:" + ref);
        assertTrue(form.isFinishing());
        reloadWithout(approvals, ref);
    }

    @Test
    public void onlyAnOpenBatchCanBeEditedSubmittedOrDeletedAndARefusedSaveKeepsTheForm() throws Exception {
        project("Maple Heights");
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Daily Status");
        String ref = saveBatch(home, list, "Maple Heights", null, "moves", new Item("Civil", "PCC", "4"),
                new Item("Civil", "Backfilling", "9"));
        // The edit form is opened while the batch is still open, then the batch is submitted from
        // the list behind it, so the form holds outdated state.
        C_2500_98_Status_Tracking_View form = openFrom(row(list, ref), R.id.btnEdit, home);
        row(list, ref).findViewById(R.id.btnSubmit).performClick();
        ok("submitted successfully with Ref No:" + ref);
        // Reloading lets the row reflect the submitted state before a second submit is tried.
        reload(list);
        row(list, ref).findViewById(R.id.btnSubmit).performClick();
        ok("The record is Submitted: it can't be submitted");
        row(list, ref).findViewById(R.id.btndelete).performClick();
        pressDialogButton(waitForDialog("Are you  sure to delete"), AlertDialog.BUTTON_POSITIVE);
        ok("A submitted record can't be deleted");
        // A refused delete must leave the row in place.
        assertNotNull(row(list, ref));

        // The outdated form's save is refused by the batch's current state. The form stays open
        // and still accepts items, with Excavation placed in alphabetical order.
        form.findViewById(R.id.mBtnSave).performClick();
        ok("A submitted record can't be edited");
        assertFalse(form.isFinishing());
        addItem(form, new Item("Civil", "Excavation", "1"));
        assertEquals("Backfilling,Excavation,PCC", itemNames(form));
    }

    @Test
    public void aJustChosenAttachmentOpensFromTheDevice() throws Exception {
        project("Oak Residency");
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Daily Status");
        list.getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_2500_98_Status_Tracking_View form = loaded(started(home, C_2500_98_Status_Tracking_View.class));
        pick(form.findViewById(R.id.mSpinnerProjectNumber), "Oak Residency");
        Dialog item = itemDialog(form, -1);
        File photo = file("slab.jpg", "slab photo");
        // The file is attached to the second slot of an item not yet saved.
        attach(form, item, R.id.mImgAttachment1, photo);
        assertTrue(tinted(item, R.id.mImgAttachment1));
        // Viewing a file just chosen opens it from its local path as a file URI.
        attachmentMenu(item, R.id.mImgAttachment1, "View");
        Intent viewer = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("file://" + photo.getPath(), viewer.getData().toString());
    }

    @Test
    public void aStoredSpreadsheetAttachmentOpensInAViewerOfItsType() throws Exception {
        project("Elm Gardens");
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Daily Status");
        String ref = saveBatch(home, list, "Elm Gardens", null, "quantities",
                new Item("Civil", "Excavation", "8").file(file("levels.xlsx", "level sheet")));
        C_2500_98_Status_Tracking_View form = openFrom(row(list, ref), R.id.btnView, home);
        // The stored file is opened by clicking its slot. The viewer starts later, so the test
        // idles until an activity has been started.
        itemDialog(form, 0).findViewById(R.id.mImgAttachment).performClick();
        idleUntil("the viewer", () -> shadowOf(form).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The intent type must be the standard spreadsheet type for an .xlsx file name.
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", viewer.getType());
        // The intent points at a local file whose bytes match the content uploaded with the batch.
        assertEquals("level sheet", new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath())));
    }
}
