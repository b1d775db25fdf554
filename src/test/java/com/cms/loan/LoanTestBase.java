package com.cms.loan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.cms.AppTestBase;
import com.cms.R;
import com.cms.framework.C_2050_51_Menu_List;
import com.cms.framework.C_9999_51_Home;
import com.cms.product.C_4060_51_Loan_Product;

import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the loan product and loan screens: lists, rows, spinners and the product form. */
public abstract class LoanTestBase extends AppTestBase {

    /** Opens a leaf of the Loans menu, from the drawer's Menu item when a list is showing. */
    protected static Fragment open(C_9999_51_Home home, String leaf) {
        if (!(shownFragment(home) instanceof C_2050_51_Menu_List)) {
            ((NavigationView) home.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(R.id.nav_item_inbox, 0);
        }
        openMenu(home, "Loans", leaf);
        return shownFragment(home);
    }

    /** The intent of the screen the last click started from Home. */
    protected static Intent next(C_9999_51_Home home) {
        idleUntil("a screen to start", () -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The list row whose Code column shows code, once the list has it. */
    protected static View row(Fragment list, String code) {
        return row(list, R.id.cProject_NO, code);
    }

    /** The list row whose column (the row's TextView id) shows text, once the list has it. */
    protected static View row(Fragment list, int column, String text) {
        RecyclerView rv = list.getView().findViewById(R.id.recyclerview);
        View[] found = new View[1];
        idleUntil("a row " + text, () -> (found[0] = findRow(rv, column, text)) != null);
        return found[0];
    }

    protected static View findRow(RecyclerView rv, String code) {
        return findRow(rv, R.id.cProject_NO, code);
    }

    protected static View findRow(RecyclerView rv, int column, String text) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 50000);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null && text.equals(text(h.itemView, column))) {
                return h.itemView;
            }
        }
        return null;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks the spinner row that shows this text. */
    protected static void select(Activity a, int spinnerId, String shown) {
        Spinner s = a.findViewById(spinnerId);
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (shown.equals(text(s.getAdapter().getView(i, null, s), R.id.text1))) {
                s.setSelection(i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail("No " + shown + " to pick");
    }

    /** The text the spinner shows for its selected row. */
    protected static String shown(Activity a, int spinnerId) {
        Spinner s = a.findViewById(spinnerId);
        return text(s.getAdapter().getView(s.getSelectedItemPosition(), null, s), R.id.text1);
    }

    /** The product form, once its account keys (and, but in add mode, its record) have arrived. */
    protected static C_4060_51_Loan_Product productForm(Intent intent) {
        C_4060_51_Loan_Product form = Robolectric.buildActivity(C_4060_51_Loan_Product.class, intent).setup().get();
        Spinner keys = form.findViewById(R.id.spin_int_acc);
        boolean add = "add".equals(intent.getStringExtra("option"));
        idleUntil("the product form to load", () -> keys.getAdapter() != null
                && (add || text(form, R.id.edt_code).length() > 0));
        shadowOf(getMainLooper()).idle();
        return form;
    }

    /** Fills the product form: 12% interest, 2% processing, service charge 100. */
    protected static void fillProduct(Activity form, String code, String amtFrom, String amtTo, String tenFrom,
                                      String tenTo, String unit, String frequency) {
        type(form, R.id.edt_code, code);
        type(form, R.id.edt_name, code + " loan");
        type(form, R.id.edt_amt_frm, amtFrom);
        type(form, R.id.edt_amt_to, amtTo);
        type(form, R.id.edt_ten_frm, tenFrom);
        type(form, R.id.edt_ten_to, tenTo);
        select(form, R.id.spin_unit, unit);
        select(form, R.id.spin_coll_freq, frequency);
        type(form, R.id.edt_cost, "12");
        type(form, R.id.mEditRemark, "2");
        type(form, R.id.edt_serv_chg, "100");
        select(form, R.id.spin_prin_acc, "Loans to Clients");
        select(form, R.id.spin_int_acc, "Interest on Loans");
    }

    /** Adds a product from the list's add button and saves (or submits) it. */
    protected static void addProduct(C_9999_51_Home home, String code, boolean submit) {
        open(home, "Loan Products").getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_4060_51_Loan_Product form = productForm(next(home));
        fillProduct(form, code, "1000", "100000", "1", "24", "month", "Monthly");
        form.findViewById(submit ? R.id.mBtnSubmit : R.id.mBtnSave).performClick();
        pressDialogButton(waitForDialog(submit ? "submited successfully" : "saved successfully"), AlertDialog.BUTTON_NEGATIVE);
    }

    /** Adds and submits a product, then approves it from the approval list. */
    protected static void approvedProduct(C_9999_51_Home home, String code) {
        addProduct(home, code, true);
        row(open(home, "Loan Products Approval"), code).findViewById(R.id.btnSubmit).performClick();
        pressDialogButton(waitForDialog("approved successfully"), AlertDialog.BUTTON_NEGATIVE);
    }
}
