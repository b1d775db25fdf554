/*
 * Drives the company and user administration screens from a logged-in admin home: editing the
 * company behind a mailed OTP, and adding, editing, viewing, deleting, submitting, approving and
 * rejecting users. addUser opens the Users list, fills the form through fillUser and checks the
 * result dialog. newUserForm and pickProfile are package-visible because the profile test reuses
 * them to check that an approved profile is offered. Login names come from the counter, and
 * approval and rejection are then checked by trying to log in as the new user.
 */
package com.cms.user_admin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.cms.AppTestBase;
import com.cms.R;
import com.cms.framework.C_2000_51_Login;
import com.cms.framework.C_2050_51_Menu_List;
import com.cms.framework.C_9999_51_Home;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The company's details and its users. */
public class UserAdminTest extends AppTestBase {

    /**
     * Incremented before each use, so the first login made is clerk1, then clerk2, and so on.
     */
    private static int made;

    static C_2010_51_User_Management newUserForm(C_9999_51_Home home) {
        // Relies on a list with the shared add button being the shown fragment, e.g. the Users
        // list opened just before.
        shownFragment(home).getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_2010_51_User_Management form = startedScreen(home, C_2010_51_User_Management.class);
        Spinner profiles = form.findViewById(R.id.spin_profile);
        // The profile choices arrive after the form opens; pickProfile reads the adapter, so the
        // form is returned only once it holds at least one entry.
        idleUntil("the profiles", () -> profiles.getAdapter() != null && profiles.getAdapter().getCount() > 0);
        return form;
    }

    /** Picks the profile by the name the picker shows; false when it doesn't offer it. */
    static boolean pickProfile(C_2010_51_User_Management form, String name) {
        Spinner profiles = form.findViewById(R.id.spin_profile);
        for (int i = 0; i < profiles.getAdapter().getCount(); i++) {
            // The comparison uses the label the picker would draw for entry i, not the adapter's
            // item object.
            if (name.equals(text(profiles.getAdapter().getView(i, null, profiles), R.id.text1))) {
                profiles.setSelection(i);
                // The condition is already true; the call only gives the selection one pass of
                // idling before returning.
                idleUntil("the profile picked", () -> true);
                return true;
            }
        }
        return false;
    }

    private static void fillUser(C_2010_51_User_Management form, String login, String pwd) {
        type(form, R.id.edt_login_name, login);
        type(form, R.id.edt_pwd, pwd);
        // The same password goes into both fields so the confirmation matches.
        type(form, R.id.edt_con_pwd, pwd);
        type(form, R.id.edt_mob_ph, "9000000001");
        // Fails at once if the picker offers no "Administrator" profile.
        assertTrue(pickProfile(form, "Administrator"));
    }

    /** Adds a user through Users and its form, saved or submitted. */
    private static String addUser(C_9999_51_Home home, String pwd, boolean submit) {
        openMenu(home, "Administration", "Users");
        C_2010_51_User_Management form = newUserForm(home);
        String login = "clerk" + (++made);
        fillUser(form, login, pwd);
        form.findViewById(submit ? R.id.mBtnSubmit : R.id.mBtnSave).performClick();
        // Expects "User has been submited successfully" for submit and the "saved" text otherwise.
        confirmDialog("User has been " + (submit ? "submited" : "saved") + " successfully");
        return login;
    }

    @Test
    public void companyIsShownAndSavedOnceTheMailedOtpIsRight() throws Exception {
        C_9999_51_Home home = loginAdmin();
        openMenu(home, "Administration", "Company");
        View page = shownFragment(home).getView();
        // Waits until the stored company code shows; the brand name stays disabled until the first
        // submit click switches the page to editing.
        idleUntil("the company", () -> "ABC".equals(text(page, R.id.edt_cmp_code)));
        assertEquals("admin@abc.example", text(page, R.id.edt_email));
        assertFalse(page.findViewById(R.id.edt_brand_name).isEnabled());

        page.findViewById(R.id.btn_submit).performClick();
        assertTrue(page.findViewById(R.id.edt_brand_name).isEnabled());
        ((EditText) page.findViewById(R.id.edt_mob_ph)).setText("12345");
        // A five-digit mobile number is refused before any OTP is sent.
        page.findViewById(R.id.btn_submit).performClick();
        confirmDialog("Enter a valid Mobile Ph");

        ((EditText) page.findViewById(R.id.edt_mob_ph)).setText("9876500000");
        ((EditText) page.findViewById(R.id.edt_brand_name)).setText("ABC Builders");
        page.findViewById(R.id.btn_submit).performClick();
        confirmDialog("OTP has been sent to your E-mail ID.");
        // The mail sent to the company address holds the code after "OTP is ", taken as a run of
        // digits.
        Matcher otp = Pattern.compile("OTP is (\\d+)").matcher(lastMailTo("admin@abc.example"));
        assertTrue(otp.find());
        ((EditText) page.findViewById(R.id.edt_otp_val)).setText(otp.group(1).equals("111111") ? "222222" : "111111");
        // The OTP typed is always different from the mailed one: 111111, unless that was mailed,
        // then 222222.
        page.findViewById(R.id.btn_submit).performClick();
        confirmDialog("Invalid OTP");

        ((EditText) page.findViewById(R.id.edt_otp_val)).setText(otp.group(1));
        page.findViewById(R.id.btn_submit).performClick();
        confirmDialog("Company data updated successfully");
        // A correct OTP saves the company and returns to the menu list.
        assertTrue(shownFragment(home) instanceof C_2050_51_Menu_List);

        openMenu(home, "Company");
        View again = shownFragment(home).getView();
        // Reopened, the page must show the new brand name and mobile number, which shows that they
        // were stored.
        idleUntil("the saved company", () -> "ABC Builders".equals(text(again, R.id.edt_brand_name)));
        assertEquals("9876500000", text(again, R.id.edt_mob_ph));
    }

    @Test
    public void usersAreListedAddedEditedViewedAndDeleted() {
        C_9999_51_Home home = loginAdmin();
        String login = addUser(home, "pw1", false);

        RecyclerView users = backAndOpen(home, "Users");
        // The admin row is looked up first as a sign that the list has loaded.
        listRow(users, "admin");
        View row = listRow(users, login);
        // A saved user shows "NR"; after the update it shows "ER".
        assertEquals("NR", text(row, R.id.cVendor_Nam));
        row.findViewById(R.id.btnEdit).performClick();
        C_2010_51_User_Management edit = startedScreen(home, C_2010_51_User_Management.class);
        idleUntil("the user", () -> login.equals(text(edit.getWindow().getDecorView(), R.id.edt_login_name)));
        type(edit, R.id.edt_mob_ph, "9000000002");
        edit.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("User has been updated successfully");

        row = listRow(backAndOpen(home, "Users"), login);
        assertEquals("ER", text(row, R.id.cVendor_Nam));
        row.findViewById(R.id.btnView).performClick();
        C_2010_51_User_Management view = startedScreen(home, C_2010_51_User_Management.class);
        idleUntil("the user", () -> "9000000002".equals(text(view.getWindow().getDecorView(), R.id.edt_mob_ph)));
        assertFalse(view.findViewById(R.id.edt_mob_ph).isEnabled());

        // Delete is clicked on the row from the list opened before the view screen.
        row.findViewById(R.id.btndelete).performClick();
        confirmDialog("Are you  sure to delete the record");
        confirmDialog("User Management has been deleted successfully");
        RecyclerView after = backAndOpen(home, "Users");
        // Finding admin again shows the list has loaded, so the missing row afterwards means the
        // user is gone.
        listRow(after, "admin");
        assertNull(rowShowing(after, login));
    }

    @Test
    public void submittedUserIsApprovedInTheApprovalFormAndLogsIn() {
        C_9999_51_Home home = loginAdmin();
        String login = addUser(home, "pw2", true);

        listRow(backAndOpen(home, "Users Approval"), login).findViewById(R.id.btnView).performClick();
        C_2010_51_User_Management form = startedScreen(home, C_2010_51_User_Management.class);
        View page = form.getWindow().getDecorView();
        idleUntil("the user", () -> login.equals(text(page, R.id.edt_login_name)));
        assertEquals("User-Approval (View)", text(page, R.id.actionbartitle));
        // In the approval view the fields are disabled and the title marks it as the approval
        // screen.
        assertFalse(page.findViewById(R.id.edt_login_name).isEnabled());
        form.findViewById(R.id.btn_approve).performClick();
        confirmDialog("User has been approved successfully");

        // The approved user can log in to company ABC with the password given when it was made.
        assertNotNull(login("ABC", login, "pw2"));
    }

    @Test
    public void rejectedUserGoesBackToItsMakerAndCannotLogIn() {
        C_9999_51_Home home = loginAdmin();
        String login = addUser(home, "pw3", true);
        listRow(backAndOpen(home, "Users Approval"), login).findViewById(R.id.btndelete).performClick();
        confirmDialog("User has been rejected successfully");

        View row = listRow(backAndOpen(home, "Users"), login);
        // A rejected user shows "DR" and can be submitted again.
        assertEquals("DR", text(row, R.id.cVendor_Nam));
        assertTrue(row.findViewById(R.id.btnSubmit).isEnabled());
        C_2000_51_Login screen = startLogin();
        submitLogin(screen, "ABC", login, "pw3");
        // Its login is refused with an inactive-account dialog.
        confirmDialog("Your account is inactive");

        // The Users list is still shown on home; the admin row's submit is disabled and deleting
        // it is refused.
        View admin = listRow(shownList(home), "admin");
        assertFalse(admin.findViewById(R.id.btnSubmit).isEnabled());
        admin.findViewById(R.id.btndelete).performClick();
        confirmDialog("Are you  sure to delete the record");
        confirmDialog("can't be deleted");
    }

    @Test
    public void loginNamesAreUniqueInTheCompany() {
        C_9999_51_Home home = loginAdmin();
        openMenu(home, "Administration", "Users");
        C_2010_51_User_Management form = newUserForm(home);
        // "Admin" differs from the existing admin only in case, and is still expected to be
        // refused.
        fillUser(form, "Admin", "pw4");
        form.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Login Name already exists");
    }
}
