/*
 * Covers login and Home's navigation under Robolectric. It tests the field checks made on the
 * login screen, the refusal messages, remembering the password, the drawer's Menu, Help and Logout
 * items, and drilling through the menu list to a leaf screen and back. Remembering the password
 * uses TestKeyStore, a JCA provider registered as AndroidKeyStore, so the stored value can be
 * checked to be neither empty nor the plain password.
 */
package com.cms.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.cms.AppTestBase;
import com.cms.R;
import com.cms.master.C_2120_62_Client;

import org.json.JSONObject;
import org.junit.Test;

import java.security.Security;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginMenuTest extends AppTestBase {

    @Test
    public void loginOpensHomeWithRootMenuAndUserLabel() {
        C_9999_51_Home home = loginAdmin();
        NavigationView nav = home.findViewById(R.id.shitstuff);
        assertEquals("ABC-admin", nav.getMenu().findItem(R.id.usrname).getTitle().toString());
        assertTrue(shownFragment(home) instanceof C_2050_51_Menu_List);
        assertEquals("Menu", home.toolbar_title.getText().toString());
        ListView list = shownFragment(home).getView().findViewById(R.id.list);
        assertEquals(7, list.getAdapter().getCount());
    }

    @Test
    public void rememberedPasswordFillsTheNextStart() {
        // The provider must be registered before the login so that AndroidKeyStore can be found
        // when the password is stored. Security.addProvider keeps an already installed provider of
        // the same name, so a repeat run in one JVM keeps the first instance.
        Security.addProvider(new TestKeyStore());
        C_2000_51_Login login = startLogin();
        ((CheckBox) login.findViewById(R.id.chk_pwd)).setChecked(true);
        submitLogin(login, "ABC", "admin", "admin123");
        waitForDialog("Login Success");
        String stored = login.getSharedPreferences("login_details", Context.MODE_PRIVATE).getString("pwd", "");
        // The stored value must exist and must not contain the password in plain text. The
        // assertion message is the stored value itself.
        assertFalse(stored, stored.isEmpty() || stored.contains("admin123"));
        // A second Login fills all three fields and ticks the box from the saved details, so the
        // stored value must be turned back into admin123 when Login starts.
        C_2000_51_Login next = startLogin();
        assertEquals("ABC", ((EditText) next.findViewById(R.id.editText)).getText().toString());
        assertEquals("admin", ((EditText) next.findViewById(R.id.email)).getText().toString());
        assertEquals("admin123", ((EditText) next.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.chk_pwd)).isChecked());
    }

    @Test
    public void loginChecksItsFieldsBeforeSending() {
        C_2000_51_Login login = startLogin();
        // Each bad field is refused by toast, in field order, and running the looper afterwards
        // shows no dialog.
        submitLogin(login, "AB", "admin", "admin123");
        assertEquals("Company Code accept three char only!", lastToast());
        submitLogin(login, "ABC", "", "admin123");
        assertEquals("Enter the User Name", lastToast());
        submitLogin(login, "ABC", "admin", "");
        assertEquals("Enter the Password", lastToast());
        shadowOf(getMainLooper()).idle();
        assertNull(shownDialog());
    }

    @Test
    public void wrongPasswordAndInactiveAccountShowTheirMessages() throws Exception {
        C_2000_51_Login login = startLogin();
        submitLogin(login, "ABC", "admin", "wrong");
        pressDialogButton(waitForDialog("Invalid Company Code, User Name or Password"), AlertDialog.BUTTON_POSITIVE);

        // The inactive user (usr_active "N") has a correct password but gets its own message
        // rather than the invalid-login one.
        JSONObject idle = new JSONObject().put("usr_name", "idle").put("usr_pwd", "idle123").put("usr_active", "N");
        server.addUser("ABC", idle);
        submitLogin(login, "ABC", "idle", "idle123");
        waitForDialog("Your account is inactive");
    }

    @Test
    public void menuDrillsDownOpensLeavesAndGoesBack() {
        C_9999_51_Home home = loginAdmin();
        openMenu(home, "Masters");
        // Opening Masters sets the toolbar title to it, and back returns the title to Menu.
        assertEquals("Masters", home.toolbar_title.getText().toString());
        pressBack(shownFragment(home).getView());
        assertEquals("Menu", home.toolbar_title.getText().toString());

        openMenu(home, "Masters", "Clients");
        assertTrue(shownFragment(home) instanceof C_2120_62_Client);

        // A fresh Home is used here. The Reports leaf under Daily Status opens the default page
        // and its dialog, and back from that page returns to the menu list.
        C_9999_51_Home again = loginAdmin();
        openMenu(again, "Daily Status", "Reports");
        Fragment page = shownFragment(again);
        assertTrue(page instanceof C_9999_55_Default_Page);
        pressDialogButton(waitForDialog("Please check web application or contact admin"), AlertDialog.BUTTON_POSITIVE);
        pressBack(page.getView());
        assertTrue(shownFragment(again) instanceof C_2050_51_Menu_List);
    }

    @Test
    public void drawerOpensMenuHelpAndLogout() {
        C_9999_51_Home home = loginAdmin();
        NavigationView nav = home.findViewById(R.id.shitstuff);
        openMenu(home, "Masters");
        // The drawer's Menu item goes back to the root list even from inside Masters.
        nav.getMenu().performIdentifierAction(R.id.nav_item_inbox, 0);
        assertTrue(shownFragment(home) instanceof C_2050_51_Menu_List);
        assertEquals("Menu", home.toolbar_title.getText().toString());

        nav.getMenu().performIdentifierAction(R.id.nav_item_help, 0);
        assertTrue(shownFragment(home) instanceof C_9999_54_Help);

        // Logout shows its own fragment and dialog, and confirming it makes Home start Login.
        nav.getMenu().performIdentifierAction(R.id.nav_item_logout, 0);
        assertTrue(shownFragment(home) instanceof C_9999_53_Logout);
        pressDialogButton(waitForDialog("Your Account Logout"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(C_2000_51_Login.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
