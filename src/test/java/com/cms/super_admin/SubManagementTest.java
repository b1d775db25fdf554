/*
 * Tests the subscriber (sub) screens under the Administration menu as the logged-in admin: adding
 * subs with their module checkboxes, editing, viewing and deleting them, sending them through
 * approval and rejection, and the approval view that compares old and new values. Lists are
 * reopened with backAndOpen after every change. Each form's content is awaited with idleUntil
 * because it loads after the screen starts. The later tests follow a sub's admin account: its
 * details are read from the mail sent on approval, its password is reset from the users list, and
 * login attempts check which company code is accepted before and after a code change is approved.
 */
package com.cms.super_admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.AppTestBase;
import com.cms.R;
import com.cms.framework.C_2000_51_Login;
import com.cms.framework.C_9999_51_Home;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Subs (subscriber companies), their approval and their users' passwords. */
public class SubManagementTest extends AppTestBase {

    /**
     * Counter behind the sub codes. It is static, so each addSub in the run takes the next number,
     * and codes from different tests in the same JVM do not repeat.
     */
    private static int made;

    /**
     * Looks the id up in the window's decor view, so views outside the content layout are found
     * too.
     */
    private static String field(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Presses a button on the row that shows this text and returns the screen that the press
     * starts.
     */
    private static <T extends Activity> T openRow(C_9999_51_Home home, RecyclerView list, String text, int button, Class<T> form) {
        listRow(list, text).findViewById(button).performClick();
        return startedScreen(home, form);
    }

    /**
     * Waits until the module rows are built, then returns the checkbox of the row whose code label
     * matches exactly. If no row matches, the test fails.
     */
    private static CheckBox module(Activity form, String code) {
        ViewGroup modules = form.findViewById(R.id.details);
        idleUntil("the modules", () -> modules.getChildCount() > 0);
        for (int i = 0; i < modules.getChildCount(); i++) {
            if (code.equals(text(modules.getChildAt(i), R.id.txt_code))) {
                return modules.getChildAt(i).findViewById(R.id.txtNoOfLabour);
            }
        }
        throw new AssertionError("No module " + code);
    }

    private static C_2020_51_Sub_Management newSubForm(C_9999_51_Home home) {
        openMenu(home, "Administration", "Subscribers");
        shownFragment(home).getView().findViewById(R.id.mBtnAddLabour).performClick();
        return startedScreen(home, C_2020_51_Sub_Management.class);
    }

    /**
     * The contact details are fixed. lastMailTo later looks for the approval mail at this e-mail
     * address.
     */
    private static void fillSub(C_2020_51_Sub_Management form, String code, String name) {
        type(form, R.id.edt_cmp_code, code);
        type(form, R.id.edt_cmp_name, name);
        type(form, R.id.edt_pers_name, "Ravi");
        type(form, R.id.edt_mob_ph, "9811100000");
        type(form, R.id.edt_email, "office@quarry.example");
    }

    /** Adds a sub through Subscribers and its form, saved or submitted; returns its code. */
    private static String addSub(C_9999_51_Home home, String name, boolean submit) {
        C_2020_51_Sub_Management form = newSubForm(home);
        // Codes run Q01, Q02 and so on; the third call gives "Q03". From the hundredth call on,
        // %02d no longer pads, and the code grows to four characters, e.g. "Q100".
        String code = String.format("Q%02d", ++made);
        fillSub(form, code, name);
        // Ticks module M100, which editSub and the approval view later expect to find still
        // ticked.
        module(form, "M100").performClick();
        form.findViewById(submit ? R.id.mBtnSubmit : R.id.mBtnSave).performClick();
        // The expected text follows the app's spelling "submited".
        confirmDialog("Sub has been " + (submit ? "submited" : "saved") + " successfully");
        return code;
    }

    /** The old/new row of the approval view with this label. */
    private static View detail(C_2020_61_Sub_Management view, String label) {
        // Waits for the old/new rows to be built, then matches the label exactly. An unknown label
        // fails the test.
        ViewGroup rows = view.findViewById(R.id.ll_data_list);
        idleUntil("the old and new values", () -> rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(text(rows.getChildAt(i), R.id.txt_label))) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + label);
    }

    @Test
    public void subsAreListedAddedEditedViewedAndDeleted() {
        C_9999_51_Home home = loginAdmin();
        String code = addSub(home, "Quarry One", false);

        RecyclerView subs = backAndOpen(home, "Subscribers");
        // Waiting for ABC's row first makes sure the list has loaded before the new sub's row is
        // looked up.
        listRow(subs, "ABC");
        // A saved sub that was never submitted shows NR; after the edit it shows ER.
        assertEquals("NR", text(listRow(subs, code), R.id.cVendor_Nam));
        C_2020_51_Sub_Management edit = openRow(home, subs, code, R.id.btnEdit, C_2020_51_Sub_Management.class);
        idleUntil("the sub", () -> "Quarry One".equals(field(edit, R.id.edt_cmp_name)));
        assertTrue(module(edit, "M100").isChecked());
        type(edit, R.id.edt_cmp_name, "Quarry Works");
        edit.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Sub has been updated successfully");

        subs = backAndOpen(home, "Subscribers");
        assertEquals("ER", text(listRow(subs, code), R.id.cVendor_Nam));
        C_2020_51_Sub_Management view = openRow(home, subs, code, R.id.btnView, C_2020_51_Sub_Management.class);
        idleUntil("the sub", () -> "Quarry Works".equals(field(view, R.id.edt_cmp_name)));
        assertEquals("office@quarry.example", field(view, R.id.edt_email));
        // View opens the same form with its fields disabled.
        assertFalse(view.findViewById(R.id.edt_cmp_name).isEnabled());

        listRow(subs, code).findViewById(R.id.btndelete).performClick();
        // Two dialogs come in turn: the delete question, then the result.
        confirmDialog("Are you  sure to delete the record");
        confirmDialog("Sub Management has been deleted successfully");
        subs = backAndOpen(home, "Subscribers");
        // Once ABC's row proves that the list has loaded, a missing row can only mean that the sub
        // was deleted.
        listRow(subs, "ABC");
        assertNull(rowShowing(subs, code));
    }

    /** Approves the submitted sub from the approval list. */
    private static void approve(C_9999_51_Home home, String code) {
        listRow(backAndOpen(home, "Subscribers Approval"), code).findViewById(R.id.btnSubmit).performClick();
        confirmDialog("Sub has been approved successfully");
    }

    /** Opens the sub's row for editing, types into one field and saves. */
    private static void editSub(C_9999_51_Home home, String code, int field, String value) {
        C_2020_51_Sub_Management edit = openRow(home, backAndOpen(home, "Subscribers"), code, R.id.btnEdit,
                C_2020_51_Sub_Management.class);
        idleUntil("the sub", () -> code.equals(field(edit, R.id.edt_cmp_code)));
        // The module is checked again on each edit, so every save is expected to keep it ticked.
        assertTrue(module(edit, "M100").isChecked());
        type(edit, field, value);
        edit.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Sub has been updated successfully");
    }

    /**
     * An approved sub is edited (twice before it is submitted; it can't be deleted meanwhile) and
     * goes back through approval; the approval view marks the fields changed since its approval and
     * shows its modules.
     */
    @Test
    public void approvedSubIsEditedAndItsApprovalViewShowsTheChangesSinceItsApproval() {
        C_9999_51_Home home = loginAdmin();
        String code = addSub(home, "Quarry Two", true);
        approve(home, code);
        editSub(home, code, R.id.edt_cmp_name, "Quarry Two Ltd");
        View edited = listRow(backAndOpen(home, "Subscribers"), code);
        // The approved sub shows ER after its edit, and its delete is refused after Yes.
        assertEquals("ER", text(edited, R.id.cVendor_Nam));
        edited.findViewById(R.id.btndelete).performClick();
        confirmDialog("Are you  sure to delete the record");
        confirmDialog("can't be deleted");
        // A second edit before submitting, so the approval view has to show both changes together.
        editSub(home, code, R.id.edt_pers_name, "Anil");
        listRow(backAndOpen(home, "Subscribers"), code).findViewById(R.id.btnSubmit).performClick();
        confirmDialog("Sub Management has been submited successfully");

        RecyclerView approvals = backAndOpen(home, "Subscribers Approval");
        C_2020_61_Sub_Management view = openRow(home, approvals, code, R.id.btnView, C_2020_61_Sub_Management.class);
        // The Name row holds the value from the last approval as old and the edited value as new,
        // and the new one is shown in red.
        View name = detail(view, "Name");
        assertEquals("Quarry Two", text(name, R.id.txt_old));
        assertEquals("Quarry Two Ltd", text(name, R.id.txt_new));
        int red = view.getResources().getColor(R.color.red);
        assertEquals(red, ((TextView) name.findViewById(R.id.txt_new)).getCurrentTextColor());
        // Contact Person, changed by the second edit, is red too. Code, which did not change, is
        // not.
        assertEquals("Ravi", text(detail(view, "Contact Person"), R.id.txt_old));
        assertEquals(red, ((TextView) detail(view, "Contact Person").findViewById(R.id.txt_new)).getCurrentTextColor());
        assertNotEquals(red, ((TextView) detail(view, "Code").findViewById(R.id.txt_new)).getCurrentTextColor());
        // The approval view's module list shows M100 ticked and M100_201062 unticked.
        assertTrue(module(view, "M100").isChecked());
        assertFalse(module(view, "M100_201062").isChecked());
        view.findViewById(R.id.btn_approve).performClick();
        confirmDialog("Sub has been approved successfully");

        View row = listRow(backAndOpen(home, "Subscribers"), code);
        assertEquals("Approved", text(row, R.id.cVendor_Nam));
        // After approval, the row's cReported_Date column shows the approved name.
        assertEquals("Quarry Two Ltd", text(row, R.id.cReported_Date));
        // Submit is disabled on an approved row.
        assertFalse(row.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void rejectedSubGoesBackToItsMaker() {
        C_9999_51_Home home = loginAdmin();
        String code = addSub(home, "Quarry Three", true);
        // On the approval list, btndelete rejects the sub.
        listRow(backAndOpen(home, "Subscribers Approval"), code).findViewById(R.id.btndelete).performClick();
        confirmDialog("Sub has been rejected successfully");
        View row = listRow(backAndOpen(home, "Subscribers"), code);
        assertEquals("DR", text(row, R.id.cVendor_Nam));
        // A rejected sub shows DR in the maker's list, with Submit enabled again.
        assertTrue(row.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void subCodeMustBeFree() {
        C_9999_51_Home home = loginAdmin();
        C_2020_51_Sub_Management form = newSubForm(home);
        // Lower-case "abc" is expected to be refused while sub ABC exists, so the code check
        // ignores case.
        fillSub(form, "abc", "Another ABC");
        form.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Code already exists");
    }

    /** A new sub's approval gives it its admin, mailed to the sub; the admin's reset password logs in. */
    @Test
    public void approvedSubsAdminIsResetAndLogsInAsThatCompany() throws Exception {
        C_9999_51_Home home = loginAdmin();
        String code = addSub(home, "Quarry Four", true);
        approve(home, code);
        // Approving a new sub mails its company code and admin user id to the sub's e-mail
        // address.
        assertTrue(lastMailTo("office@quarry.example").contains("Company Code: " + code + " User ID: admin"));
        C_2020_97_Sub_Management_User_List users = openRow(home, backAndOpen(home, "Subscribers"), code,
                R.id.img_users, C_2020_97_Sub_Management_User_List.class);
        RecyclerView list = users.findViewById(R.id.recyclerview);
        // View on the admin's row opens the password dialog.
        listRow(list, "admin").findViewById(R.id.btnView).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.edt_pwd)).setText("new-pw");
        ((EditText) reset.findViewById(R.id.edt_con_pwd)).setText("new-pv");
        // The confirmation differs from the password in one letter, so Add is expected to refuse
        // it.
        reset.findViewById(R.id.btnAdd).performClick();
        confirmDialog("Password mismatch");

        ((EditText) reset.findViewById(R.id.edt_con_pwd)).setText("new-pw");
        // With matching passwords the update goes through and the dialog closes.
        reset.findViewById(R.id.btnAdd).performClick();
        confirmDialog("User has been updated successfully");
        assertFalse(reset.isShowing());

        assertNotNull(login(code, "admin", "new-pw"));
    }

    /** Tries the login screen with this company code and is refused. */
    private static void loginRefused(String code, String password) {
        // Starts a fresh login screen, submits the admin user with this code and password, and
        // dismisses the refusal dialog that is expected to appear.
        C_2000_51_Login login = startLogin();
        submitLogin(login, code, "admin", password);
        pressDialogButton(waitForDialog("Invalid Company Code, User Name or Password"), AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * An approved sub's new code takes over when the change is approved: until then, and after a
     * reject, its admin logs in under the approved code alone, which no other sub may take.
     */
    @Test
    public void approvedSubsCodeChangeTakesOverWhenItIsApproved() throws Exception {
        C_9999_51_Home home = loginAdmin();
        String code = addSub(home, "Quarry Five", true);
        approve(home, code);
        String mail = lastMailTo("office@quarry.example");
        // The password is whatever follows "Password: ", which is ten characters long, in the
        // approval mail, with surrounding blanks trimmed.
        String password = mail.substring(mail.indexOf("Password: ") + 10).trim();
        // The new code keeps the number and swaps the first letter, so Q05 becomes R05.
        String moved = "R" + code.substring(1);
        editSub(home, code, R.id.edt_cmp_code, moved);
        // The list already shows the sub under its edited code, so it is found and submitted by
        // that code.
        listRow(backAndOpen(home, "Subscribers"), moved).findViewById(R.id.btnSubmit).performClick();
        confirmDialog("Sub Management has been submited successfully");
        // The shown fragment is still the Subscribers list, and its add button opens a second sub.
        shownFragment(home).getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_2020_51_Sub_Management other = startedScreen(home, C_2020_51_Sub_Management.class);
        // Another sub may not take the old code while the change waits for approval.
        fillSub(other, code, "Quarry Five Again");
        other.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Code already exists");
        // Until the change is approved, only the old code logs the admin in.
        loginRefused(moved, password);
        login(code, "admin", password);

        // login switched to the sub's admin, so the admin of ABC logs in again before reaching the
        // approval list.
        home = loginAdmin();
        openMenu(home, "Administration", "Subscribers Approval");
        listRow(shownList(home), moved).findViewById(R.id.btndelete).performClick();
        confirmDialog("Sub has been rejected successfully");
        // After the reject, logins still go through the old code alone.
        loginRefused(moved, password);
        login(code, "admin", password);

        home = loginAdmin();
        openMenu(home, "Administration", "Subscribers");
        listRow(shownList(home), moved).findViewById(R.id.btnSubmit).performClick();
        confirmDialog("Sub Management has been submited successfully");
        approve(home, moved);
        // Once the change is approved, the old code is refused and the new code logs the admin in.
        loginRefused(code, password);
        assertNotNull(login(moved, "admin", password));
    }
}
