package com.cms.progress_ud;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cms.AppTestBase;
import com.cms.R;
import com.cms.framework.C_9999_51_Home;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.Predicate;

import stub.TestRecords;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the daily status tests: projects, list rows, the batch form and its item dialog. */
@Config(shadows = DeviceSpinner.class)
abstract class DailyStatusTestBase extends AppTestBase {

    /** An approved project, as the projects module keeps it; returns its id. */
    static String project(String name) throws Exception {
        return TestRecords.put(server, "ABC", "projects", "prj_id", "PRJ", new JSONObject().put("prj_code", name)
                .put("prj_name", name).put("prj_status", "Approved"));
    }

    /** One line item as a person fills the item dialog. */
    static class Item {
        String block = "NA/NA", category, activity, qty, remark = "";
        boolean estimated, measured;
        File file;

        Item(String category, String activity, String qty) {
            this.category = category;
            this.activity = activity;
            this.qty = qty;
        }

        Item block(String b) {
            block = b;
            return this;
        }

        Item estimated() {
            estimated = true;
            return this;
        }

        Item measured() {
            measured = true;
            return this;
        }

        Item remark(String r) {
            remark = r;
            return this;
        }

        Item file(File f) {
            file = f;
            return this;
        }
    }

    static Fragment open(C_9999_51_Home home, String menu) {
        openMenu(home, "Daily Status", menu);
        return shownFragment(home);
    }

    /** Goes back from a list to the Daily Status menu and opens another of its screens. */
    static Fragment switchTo(C_9999_51_Home home, Fragment from, String menu) {
        pressBack(from.getView());
        openMenu(home, menu);
        return shownFragment(home);
    }

    static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 100000);
    }

    /** The list row showing this ref no, or null. */
    static View findRow(RecyclerView rv, String ref) {
        layout(rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null && ref.equals(text(h.itemView, R.id.cBatchID))) {
                return h.itemView;
            }
        }
        return null;
    }

    /** Waits for the list to show a row with this ref no that meets the condition. */
    static View row(Fragment list, String ref, Predicate<View> condition) {
        RecyclerView rv = list.getView().findViewById(R.id.recyclerview);
        idleUntil("a row " + ref, () -> findRow(rv, ref) != null && condition.test(findRow(rv, ref)));
        return findRow(rv, ref);
    }

    static View row(Fragment list, String ref) {
        return row(list, ref, r -> true);
    }

    /** Reloads a list as it does when its screen comes back. */
    static void reload(Fragment list) {
        list.onResume();
        shadowOf(getMainLooper()).idle();
    }

    static void reloadWithout(Fragment list, String ref) {
        list.onResume();
        RecyclerView rv = list.getView().findViewById(R.id.recyclerview);
        idleUntil("no row " + ref, () -> findRow(rv, ref) == null);
    }

    static boolean black(View row) {
        return ((TextView) row.findViewById(R.id.cProject_NO)).getCurrentTextColor()
                == row.getResources().getColor(R.color.black);
    }

    /** Starts the screen that the host was last asked to open. */
    static <T extends Activity> T started(Activity host, Class<T> screen) {
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Presses a row's icon and starts the form it opens, once the form has loaded. */
    static C_2500_98_Status_Tracking_View openFrom(View row, int icon, Activity host) {
        row.findViewById(icon).performClick();
        shadowOf(getMainLooper()).idle();
        return loaded(started(host, C_2500_98_Status_Tracking_View.class));
    }

    /** Waits for the form's start-up chain, and for its stored items unless it is a new batch. */
    static C_2500_98_Status_Tracking_View loaded(C_2500_98_Status_Tracking_View form) {
        idleUntil("the form to load", () -> !ShadowDialog.getLatestDialog().isShowing()
                && (!form.getIntent().hasExtra("sta_batch_id") || items(form) > 0));
        return form;
    }

    static void pick(Spinner s, String name) {
        idleUntil(name + " in the list", () -> entry(s, name) >= 0);
        s.setSelection(entry(s, name));
        shadowOf(getMainLooper()).idle();
    }

    /** Picks a date with a date-picker dialog the screen has just opened. */
    static void pickDate(int year, int month, int day) {
        shadowOf(getMainLooper()).idle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month - 1, day);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** A small real file in the sandbox, as a picker hands it over. */
    static File file(String name, String content) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Taps an attachment slot of the item dialog and chooses from its menu. */
    static void attachmentMenu(Dialog item, int slot, String choice) {
        item.findViewById(slot).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        CharSequence[] choices = shadowOf(menu).getItems();
        for (int i = 0; i < choices.length; i++) {
            if (choice.contentEquals(choices[i])) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No " + choice + " in the attachment menu");
    }

    /** Chooses a file for an attachment slot through the app's picker. */
    static void attach(Activity form, Dialog item, int slot, File f) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        attachmentMenu(item, slot, "Choose from Library");
        Intent picker = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        shadowOf(getMainLooper()).idle();
    }

    /** Chooses an activity from the form's own activity list (the spinner opens it on touch). */
    static void chooseActivity(Dialog item, String name) {
        Spinner s = item.findViewById(R.id.spi_product);
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog list = ShadowDialog.getLatestDialog();
        ListView lv = list.findViewById(R.id.list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) != null && name.equals(text(lv.getAdapter().getView(i, null, lv), R.id.text1))) {
                lv.performItemClick(null, i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No activity " + name);
    }

    /** Opens the item dialog with "add" (or a listed item, by its row), and returns it. */
    static Dialog itemDialog(C_2500_98_Status_Tracking_View form, int row) {
        View target = row < 0 ? form.findViewById(R.id.txtaddDetail)
                : ((LinearLayout) form.findViewById(R.id.recyclerview1)).getChildAt(row);
        target.performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the item dialog and presses Add (or Update). */
    static void fill(C_2500_98_Status_Tracking_View form, Dialog d, Item it) {
        pick(d.findViewById(R.id.spi_block), it.block);
        pick(d.findViewById(R.id.spi_category), it.category);
        chooseActivity(d, it.activity);
        ((EditText) d.findViewById(R.id.edtlabour)).setText(it.qty);
        ((CheckBox) d.findViewById(R.id.mChkEstimationFlag)).setChecked(it.estimated);
        d.findViewById(it.measured ? R.id.rad_btn_measure : R.id.rad_btn_wage).performClick();
        ((EditText) d.findViewById(R.id.edtremark)).setText(it.remark);
        if (it.file != null) {
            attach(form, d, R.id.mImgAttachment, it.file);
        }
        d.findViewById(R.id.btnAdd).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void addItem(C_2500_98_Status_Tracking_View form, Item it) {
        fill(form, itemDialog(form, -1), it);
    }

    static int items(Activity form) {
        return ((LinearLayout) form.findViewById(R.id.recyclerview1)).getChildCount();
    }

    /** The activity names of the form's item rows, in their order. */
    static String itemNames(Activity form) {
        LinearLayout rows = form.findViewById(R.id.recyclerview1);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            b.append(i == 0 ? "" : ",").append(text(rows.getChildAt(i), R.id.txtdescription));
        }
        return b.toString();
    }

    /** Fills a new batch's header and items in the form. */
    static void fillBatch(C_2500_98_Status_Tracking_View form, String project, String date, String remark, Item... items) {
        pick(form.findViewById(R.id.mSpinnerProjectNumber), project);
        if (date != null) {
            form.findViewById(R.id.edtPicdate).performClick();
            String[] ymd = date.split("-");
            pickDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        }
        type(form, R.id.mEditRemark, remark);
        for (Item it : items) {
            addItem(form, it);
        }
    }

    /** Makes a batch with the list's add button and Save; returns its ref no as the app shows it. */
    static String saveBatch(C_9999_51_Home home, Fragment list, String project, String date, String remark, Item... items) {
        list.getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_2500_98_Status_Tracking_View form = loaded(started(home, C_2500_98_Status_Tracking_View.class));
        fillBatch(form, project, date, remark, items);
        form.findViewById(R.id.mBtnSave).performClick();
        AlertDialog done = waitForDialog("has been created successfully with Ref No:");
        String ref = String.valueOf(shadowOf(done).getMessage()).replaceAll("(?s).*Ref No:", "");
        pressDialogButton(done, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(form.isFinishing());
        reload(list);
        return ref;
    }
}
