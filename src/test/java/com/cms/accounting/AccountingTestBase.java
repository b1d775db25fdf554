package com.cms.accounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.cms.AppTestBase;
import com.cms.R;
import com.cms.framework.C_9999_51_Home;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import stub.TestRecords;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the accounting tests: records other modules keep, list rows, forms and pickers. */
abstract class AccountingTestBase extends AppTestBase {

    /** An approved project, as the projects module keeps it; returns its id. */
    static String project(String code) throws Exception {
        return TestRecords.put(server, "ABC", "projects", "prj_id", "PRJ", new JSONObject().put("prj_code", code)
                .put("prj_name", "Project " + code).put("prj_status", "Approved"));
    }

    /** A party of a type and status, as the masters module keeps it; returns its id. */
    static String party(String code, String type, String status) throws Exception {
        return TestRecords.put(server, "ABC", "parties", "par_id", "PAR", new JSONObject().put("par_code", code)
                .put("par_dname", "Party " + code).put("par_type", type).put("par_status", status));
    }

    /** Opens a screen through the menu rows with these names. */
    static Fragment open(C_9999_51_Home home, String... menu) {
        openMenu(home, menu);
        return shownFragment(home);
    }

    /** Goes back from a list to the Accounting menu and opens another of its screens. */
    static Fragment switchTo(C_9999_51_Home home, Fragment from, String menu) {
        pressBack(from.getView());
        openMenu(home, menu);
        return shownFragment(home);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list rows showing this journal no. */
    static List<View> allRows(Fragment list, String no) {
        RecyclerView rv = list.getView().findViewById(R.id.recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 100000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null && no.equals(text(h.itemView, R.id.cProject_NO))) {
                rows.add(h.itemView);
            }
        }
        return rows;
    }

    static int rows(Fragment list, String no) {
        return allRows(list, no).size();
    }

    /** The first list row showing this journal no, or null. */
    static View findRow(Fragment list, String no) {
        List<View> rows = allRows(list, no);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Waits for the list to show a row with this journal no that meets the condition. */
    static View row(Fragment list, String no, Predicate<View> condition) {
        idleUntil("a row " + no, () -> findRow(list, no) != null && condition.test(findRow(list, no)));
        return findRow(list, no);
    }

    static View row(Fragment list, String no) {
        return row(list, no, r -> true);
    }

    /** Reloads a list as it does when its screen comes back, and waits for the row to be gone. */
    static void reloadWithout(Fragment list, String no) {
        list.onResume();
        idleUntil("no row " + no, () -> findRow(list, no) == null);
    }

    static boolean black(View row) {
        return ((TextView) row.findViewById(R.id.cProject_NO)).getCurrentTextColor()
                == row.getResources().getColor(R.color.black);
    }

    /** Starts the form that the host was last asked to open. */
    static <T extends Activity> T startedForm(Activity host, Class<T> form) {
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(form.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(form, intent).setup().get();
    }

    /** Presses a row's icon and starts the form it opens. */
    static <T extends Activity> T openFrom(View row, int icon, Activity host, Class<T> form) {
        row.findViewById(icon).performClick();
        return startedForm(host, form);
    }

    /** Whether a spinner of the generate form has the entry with this name selected. */
    static boolean shows(Spinner s, String name) {
        return entry(s, name) >= 0 && s.getSelectedItemPosition() == entry(s, name);
    }

    /** Waits for a spinner of the generate form to offer the name, then picks it. */
    static void pick(Activity form, int spinner, String name) {
        Spinner s = form.findViewById(spinner);
        idleUntil(name + " in the list", () -> entry(s, name) >= 0);
        s.setSelection(entry(s, name));
        shadowOf(getMainLooper()).idle();
    }

    /** Fills the generate form (cash account, project, supplier by name, due date) and presses Generate. */
    static void generate(Activity form, String project, String supplier, String due) {
        pick(form, R.id.mSpinnerPaymentfrom, "Cash in Hand");
        pick(form, R.id.mSpinnerProjectName, project);
        pick(form, R.id.mSpinnerSupplierName, supplier);
        type(form, R.id.edtDuedate, due);
        form.findViewById(R.id.btnGenerate).performClick();
    }

    /** Opens the generate form with the list's add button, fills it and waits for the created message. */
    static void generateFromList(C_9999_51_Home home, Fragment list, Class<? extends Activity> form,
                                 String project, String supplier, String due) {
        list.getView().findViewById(R.id.mBtnAddLabour).performClick();
        Activity f = startedForm(home, form);
        generate(f, project, supplier, due);
        ok("has been created successfully");
        assertTrue(f.isFinishing());
        list.onResume();
    }

    /**
     * Invoices of a project and supplier made through the invoice screens, one for each due date,
     * submitted and approved; leaves Home on the Accounting menu.
     */
    static void approvedInvoices(C_9999_51_Home home, String project, String supplier, String no, String... dues) {
        Fragment list = open(home, "Accounting", "Invoices");
        for (String due : dues) {
            generateFromList(home, list, C_3006_51_Invoice_Generation.class, project, supplier, due);
        }
        idleUntil("the invoices", () -> rows(list, no) == dues.length);
        for (int i = 0; i < dues.length; i++) {
            row(list, no, AccountingTestBase::black).findViewById(R.id.btnSubmit).performClick();
            ok("Invoice Generation has been submitted successfully");
        }
        Fragment approvals = switchTo(home, list, "Invoices Approval");
        for (int i = 0; i < dues.length; i++) {
            row(approvals, no).findViewById(R.id.btnSubmit).performClick();
            ok("Invoice Generation has been approved successfully");
        }
        pressBack(approvals.getView());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
