/*
 * Drives the project screens as a logged-in admin: making, editing, submitting, viewing and
 * deleting projects, approving or rejecting them from the approval menu, and the status rules that
 * refuse a step from the wrong state. Records are seeded straight into the test server with
 * project(code, status). Lists are reloaded by calling onResume on the shown fragment, then
 * waiting for the expected row or status. The last check links approval to the document upload
 * screen, whose project picker is expected to offer approved projects and not rejected ones.
 */
package com.cms.projects;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cms.R;
import com.cms.documents.C_7000_51_Document_Upload;
import com.cms.framework.C_9999_51_Home;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProjectsTest extends ProjectsTestBase {

    /** The names a picker (spinner) offers, as its adapter shows them. */
    static String offers(Spinner spinner) {
        // Each name is closed by bars on both sides, e.g. "|A|B|". So contains("|BRIDGE-1|")
        // matches one whole entry, never a longer name that only starts the same way.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            View v = spinner.getAdapter().getView(i, null, spinner);
            names.append('|').append(((TextView) v.findViewById(R.id.text1)).getText());
        }
        return names.append('|').toString();
    }

    @Test
    public void projectIsAddedEditedSubmittedViewedAndAnOpenOneDeleted() throws Exception {
        C_9999_51_Home home = open("Projects");
        Fragment page = shownFragment(home);
        assertTrue(page instanceof C_4000_62_Projects);

        page.getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_4000_51_Projects form = startedScreen(home, C_4000_51_Projects.class);
        type(form, R.id.edt_code, "TOWER-A");
        type(form, R.id.edtStartdate, "2024-05-01");
        type(form, R.id.mEditRemark, "Main tower");
        form.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Project has been saved successfully");
        // Saving finishes the form, so the list has to be reloaded before the new row can appear.
        assertTrue(form.isFinishing());

        // onResume reloads the list the way returning to it would. A project that was saved but
        // not submitted then reads "NR" in its status column.
        page.onResume();
        RecyclerView list = shownList(home);
        View row = listRow(list, "TOWER-A");
        assertEquals("NR", text(row, R.id.cVendor_Nam));
        assertEquals("2024-05-01", text(row, R.id.cReported_Date));
        assertEquals("Main tower", text(row, R.id.cRemark));

        row.findViewById(R.id.btnEdit).performClick();
        C_4000_51_Projects edit = startedScreen(home, C_4000_51_Projects.class);
        EditText remark = edit.findViewById(R.id.mEditRemark);
        // The edit form fills its fields after it starts, so the test waits for the stored remark
        // before replacing it.
        idleUntil("the project to load", () -> "Main tower".equals(remark.getText().toString()));
        remark.setText("Main tower, phase 1");
        edit.findViewById(R.id.mBtnSubmit).performClick();
        confirmDialog("Project has been submited successfully");

        page.onResume();
        // The reload finishes after onResume returns, so the test waits for the status column to
        // read Submitted.
        idleUntil("the list to reload", () -> "Submitted".equals(text(listRow(list, "TOWER-A"), R.id.cVendor_Nam)));
        row = listRow(list, "TOWER-A");
        assertEquals("Main tower, phase 1", text(row, R.id.cRemark));

        row.findViewById(R.id.btnView).performClick();
        C_4000_51_Projects view = startedScreen(home, C_4000_51_Projects.class);
        EditText code = view.findViewById(R.id.edt_code);
        idleUntil("the project to show", () -> "TOWER-A".equals(code.getText().toString()));
        // View opens the same form with its fields disabled and Save gone.
        assertFalse(code.isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.mBtnSave).getVisibility());

        // A submitted project stays; an open one is deleted after Yes.
        row.findViewById(R.id.btndelete).performClick();
        // The expected text keeps the app's double space in "Are you  sure"; a single space would
        // not match.
        pressDialogButton(waitForDialog("Are you  sure to delete"), AlertDialog.BUTTON_POSITIVE);
        // TOWER-A has been submitted by now.
        confirmDialog("can't be deleted");
        // After seeding, the list is reloaded so the new row shows.
        project("TOWER-B", "NR");
        page.onResume();
        listRow(list, "TOWER-B").findViewById(R.id.btndelete).performClick();
        pressDialogButton(waitForDialog("Are you  sure to delete"), AlertDialog.BUTTON_POSITIVE);
        confirmDialog("Project has been deleted successfully");
        assertNull(rowShowing(list, "TOWER-B"));
    }

    @Test
    public void approvalApprovesFromTheListRejectsFromTheFormAndPickersOfferOnlyApproved() throws Exception {
        String bridge = project("BRIDGE-1", "Submitted");
        project("BRIDGE-2", "Submitted");
        C_9999_51_Home home = open("Projects Approval");
        Fragment page = shownFragment(home);
        assertTrue(page instanceof C_4000_63_Projects);
        RecyclerView list = shownList(home);

        // On the approval list, btnSubmit approves straight from the row.
        listRow(list, "BRIDGE-1").findViewById(R.id.btnSubmit).performClick();
        // The expected ref no is derived from the seeded id: characters 3 to 6, a slash, then the
        // rest read as a number, which drops leading zeros. For example, an id "PRJ24010009" gives
        // "2401/9".
        confirmDialog("Project has been approved successfully with Ref No:" + bridge.substring(3, 7) + "/"
                + Integer.parseInt(bridge.substring(7)));

        listRow(list, "BRIDGE-2").findViewById(R.id.btnView).performClick();
        C_4000_51_Projects form = startedScreen(home, C_4000_51_Projects.class);
        EditText code = form.findViewById(R.id.edt_code);
        idleUntil("the project to show", () -> "BRIDGE-2".equals(code.getText().toString()));
        // The title shows that the form was opened from the approval list in view mode.
        assertEquals("Project-Approval (View)", text(form.getWindow().getDecorView(), R.id.actionbartitle));
        // Reject is pressed on the form rather than the list, and it finishes the form.
        form.findViewById(R.id.btn_reject).performClick();
        confirmDialog("Project has been rejected successfully");
        assertTrue(form.isFinishing());

        page.onResume();
        // Both projects have left the approval list: BRIDGE-1 approved and BRIDGE-2 rejected.
        idleUntil("the approval list to reload", () -> rowShowing(list, "BRIDGE-2") == null);
        assertNull(rowShowing(list, "BRIDGE-1"));
        C_9999_51_Home mine = open("Projects");
        // The rejected project is back in the maker's list with status DR.
        assertEquals("DR", text(listRow(shownList(mine), "BRIDGE-2"), R.id.cVendor_Nam));

        C_9999_51_Home docs = open("Documents");
        shownFragment(docs).getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_7000_51_Document_Upload upload = startedScreen(docs, C_7000_51_Document_Upload.class);
        Spinner projects = upload.findViewById(R.id.mSpinnerProjectNumber);
        // The picker fills after the upload screen starts, so the test waits for more than one
        // entry before reading it.
        idleUntil("the project picker", () -> projects.getAdapter() != null && projects.getAdapter().getCount() > 1);
        assertTrue(offers(projects).contains("|BRIDGE-1|"));
        assertFalse(offers(projects).contains("|BRIDGE-2|"));
    }

    /** NR/ER/DR stay with the maker; Submitted waits for approval; each step only from its state. */
    @Test
    public void statusMovesOnlyAlongTheRecordsLife() throws Exception {
        // ROAD-1 is seeded as Submitted and ROAD-2 as DR, the status a rejected project shows.
        project("ROAD-1", "Submitted");
        project("ROAD-2", "DR");
        C_9999_51_Home home = open("Projects");
        Fragment page = shownFragment(home);
        RecyclerView list = shownList(home);

        // Submitting an already submitted record is refused, with a message naming its status.
        listRow(list, "ROAD-1").findViewById(R.id.btnSubmit).performClick();
        confirmDialog("The record is Submitted: it can't be submitted");
        listRow(list, "ROAD-1").findViewById(R.id.btnEdit).performClick();
        C_4000_51_Projects edit = startedScreen(home, C_4000_51_Projects.class);
        EditText code = edit.findViewById(R.id.edt_code);
        idleUntil("the project to load", () -> "ROAD-1".equals(code.getText().toString()));
        // The edit form still opens for a submitted record, but Save is refused.
        edit.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("A submitted record can't be edited");

        listRow(list, "ROAD-2").findViewById(R.id.btnEdit).performClick();
        C_4000_51_Projects rejected = startedScreen(home, C_4000_51_Projects.class);
        EditText rejectedCode = rejected.findViewById(R.id.edt_code);
        idleUntil("the project to load", () -> "ROAD-2".equals(rejectedCode.getText().toString()));
        // Saving a change to a DR project turns its status into ER, and from there it can be
        // submitted.
        type(rejected, R.id.mEditRemark, "Resurvey done");
        rejected.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Project has been updated successfully");
        page.onResume();
        idleUntil("the list to reload", () -> "ER".equals(text(listRow(list, "ROAD-2"), R.id.cVendor_Nam)));
        listRow(list, "ROAD-2").findViewById(R.id.btnSubmit).performClick();
        confirmDialog("Project has been submited successfully");

        // open logs in afresh, so the approval list comes from a new home screen. page and list
        // still belong to the first home.
        C_9999_51_Home approvals = open("Projects Approval");
        RecyclerView pending = shownList(approvals);
        listRow(pending, "ROAD-2").findViewById(R.id.btnSubmit).performClick();
        confirmDialog("Project has been approved successfully");
        // Reloading the first home's list shows ROAD-2 as Approved.
        page.onResume();
        idleUntil("the list to reload", () -> "Approved".equals(text(listRow(list, "ROAD-2"), R.id.cVendor_Nam)));
        // Once ROAD-2 is Approved, submitting is refused again, and the message names the new
        // status.
        listRow(list, "ROAD-2").findViewById(R.id.btnSubmit).performClick();
        confirmDialog("The record is Approved: it can't be submitted");
    }
}
