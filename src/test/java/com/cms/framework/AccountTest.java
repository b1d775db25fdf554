/*
 * Drives the account screens end to end under Robolectric: sign-up with the company-code check,
 * terms and OTP, forgot password, changing the password, e-mail and time-out interval, and the
 * idle timer that moves Home to the time-out screen. The first group of tests walks each whole
 * job, and the second pins down the field checks and refusals those jobs rest on. A screen another
 * one opens is built by taking the Intent that screen asked to start and passing it to
 * Robolectric.buildActivity. Mailed values such as the OTP and passwords are read back from the
 * last mail to an address through mailed, and addUser adds active users of company ABC to the
 * inherited server.
 */
package com.cms.framework;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.AppTestBase;
import com.cms.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    // ---- helpers of this class ----

    private static C_2000_52_Sign_Up openSignUp() {
        // Sign-up is reached by clicking the link on Login. The Intent that Login asked to start
        // is taken from its shadow and used to build the sign-up activity, and setup() takes it
        // through create, start and resume.
        C_2000_51_Login login = startLogin();
        login.findViewById(R.id.txt_signup).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(C_2000_52_Sign_Up.class, intent).setup().get();
    }

    /**
     * All five text fields and the terms box are set on each call. Because of this, each case in
     * signUpRefusesEachMissingOrMalformedField overwrites every value the previous case left
     * behind.
     */
    private static void fillSignUp(C_2000_52_Sign_Up s, String code, String company, String contact, String mobile,
                                   String email, boolean terms) {
        type(s, R.id.edt_cmp_code, code);
        type(s, R.id.edt_cmp_name, company);
        type(s, R.id.edt_name, contact);
        type(s, R.id.edt_mobile, mobile);
        type(s, R.id.edt_email, email);
        ((CheckBox) s.findViewById(R.id.chk_terms)).setChecked(terms);
    }

    /** Presses Submit with this OTP typed in (null: the first Submit, before any OTP). */
    private static void submit(C_2000_52_Sign_Up s, String otp) {
        // With a null otp the OTP field is left untouched, which is how the first Submit is made.
        // An empty string is typed in like any other value, which gives the "Enter the OTP" case.
        if (otp != null) {
            ((TextView) s.findViewById(R.id.edt_otp_val)).setText(otp);
        }
        s.findViewById(R.id.btn_submit).performClick();
    }

    private static String mailed(String address, String regex) throws Exception {
        // Returns the first capture group of the first match in the last mail to address, so regex
        // needs at least one group. The assertion fails the test when nothing matches. For
        // example, "Your OTP is (\\d{6})" applied to a mail holding "Your OTP is 123456" returns
        // "123456".
        Matcher m = Pattern.compile(regex).matcher(lastMailTo(address));
        assertTrue(m.find());
        return m.group(1);
    }

    private static void addUser(String name, String password, String email) throws Exception {
        // The user is active (usr_active "Y") and belongs to company ABC. Tests that change an
        // account use one made here so that admin stays as it was.
        server.addUser("ABC", new JSONObject().put("usr_name", name).put("usr_pwd", password)
                .put("usr_email", email).put("usr_active", "Y"));
    }

    /** Opens Settings from the drawer and one of its entries. */
    private static Fragment openSetting(C_9999_51_Home home, int entry) {
        ((NavigationView) home.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(R.id.nav_item_sent, 0);
        // The settings list must be on screen before an entry is clicked. The fragment is looked
        // up again after the click, so the one returned is the screen the entry opened.
        assertTrue(shownFragment(home) instanceof C_9999_60_Setting_List);
        shownFragment(home).getView().findViewById(entry).performClick();
        return shownFragment(home);
    }

    private static void fill(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    /**
     * All three fields are set before each click, so a later call on the same fragment never keeps
     * a value from an earlier one.
     */
    private static void changePassword(Fragment f, String old, String next, String confirm) {
        fill(f, R.id.old, old);
        fill(f, R.id.newpassword, next);
        fill(f, R.id.confimpassword, confirm);
        f.getView().findViewById(R.id.button).performClick();
    }

    private static void idleMinutes(double minutes) {
        // Runs every main-looper task that falls due in the given time. The cast drops fractions
        // of a second, so 2.1 minutes becomes 126 seconds and 1.1 minutes becomes 66 seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds((long) (minutes * 60)));
    }

    /** The session time-out screen that Home was asked to start, or null. */
    private static Intent timeOutStarted(C_9999_51_Home home) {
        // getNextStartedActivity removes the Intent it returns, so each call sees only starts made
        // since the last call. A started activity other than the time-out screen is removed as
        // well, and null is returned.
        Intent next = shadowOf(home).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(C_9999_56_Session_Time_Out.class.getName())
                ? next : null;
    }

    /**
     * Types the interval into the time-out setting, saves it and dismisses the success dialog. The
     * fragment returned is the one that was saved, which the caller may no longer have on screen.
     */
    private static Fragment setInterval(C_9999_51_Home home, String minutes) {
        Fragment toi = openSetting(home, R.id.time_out);
        fill(toi, R.id.edt_toi, minutes);
        toi.getView().findViewById(R.id.button).performClick();
        pressDialogButton(waitForDialog("Updated Successfully"), AlertDialog.BUTTON_POSITIVE);
        return toi;
    }

    // ---- one test a job ----

    @Test
    public void signUpRegistersACompanyWhoseUserCanLogIn() throws Exception {
        C_2000_52_Sign_Up s = openSignUp();
        // The code check runs alone first and reports the unused code as available before the full
        // form is sent.
        type(s, R.id.edt_cmp_code, "NEW");
        s.findViewById(R.id.btn_chk).performClick();
        pressDialogButton(waitForDialog("Company Code NEW is available"), AlertDialog.BUTTON_NEGATIVE);

        s.findViewById(R.id.txt_terms).performClick();
        idleUntil("the terms", () -> shownDialog() != null
                && "Terms and Conditions".equals(String.valueOf(shadowOf(shownDialog()).getTitle())));
        // The terms dialog's view is a WebView, and its heading is checked in the data it was
        // loaded with.
        WebView terms = (WebView) shadowOf(shownDialog()).getView();
        assertTrue(shadowOf(terms).getLastLoadData().data.contains("Terms and Conditions"));
        pressDialogButton(shownDialog(), AlertDialog.BUTTON_NEGATIVE);

        fillSignUp(s, "NEW", "New Builders", "Nina", "9123456789", "nina@new.example", true);
        // The first Submit, with no OTP, only gets an OTP mailed and shows the OTP row that the
        // second Submit fills in.
        submit(s, null);
        pressDialogButton(waitForDialog("OTP has been sent to your E-mail ID."), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_otp).getVisibility());
        submit(s, mailed("nina@new.example", "Your OTP is (\\d{6})"));
        pressDialogButton(waitForDialog("User ID and Password has been sent to your E-mail ID."), AlertDialog.BUTTON_POSITIVE);
        assertTrue(s.isFinishing());

        // The new company's first user is admin, with the password from the second mail. Seeing
        // "NEW-admin" in the drawer after logging in shows the company exists.
        String password = mailed("nina@new.example", "User ID: admin Password: (\\S+)");
        C_9999_51_Home home = login("NEW", "admin", password);
        assertEquals("NEW-admin", ((NavigationView) home.findViewById(R.id.shitstuff)).getMenu()
                .findItem(R.id.usrname).getTitle().toString());
    }

    @Test
    public void forgotPasswordMailsItToTheUser() throws Exception {
        // The user is added with a known password so the mail can be matched against it. Forgot
        // Password is built from the Intent Login starts after reading the code and user name
        // fields.
        addUser("forget", "forget123", "forget@abc.example");
        C_2000_51_Login login = startLogin();
        type(login, R.id.editText, "ABC");
        type(login, R.id.email, "forget");
        login.findViewById(R.id.forgot).performClick();
        C_2000_53_Forgot_Password forgot = Robolectric.buildActivity(C_2000_53_Forgot_Password.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        pressDialogButton(waitForDialog("Password Send to your Email"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(forgot.isFinishing());
        // The mailed password equals the one the user was added with.
        assertEquals("forget123", mailed("forget@abc.example", "Password: (\\S+)"));
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
        addUser("chpw", "old123", "chpw@abc.example");
        C_9999_51_Home home = login("ABC", "chpw", "old123");
        // #, &, + and % are reserved in the query that carries the password.
        changePassword(openSetting(home, R.id.password), "old123", "Tulip#&+%99", "Tulip#&+%99");
        // A successful change returns to the settings list.
        pressDialogButton(waitForDialog("Updated"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(shownFragment(home) instanceof C_9999_60_Setting_List);

        C_2000_51_Login login = startLogin();
        // The old password is now refused, and the new one, reserved characters included, is used
        // for the next login.
        submitLogin(login, "ABC", "chpw", "old123");
        pressDialogButton(waitForDialog("Invalid Company Code, User Name or Password"), AlertDialog.BUTTON_POSITIVE);
        login("ABC", "chpw", "Tulip#&+%99");
    }

    @Test
    public void changedEmailIsWhereThePasswordGoes() throws Exception {
        addUser("chem", "chem123", "chem@abc.example");
        C_9999_51_Home home = login("ABC", "chem", "chem123");
        // The e-mail entry opens the change e-mail screen.
        Fragment f = openSetting(home, R.id.email);
        assertTrue(f instanceof C_9999_62_Change_Email);
        fill(f, R.id.newemail, "chem@new.example");
        f.getView().findViewById(R.id.button).performClick();
        pressDialogButton(waitForDialog("Updated"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(shownFragment(home) instanceof C_9999_60_Setting_List);

        // Forgot Password is then run for the same user. Only its mail is checked: it must reach
        // the new address and carry the unchanged password.
        C_2000_51_Login login = startLogin();
        type(login, R.id.editText, "ABC");
        type(login, R.id.email, "chem");
        login.findViewById(R.id.forgot).performClick();
        Robolectric.buildActivity(C_2000_53_Forgot_Password.class, shadowOf(login).getNextStartedActivity()).setup();
        waitForDialog("Password Send to your Email");
        assertEquals("chem123", mailed("chem@new.example", "Password: (\\S+)"));
    }

    @Test
    public void timeOutIntervalIsKeptForTheUserAndUsedByTheTimer() throws Exception {
        addUser("toi", "toi123", "toi@abc.example");
        C_9999_51_Home home = login("ABC", "toi", "toi123");
        // With a 2-minute interval, 2.1 idle minutes are enough to start the time-out screen.
        setInterval(home, "2");
        assertTrue(shownFragment(home) instanceof C_9999_60_Setting_List);
        idleMinutes(2.1);
        assertTrue(timeOutStarted(home) != null);

        // Reopening the setting after a fresh login shows the value was stored for this user, not
        // only held by the running timer.
        C_9999_51_Home again = login("ABC", "toi", "toi123");
        Fragment toi = openSetting(again, R.id.time_out);
        assertEquals("2", ((EditText) toi.getView().findViewById(R.id.edt_toi)).getText().toString());
    }

    @Test
    public void idleSessionTimesOutToTheLoginScreenAndActivityRestartsTheTimer() {
        C_9999_51_Home home = loginAdmin();
        // Four idle minutes, a drawer action, then four more make 8 minutes in all with no
        // time-out, so the action restarted the timer. The further 1.1 minutes take the time since
        // the action to 5.1 and the screen starts, which puts the default limit between 4 and 5.1
        // minutes.
        idleMinutes(4);
        ((NavigationView) home.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(R.id.nav_item_help, 0);
        idleMinutes(4);
        assertNull(timeOutStarted(home));
        idleMinutes(1.1);
        Intent timeOut = timeOutStarted(home);
        assertTrue(timeOut != null);

        // The time-out screen is built from the Intent Home asked for. Confirming its dialog must
        // start Login, and masking the flags shows FLAG_ACTIVITY_CLEAR_TOP is set.
        C_9999_56_Session_Time_Out screen = Robolectric.buildActivity(C_9999_56_Session_Time_Out.class, timeOut).setup().get();
        pressDialogButton(waitForDialog("Your Session Time Out"), AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(C_2000_51_Login.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    // ---- the checks the jobs rest on ----

    @Test
    public void signUpRefusesEachMissingOrMalformedField() {
        C_2000_52_Sign_Up s = openSignUp();
        // Each row holds the code, company, contact, mobile, e-mail and expected message. Every
        // row is valid except in one field, so each message names the check for that field. Terms
        // stay ticked so the terms check cannot answer first.
        String[][] cases = {
                {"", "Acme", "John", "9876543210", "a@b.example", "Enter the Company Code"},
                {"AB", "Acme", "John", "9876543210", "a@b.example", "Enter 3 character Company Code"},
                {"XYZ", "", "John", "9876543210", "a@b.example", "Enter the Company Name"},
                {"XYZ", "Acme", "", "9876543210", "a@b.example", "Enter the Contact Person Name"},
                {"XYZ", "Acme", "John", "", "a@b.example", "Enter the Mobile No."},
                {"XYZ", "Acme", "John", "98765", "a@b.example", "Enter a valid Mobile No."},
                {"XYZ", "Acme", "John", "9876543210", "", "Enter the E-mail"},
                {"XYZ", "Acme", "John", "9876543210", "not-an-email", "Enter a valid E-mail"},
        };
        for (String[] c : cases) {
            fillSignUp(s, c[0], c[1], c[2], c[3], c[4], true);
            submit(s, null);
            // These dialogs are read at once, without waitForDialog, whereas the service replies
            // in later tests are waited for.
            assertEquals(c[5], String.valueOf(shadowOf(shownDialog()).getMessage()));
            pressDialogButton(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
        }
        // With every field valid and only the terms unticked, only the last check can refuse.
        fillSignUp(s, "XYZ", "Acme", "John", "9876543210", "a@b.example", false);
        submit(s, null);
        assertEquals("Tick the Terms and Conditions checkbox", String.valueOf(shadowOf(shownDialog()).getMessage()));
        pressDialogButton(shownDialog(), AlertDialog.BUTTON_NEGATIVE);

        // The Check button applies the same three-character rule on its own.
        type(s, R.id.edt_cmp_code, "AB");
        s.findViewById(R.id.btn_chk).performClick();
        assertEquals("Enter 3 character Company Code", String.valueOf(shadowOf(shownDialog()).getMessage()));
    }

    @Test
    public void serviceRefusesATakenCodeAndAWrongOtp() throws Exception {
        C_2000_52_Sign_Up s = openSignUp();
        // The lower-case "abc" is reported upper-cased as ABC and as taken.
        type(s, R.id.edt_cmp_code, "abc");
        s.findViewById(R.id.btn_chk).performClick();
        pressDialogButton(waitForDialog("Company Code ABC is already taken"), AlertDialog.BUTTON_POSITIVE);

        fillSignUp(s, "ABC", "Copy Cat", "Carl", "9123456780", "carl@copy.example", true);
        // The form can still be sent with a taken code. An OTP is mailed, and the code is refused
        // only after the correct OTP has been given.
        submit(s, null);
        pressDialogButton(waitForDialog("OTP has been sent to your E-mail ID."), AlertDialog.BUTTON_NEGATIVE);
        submit(s, "");
        assertEquals("Enter the OTP", String.valueOf(shadowOf(shownDialog()).getMessage()));
        pressDialogButton(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
        String otp = mailed("carl@copy.example", "Your OTP is (\\d{6})");
        // The wrong OTP is any six digits other than the mailed ones: 000000, or 111111 when the
        // mail held 000000.
        submit(s, otp.equals("000000") ? "111111" : "000000");
        pressDialogButton(waitForDialog("Invalid OTP"), AlertDialog.BUTTON_POSITIVE);
        submit(s, otp);
        pressDialogButton(waitForDialog("Company Code ABC is already taken"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(!s.isFinishing());
    }

    @Test
    public void forgotPasswordNeedsTheCodeAndAKnownUser() {
        // "AB" gets the same message as an empty code, so the three-character rule applies here
        // too. Neither refusal starts Forgot Password, as the null check below shows.
        C_2000_51_Login login = startLogin();
        type(login, R.id.editText, "AB");
        type(login, R.id.email, "admin");
        login.findViewById(R.id.forgot).performClick();
        assertEquals("Enter the Company Code", lastToast());
        type(login, R.id.editText, "ABC");
        type(login, R.id.email, "");
        login.findViewById(R.id.forgot).performClick();
        assertEquals("Enter the User Name", lastToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // An unknown user name passes the screen checks and is refused only in Forgot Password,
        // which then closes.
        type(login, R.id.email, "nobody");
        login.findViewById(R.id.forgot).performClick();
        C_2000_53_Forgot_Password forgot = Robolectric.buildActivity(C_2000_53_Forgot_Password.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        pressDialogButton(waitForDialog("Invalid Company Code or User Name"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheOldPassword() throws Exception {
        C_9999_51_Home home = loginAdmin();
        Fragment f = openSetting(home, R.id.password);
        // Each empty field and the mismatch are reported by toast, in field order. Running the
        // looper afterwards brings up no dialog.
        changePassword(f, "", "x1", "x1");
        assertEquals("Enter the Old Password", lastToast());
        changePassword(f, "admin123", "", "x1");
        assertEquals("Enter the New Password", lastToast());
        changePassword(f, "admin123", "x1", "");
        assertEquals("Enter the Confirm Password", lastToast());
        changePassword(f, "admin123", "x1", "x2");
        assertEquals("New Password and Confirm Password not Same", lastToast());
        shadowOf(getMainLooper()).idle();
        assertNull(shownDialog());

        // A wrong old password is reported in a dialog, and the change-password screen stays open
        // afterwards.
        changePassword(f, "wrong", "x1", "x1");
        pressDialogButton(waitForDialog("Old Password is wrong"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(shownFragment(home) instanceof C_9999_61_Change_Password);
    }

    @Test
    public void aNewUserStartsWithTheDefaultIntervalNotThePreviousUsers() throws Exception {
        addUser("short", "short123", "short@abc.example");
        // The 1-minute interval saved for another user must not carry over. With admin, 4 idle
        // minutes pass with no time-out, which 1 minute would have caused, and the time-out comes
        // only at 5.1.
        setInterval(login("ABC", "short", "short123"), "1");
        C_9999_51_Home home = loginAdmin();
        idleMinutes(4);
        assertNull(timeOutStarted(home));
        idleMinutes(1.1);
        assertTrue(timeOutStarted(home) != null);
    }

    @Test
    public void aSecondTapBeforeTheSettingsScreenChangesDoesNotCrash() {
        C_9999_51_Home home = loginAdmin();
        ((NavigationView) home.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(R.id.nav_item_sent, 0);
        // The settings view is kept from before the first tap, so the second tap lands on a list
        // the first tap is already replacing. The e-mail screen, tapped last, is the one left
        // showing.
        View settings = shownFragment(home).getView();
        settings.findViewById(R.id.password).performClick();
        settings.findViewById(R.id.email).performClick();
        assertTrue(shownFragment(home) instanceof C_9999_62_Change_Email);

        View interval = openSetting(home, R.id.time_out).getView();
        // Cancel is pressed twice on the same interval view, and the second press leaves the
        // settings list shown.
        interval.findViewById(R.id.cancel).performClick();
        interval.findViewById(R.id.cancel).performClick();
        assertTrue(shownFragment(home) instanceof C_9999_60_Setting_List);
    }
}
