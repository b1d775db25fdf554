/*
 * Drives the branch and profile administration screens end to end from a logged-in admin home
 * screen, the way a user taps through them. Each test opens a list through the menu, fills the add
 * or edit form, clicks save, submit, approve or delete, and answers the dialog that follows. The
 * helpers chain these steps, so a click on a list row or an add button is followed by picking up
 * the screen that the click started. Codes are built from the shared counter so that records made
 * in the same run don't collide. Several tests rely on the list behind a form still being the
 * shown fragment after a save.
 */
package com.cms.user_admin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cms.AppTestBase;
import com.cms.R;
import com.cms.framework.C_9999_51_Home;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The company's branches and profiles (with their modules). */
public class BranchProfileTest extends AppTestBase {

    /**
     * Shared by every code this class makes, branches and profiles alike; it is incremented before
     * use, so a profile made after one branch in the same run gets PF2 rather than PF1.
     */
    private static int made;

    /** Waits until the screen's request is answered (its progress dialog is gone). */
    private static void loaded() {
        idleUntil("the reply", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A null latest dialog fails the instanceof test, so the wait also ends at once when
            // no dialog has been shown; only a progress dialog still on screen keeps it waiting.
            return !(d instanceof ProgressDialog && d.isShowing());
        });
    }

    /**
     * Reads a view's text from the whole window of the given screen rather than from a fragment.
     */
    private static String field(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Clicks the given button inside the list row that shows the text, then returns the screen of
     * type form that the click started from home.
     */
    private static <T extends Activity> T openRow(C_9999_51_Home home, RecyclerView list, String text, int button, Class<T> form) {
        listRow(list, text).findViewById(button).performClick();
        return startedScreen(home, form);
    }

    /** The form the add button of the shown list opens. */
    private static <T extends Activity> T addForm(C_9999_51_Home home, Class<T> form) {
        // Every list screen here uses the same add button id, so one helper serves branches and
        // profiles; it reads the fragment shown at the time, which must be the wanted list.
        shownFragment(home).getView().findViewById(R.id.mBtnAddLabour).performClick();
        return startedScreen(home, form);
    }

    private static C_2030_51_Branch_Management newBranchForm(C_9999_51_Home home) {
        openMenu(home, "Administration", "Branches");
        return addForm(home, C_2030_51_Branch_Management.class);
    }

    /** Adds a branch through Branches and its form, saved or submitted; returns its code. */
    private static String addBranch(C_9999_51_Home home, boolean submit) {
        C_2030_51_Branch_Management form = newBranchForm(home);
        // Example: with made at 2, this yields BR3 and leaves made at 3.
        String code = "BR" + (++made);
        type(form, R.id.edt_code, code);
        type(form, R.id.edt_name, "North Yard");
        type(form, R.id.edt_city, "Pune");
        form.findViewById(submit ? R.id.mBtnSubmit : R.id.mBtnSave).performClick();
        // The expected dialog text follows the chosen button, e.g. submit true expects "Branch has
        // been submited successfully".
        confirmDialog("Branch has been " + (submit ? "submited" : "saved") + " successfully");
        return code;
    }

    private static CheckBox module(Activity form, String code) {
        ViewGroup modules = form.findViewById(R.id.details);
        // The module rows are filled after the form opens, so this waits for at least one before
        // searching; searching at once could find nothing and throw below.
        idleUntil("the modules", () -> modules.getChildCount() > 0);
        for (int i = 0; i < modules.getChildCount(); i++) {
            // Rows are matched on their code label, and the row's check box is returned so the
            // caller can click or inspect it.
            if (code.equals(text(modules.getChildAt(i), R.id.txt_code))) {
                return modules.getChildAt(i).findViewById(R.id.txtNoOfLabour);
            }
        }
        // Ends the test with the missing module code in the message instead of returning null.
        throw new AssertionError("No module " + code);
    }

    private static C_2040_51_Profile_Management newProfileForm(C_9999_51_Home home) {
        openMenu(home, "Administration", "Profiles");
        return addForm(home, C_2040_51_Profile_Management.class);
    }

    @Test
    public void branchesAreListedAddedEditedViewedAndDeleted() {
        C_9999_51_Home home = loginAdmin();
        C_2030_51_Branch_Management form = newBranchForm(home);
        // A new branch form starts with today's date as from-date, formatted yyyy-MM-dd, and
        // 2999-12-31 as to-date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), field(form, R.id.edtFromdate));
        assertEquals("2999-12-31", field(form, R.id.edtTodate));
        String code = "BR" + (++made);
        type(form, R.id.edt_code, code);
        type(form, R.id.edt_name, "North Yard");
        // The changed to-date is read back in view mode further down, which shows that it was
        // stored.
        type(form, R.id.edtTodate, "2030-12-31");
        form.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Branch has been saved successfully");

        RecyclerView branches = backAndOpen(home, "Branches");
        // After a first save the list's status column reads "NR"; after the update below it reads
        // "ER".
        assertEquals("NR", text(listRow(branches, code), R.id.cVendor_Nam));
        C_2030_51_Branch_Management edit = openRow(home, branches, code, R.id.btnEdit, C_2030_51_Branch_Management.class);
        // The edit screen fills in the record after it opens; typing before the stored name shows
        // up would work on an unfilled form.
        idleUntil("the branch", () -> "North Yard".equals(field(edit, R.id.edt_name)));
        type(edit, R.id.edt_name, "North Depot");
        edit.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Branch has been updated successfully");

        branches = backAndOpen(home, "Branches");
        assertEquals("ER", text(listRow(branches, code), R.id.cVendor_Nam));
        C_2030_51_Branch_Management view = openRow(home, branches, code, R.id.btnView, C_2030_51_Branch_Management.class);
        idleUntil("the branch", () -> "North Depot".equals(field(view, R.id.edt_name)));
        assertEquals("2030-12-31", field(view, R.id.edtTodate));
        // In view mode the fields are shown but disabled.
        assertFalse(view.findViewById(R.id.edt_name).isEnabled());

        // Delete is clicked on the row of the list reopened before the view, and needs two
        // dialogs: the question, then the result.
        listRow(branches, code).findViewById(R.id.btndelete).performClick();
        confirmDialog("Are you  sure to delete the record");
        confirmDialog("Branch has been deleted successfully");
        branches = backAndOpen(home, "Branches");
        // Without this wait the row could be missing only because the list reply hasn't come yet,
        // and the assertNull would pass for the wrong reason.
        loaded();
        assertNull(rowShowing(branches, code));
    }

    @Test
    public void submittedBranchIsApprovedInTheApprovalFormAndStays() {
        C_9999_51_Home home = loginAdmin();
        String code = addBranch(home, false);
        // The branch was only saved, so it is submitted from its list row here.
        listRow(backAndOpen(home, "Branches"), code).findViewById(R.id.btnSubmit).performClick();
        confirmDialog("Branch has been submited successfully");

        RecyclerView approvals = backAndOpen(home, "Branches Approval");
        C_2030_51_Branch_Management form = openRow(home, approvals, code, R.id.btnView, C_2030_51_Branch_Management.class);
        idleUntil("the branch", () -> code.equals(field(form, R.id.edt_code)));
        // Opened from the approval list, the form's title marks it as the approval view and offers
        // the approve button.
        assertEquals("Branch-Approval (View)", field(form, R.id.actionbartitle));
        form.findViewById(R.id.btn_approve).performClick();
        confirmDialog("Branch has been approved successfully");

        View row = listRow(backAndOpen(home, "Branches"), code);
        assertEquals("Approved", text(row, R.id.cVendor_Nam));
        // Once approved, the row's submit button is disabled and deletion is refused with "can't
        // be deleted".
        assertFalse(row.findViewById(R.id.btnSubmit).isEnabled());
        row.findViewById(R.id.btndelete).performClick();
        confirmDialog("Are you  sure to delete the record");
        confirmDialog("can't be deleted");
    }

    @Test
    public void rejectedBranchGoesBackToItsMakerWhoEditsAndResubmitsIt() {
        C_9999_51_Home home = loginAdmin();
        // Made by submitting straight from the form, so its edit screen opens but saving is
        // refused.
        String code = addBranch(home, true);
        RecyclerView branches = backAndOpen(home, "Branches");
        C_2030_51_Branch_Management locked = openRow(home, branches, code, R.id.btnEdit, C_2030_51_Branch_Management.class);
        idleUntil("the branch", () -> code.equals(field(locked, R.id.edt_code)));
        locked.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("A submitted record can't be edited");

        // In the approval list the row's delete button rejects the branch rather than deleting it.
        listRow(backAndOpen(home, "Branches Approval"), code).findViewById(R.id.btndelete).performClick();
        confirmDialog("Branch has been rejected successfully");
        branches = backAndOpen(home, "Branches");
        // A rejected branch shows "DR" and can be edited and submitted again.
        assertEquals("DR", text(listRow(branches, code), R.id.cVendor_Nam));
        C_2030_51_Branch_Management edit = openRow(home, branches, code, R.id.btnEdit, C_2030_51_Branch_Management.class);
        idleUntil("the branch", () -> code.equals(field(edit, R.id.edt_code)));
        edit.findViewById(R.id.mBtnSubmit).performClick();
        confirmDialog("Branch has been submited successfully");
        // The row is only looked up, as the check that the resubmitted branch is back in the
        // approval list.
        listRow(backAndOpen(home, "Branches Approval"), code);
    }

    @Test
    public void profilesAreKeptWithTheirModulesEditedViewedAndDeleted() {
        C_9999_51_Home home = loginAdmin();
        C_2040_51_Profile_Management form = newProfileForm(home);
        String code = "PF" + (++made);
        type(form, R.id.edt_code, code);
        type(form, R.id.edt_name, "Site clerks");
        // Ticks one module before the first save; the edit screen below must show it checked and
        // the other one unchecked.
        module(form, "M100_201062").performClick();
        form.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Profile has been saved successfully");

        RecyclerView profiles = backAndOpen(home, "Profiles");
        assertEquals("NR", text(listRow(profiles, code), R.id.cVendor_Nam));
        C_2040_51_Profile_Management edit = openRow(home, profiles, code, R.id.btnEdit, C_2040_51_Profile_Management.class);
        idleUntil("the profile", () -> "Site clerks".equals(field(edit, R.id.edt_name)));
        assertTrue(module(edit, "M100_201062").isChecked());
        assertFalse(module(edit, "M100_203062").isChecked());
        // Ticks the second module on edit; the view afterwards expects both checked and the boxes
        // disabled.
        module(edit, "M100_203062").performClick();
        edit.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Profile has been updated successfully");

        profiles = backAndOpen(home, "Profiles");
        C_2040_51_Profile_Management view = openRow(home, profiles, code, R.id.btnView, C_2040_51_Profile_Management.class);
        idleUntil("the profile", () -> code.equals(field(view, R.id.edt_code)));
        assertTrue(module(view, "M100_203062").isChecked());
        assertTrue(module(view, "M100_201062").isChecked());
        assertFalse(module(view, "M100_201062").isEnabled());

        // The row comes from the list opened before the view screen, as in the branch test.
        listRow(profiles, code).findViewById(R.id.btndelete).performClick();
        confirmDialog("Are you  sure to delete the record");
        confirmDialog("Profile Management has been deleted successfully");
    }

    @Test
    public void approvedProfileIsOfferedForUsers() {
        C_9999_51_Home home = loginAdmin();
        C_2040_51_Profile_Management form = newProfileForm(home);
        String code = "PF" + (++made);
        type(form, R.id.edt_code, code);
        // The code goes into the name too, so the user form's profile picker can be searched for
        // this exact profile.
        type(form, R.id.edt_name, "Surveyors " + code);
        form.findViewById(R.id.mBtnSubmit).performClick();
        confirmDialog("Profile has been submited successfully");

        RecyclerView approvals = backAndOpen(home, "Profiles Approval");
        C_2040_51_Profile_Management approve = openRow(home, approvals, code, R.id.btnView, C_2040_51_Profile_Management.class);
        idleUntil("the profile", () -> code.equals(field(approve, R.id.edt_code)));
        assertEquals("Profile-Approval (View)", field(approve, R.id.actionbartitle));
        approve.findViewById(R.id.btn_approve).performClick();
        confirmDialog("Profile has been approved successfully");

        backAndOpen(home, "Users");
        // The approved profile is expected in the picker; the helpers from UserAdminTest open the
        // user form from the Users list just shown.
        assertTrue(UserAdminTest.pickProfile(UserAdminTest.newUserForm(home), "Surveyors " + code));
    }

    @Test
    public void branchAndProfileCodesAreUniqueInTheCompany() {
        C_9999_51_Home home = loginAdmin();
        String code = addBranch(home, false);
        // No menu step: after addBranch the Branches list is still the shown fragment, so its add
        // button opens a second form.
        C_2030_51_Branch_Management again = addForm(home, C_2030_51_Branch_Management.class);
        // The lower-case copy of an existing code must still be refused, so the uniqueness check
        // is expected to ignore case.
        type(again, R.id.edt_code, code.toLowerCase());
        type(again, R.id.edt_name, "South Yard");
        again.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Code already exists");

        backAndOpen(home, "Profiles");
        C_2040_51_Profile_Management profile = addForm(home, C_2040_51_Profile_Management.class);
        // The test expects the company to already hold a profile with code ADMIN.
        type(profile, R.id.edt_code, "ADMIN");
        type(profile, R.id.edt_name, "Second administrators");
        profile.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Code already exists");
    }
}
