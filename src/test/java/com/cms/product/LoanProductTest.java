/*
 * Drives the loan product screens end to end from an admin login: the "Loan Products" list, its
 * add, edit and view form, and the "Loan Products Approval" list. Each test makes products with
 * its own codes, acts through list buttons, form buttons and their dialogs, then reopens a list to
 * read the status column, which takes the values asserted here as a product is saved, edited,
 * submitted, approved or rejected. A form is reached by clicking a list button and passing
 * next(home) to productForm, so every form check comes after the click that opens that form.
 */
package com.cms.product;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cms.R;
import com.cms.framework.C_9999_51_Home;
import com.cms.loan.LoanTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoanProductTest extends LoanTestBase {

    @Test
    public void productIsAddedEditedViewedAndDeleted() {
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Loan Products");
        assertEquals("Loan Product (Listing)", home.toolbar_title.getText().toString());
        // The list's add button keeps the id mBtnAddLabour, and next(home) is expected to return
        // the form this click starts.
        list.getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_4060_51_Loan_Product form = productForm(next(home));
        // The arguments run code, amount from, amount to, tenure from, tenure to, tenure unit and
        // collection frequency. The view checks below read 50000 back from edt_amt_to and 3 from
        // edt_ten_frm.
        fillProduct(form, "PU1", "5000", "50000", "3", "12", "week", "Weekly");
        form.findViewById(R.id.mBtnSave).performClick();
        pressDialogButton(waitForDialog("Loan Product has been saved successfully with Ref. No:"), AlertDialog.BUTTON_NEGATIVE);
        // Dismissing the success message with its negative button is expected to close the form as
        // well.
        assertTrue(form.isFinishing());

        View row = row(open(home, "Loan Products"), "PU1");
        assertEquals("PU1 loan", text(row, R.id.cRemark));
        // The cReported_Date column holds the tenure-to value, 12, and cVendor_Nam holds the
        // status, NR after a first save.
        assertEquals("12", text(row, R.id.cReported_Date));
        assertEquals("NR", text(row, R.id.cVendor_Nam));
        row.findViewById(R.id.btnEdit).performClick();
        form = productForm(next(home));
        // Editing must restore every spinner from the stored product, including the account
        // spinners that fillProduct is not given.
        assertEquals("week", shown(form, R.id.spin_unit));
        assertEquals("Interest on Loans", shown(form, R.id.spin_int_acc));
        type(form, R.id.edt_name, "PU1 weekly");
        form.findViewById(R.id.mBtnSave).performClick();
        pressDialogButton(waitForDialog("has been updated successfully"), AlertDialog.BUTTON_NEGATIVE);

        // The list is reopened so that the row shows the status after the edit, which turns from
        // NR to ER.
        list = open(home, "Loan Products");
        row = row(list, "PU1");
        assertEquals("ER", text(row, R.id.cVendor_Nam));
        row.findViewById(R.id.btnView).performClick();
        form = productForm(next(home));
        assertEquals("Loan Product (View)", text(form, R.id.actionbartitle));
        assertEquals("PU1 weekly", text(form, R.id.edt_name));
        assertEquals("50000", text(form, R.id.edt_amt_to));
        assertEquals("3", text(form, R.id.edt_ten_frm));
        assertEquals("Weekly", shown(form, R.id.spin_coll_freq));
        assertEquals("Loans to Clients", shown(form, R.id.spin_prin_acc));
        // In view mode the code can't be changed and the submit button is removed from the layout.
        assertFalse(form.findViewById(R.id.edt_code).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.mBtnSubmit).getVisibility());

        // Delete runs from the row of the list opened before the view, so that same fragment can
        // be checked afterwards.
        row.findViewById(R.id.btndelete).performClick();
        pressDialogButton(waitForDialog("Are you  sure to delete"), AlertDialog.BUTTON_POSITIVE);
        waitForDialog("Loan Product has been deleted successfully");
        // The row must leave the list already on screen without reopening it, and must also be
        // absent from a freshly opened list.
        assertNull(findRow(list.getView().findViewById(R.id.recyclerview), "PU1"));
        assertNull(findRow(open(home, "Loan Products").getView().findViewById(R.id.recyclerview), "PU1"));
    }

    @Test
    public void productIsSubmittedFromTheFormAndFromTheList() {
        C_9999_51_Home home = loginAdmin();
        // Passing true is expected to leave PS1 submitted, as the status check below shows. PS2 is
        // only saved, so it can be submitted from its list row.
        addProduct(home, "PS1", true);
        addProduct(home, "PS2", false);
        Fragment list = open(home, "Loan Products");
        assertEquals("Submitted", text(row(list, "PS1"), R.id.cVendor_Nam));
        row(list, "PS2").findViewById(R.id.btnSubmit).performClick();
        waitForDialog("Loan Product has been submitted successfully");
        assertNull(findRow(list.getView().findViewById(R.id.recyclerview), "PS2"));

        Fragment approval = open(home, "Loan Products Approval");
        // The result is not used: the lookup alone checks that PS1 reached the approval list.
        row(approval, "PS1");
        assertEquals("PS2 loan", text(row(approval, "PS2"), R.id.cRemark));
    }

    @Test
    public void productsAreApprovedAndRejectedFromTheListAndTheForm() {
        C_9999_51_Home home = loginAdmin();
        addProduct(home, "PA1", true);
        addProduct(home, "PA2", true);
        addProduct(home, "PA3", true);
        Fragment approval = open(home, "Loan Products Approval");
        // On the approval list the row's submit button approves and its delete button rejects, and
        // neither asks for confirmation first.
        row(approval, "PA1").findViewById(R.id.btnSubmit).performClick();
        pressDialogButton(waitForDialog("Loan Product has been approved successfully"), AlertDialog.BUTTON_NEGATIVE);
        row(approval, "PA2").findViewById(R.id.btndelete).performClick();
        pressDialogButton(waitForDialog("Loan Product has been rejected successfully"), AlertDialog.BUTTON_NEGATIVE);
        // The third product is approved from the form instead, which opens with an approval title
        // and its own approve button.
        row(approval, "PA3").findViewById(R.id.btnView).performClick();
        C_4060_51_Loan_Product form = productForm(next(home));
        assertEquals("Loan Product-Approval (View)", text(form, R.id.actionbartitle));
        assertEquals("PA3 loan", text(form, R.id.edt_name));
        form.findViewById(R.id.btn_approve).performClick();
        pressDialogButton(waitForDialog("Loan Product has been approved successfully"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(form.isFinishing());

        Fragment list = open(home, "Loan Products");
        assertEquals("Approved", text(row(list, "PA1"), R.id.cVendor_Nam));
        // A rejected product shows DR. An approved product shows Approved and no longer appears on
        // the approval list.
        assertEquals("DR", text(row(list, "PA2"), R.id.cVendor_Nam));
        assertEquals("Approved", text(row(list, "PA3"), R.id.cVendor_Nam));
        assertNull(findRow(open(home, "Loan Products Approval").getView().findViewById(R.id.recyclerview), "PA3"));
    }

    @Test
    public void usedCodesAndReversedRangesAreRefused() {
        C_9999_51_Home home = loginAdmin();
        addProduct(home, "PC1", false);
        open(home, "Loan Products").getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_4060_51_Loan_Product form = productForm(next(home));
        // The lowercase "pc1" must clash with the saved "PC1", so the code check has to ignore
        // case. Submit runs the check as well as Save.
        fillProduct(form, "pc1", "1000", "2000", "1", "6", "month", "Monthly");
        form.findViewById(R.id.mBtnSubmit).performClick();
        pressDialogButton(waitForDialog("Code already exists"), AlertDialog.BUTTON_NEGATIVE);
        // Amount to is 2000, so an amount from of 3000 is refused. Setting it back to 2000 makes
        // the two equal, and that must pass because the next error is about tenure.
        type(form, R.id.edt_amt_frm, "3000");
        form.findViewById(R.id.mBtnSave).performClick();
        pressDialogButton(waitForDialog("Amount From should be less than or equal to Amount To"), AlertDialog.BUTTON_NEGATIVE);
        type(form, R.id.edt_amt_frm, "2000");
        // Tenure to is 6, so a tenure from of 7 is reversed.
        type(form, R.id.edt_ten_frm, "7");
        form.findViewById(R.id.mBtnSave).performClick();
        pressDialogButton(waitForDialog("Tenure From should be less than or equal to Tenure To"), AlertDialog.BUTTON_NEGATIVE);

        // Saving PC1 unchanged must succeed, so the duplicate check must not count the product
        // being edited.
        row(open(home, "Loan Products"), "PC1").findViewById(R.id.btnEdit).performClick();
        form = productForm(next(home));
        form.findViewById(R.id.mBtnSave).performClick();
        waitForDialog("has been updated successfully");
    }
}
