package com.cms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cms.framework.C_2000_51_Login;
import com.cms.framework.C_9999_51_Home;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement service once per class loader, points the app at it, and drives the
 * app's own screens as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;
    protected static final File MAIL_LOG = new File("target/stub-mail.log");

    @BeforeClass
    public static void startService() throws Exception {
        if (server == null) {
            server = new StubServer("127.0.0.1", 0, MAIL_LOG);
            server.start(5000, true);
            System.setProperty("cms.service.url", server.url());
        }
    }

    /** The device's networks carry the type names that the app's network check reads. */
    @Before
    public void nameNetworks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** The newest dialog that is showing and isn't a progress dialog. */
    protected static AlertDialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Waits for a dialog whose message contains the text, and returns it. */
    protected static AlertDialog waitForDialog(String text) {
        idleUntil("a dialog saying " + text, () -> shownDialog() != null
                && String.valueOf(shadowOf(shownDialog()).getMessage()).contains(text));
        return shownDialog();
    }

    protected static void pressDialogButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static C_2000_51_Login startLogin() {
        return Robolectric.buildActivity(C_2000_51_Login.class).setup().get();
    }

    /** Fills the login screen and presses Login. */
    protected static void submitLogin(C_2000_51_Login login, String company, String user, String password) {
        type(login, R.id.editText, company);
        type(login, R.id.email, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in through the login screen and opens Home as the app does. */
    protected static C_9999_51_Home login(String company, String user, String password) {
        C_2000_51_Login login = startLogin();
        submitLogin(login, company, user, password);
        pressDialogButton(waitForDialog("Login Success"), AlertDialog.BUTTON_POSITIVE);
        idleUntil("Home to start", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(C_9999_51_Home.class, home).setup().get();
    }

    protected static C_9999_51_Home loginAdmin() {
        return login("ABC", "admin", "admin123");
    }

    protected static Fragment shownFragment(C_9999_51_Home home) {
        shadowOf(getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /** Clicks the menu row with this name in the menu list on Home. */
    protected static void openMenu(C_9999_51_Home home, String... names) {
        for (String name : names) {
            ListView list = (ListView) shownFragment(home).getView().findViewById(R.id.list);
            shadowOf(list).populateItems();
            int pos = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.vers)).getText().toString())) {
                    pos = i;
                }
            }
            if (pos < 0) {
                fail("No menu row " + name);
            }
            AdapterView.OnItemClickListener l = list.getOnItemClickListener();
            l.onItemClick(list, null, pos, pos);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Sends the Back key to the view that has the key listener. */
    protected static void pressBack(View root) {
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    /** The last e-mail the service wrote to its log for this address. */
    protected static String lastMailTo(String address) throws Exception {
        List<String> lines = Files.readAllLines(MAIL_LOG.toPath());
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith("MAIL to=" + address + " ")) {
                return lines.get(i);
            }
        }
        assertNotNull("no mail to " + address, null);
        return null;
    }

    /** Starts the screen the activity asked for last, as Android would, once it is of this class. */
    protected static <T extends Activity> T startedScreen(Activity from, Class<T> cls) {
        idleUntil(cls.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The row of the list (RecyclerView) that shows this text, bound as the list binds it; waits for it. */
    protected static View listRow(RecyclerView list, String text) {
        View[] found = new View[1];
        idleUntil("a row showing " + text, () -> (found[0] = rowShowing(list, text)) != null);
        return found[0];
    }

    /** The row of the list that shows this text now, or null. */
    @SuppressWarnings("unchecked")
    protected static View rowShowing(RecyclerView list, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (showsText(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static boolean showsText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses OK on the dialog that says this text. */
    protected static void confirmDialog(String text) {
        AlertDialog d = waitForDialog(text);
        pressDialogButton(d, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE
                ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Closes the dialog with this text with its Ok button. */
    protected static void ok(String text) {
        pressDialogButton(waitForDialog(text), AlertDialog.BUTTON_NEGATIVE);
    }

    /** The position of the spinner entry (spinner_item rows) showing this name, or -1. */
    protected static int entry(Spinner s, String name) {
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (name.equals(text(s.getAdapter().getView(i, null, s), R.id.text1))) {
                return i;
            }
        }
        return -1;
    }

    /** The list (RecyclerView) of the screen shown on Home. */
    protected static RecyclerView shownList(C_9999_51_Home home) {
        return shownFragment(home).getView().findViewById(R.id.recyclerview);
    }

    /** Waits for a list screen's project list to answer and checks that an empty one shows no "No response". */
    protected static void emptyProjectListShowsNoError(Fragment page) {
        idleUntil("the project list", () -> ReflectionHelpers.getField(page, "projectJsonArray") != null
                || lastToast() != null);
        assertNull(lastToast());
    }

    /** Goes back from a screen to its menu and opens the item with this name there; returns the new screen's list. */
    protected static RecyclerView backAndOpen(C_9999_51_Home home, String item) {
        pressBack(shownFragment(home).getView());
        openMenu(home, item);
        return shownList(home);
    }
}
