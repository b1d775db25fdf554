/*
 * Runs the same upkeep and approval scenario against five party types, using the Type table. Each
 * Type pairs a party code and menu label with the texts its screens show and with the form, list
 * and approval classes they are expected to be. Parties are added through the list's Add button
 * with codes built from a shared counter. They are then found by code and edited, viewed, deleted,
 * submitted, approved and rejected, and the status column is checked after each step. codes()
 * reads every adapter row, and valueRow and red read the approval view's old and new values. Other
 * tests cover reserved characters in a name, empty code or name, and re-approval of an edited
 * client.
 */
package com.cms.master;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.AppTestBase;
import com.cms.R;
import com.cms.framework.C_9999_51_Home;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Clients, suppliers, vendors, employees and sub-contracters: their lists, the party form and their approval. */
public class PartyTest extends AppTestBase {

    /** A party type as its screens show it. */
    private static final class Type {
        /**
         * code prefixes each party code and is checked on approval rows; menu names the list; name
         * begins the list, form and message texts; approvalName begins only the approval view's
         * title.
         */
        final String code, menu, name, approvalName;
        final Class<? extends C_2120_51_Party> form;
        /**
         * list and approvals are the fragment classes that the list and approval menu items are
         * expected to show.
         */
        final Class<? extends Fragment> list, approvals;

        Type(String code, String menu, String name, String approvalName, Class<? extends C_2120_51_Party> form,
             Class<? extends Fragment> list, Class<? extends Fragment> approvals) {
            this.code = code;
            this.menu = menu;
            this.name = name;
            this.approvalName = approvalName;
            this.form = form;
            this.list = list;
            this.approvals = approvals;
        }
    }

    private static final Type CLIENT = new Type("CL", "Clients", "Client", "Client", C_2120_51_Client.class,
            C_2120_62_Client.class, C_2120_63_Client.class);
    private static final Type SUPPLIER = new Type("SU", "Suppliers", "Supplier", "Supplier", C_2121_51_Supplier.class,
            C_2121_62_Supplier.class, C_2121_63_Supplier.class);
    /**
     * For vendors the approval view's title uses "Vender", so approvalName differs from name.
     */
    private static final Type VENDOR = new Type("VE", "Vendors", "Vendor", "Vender", C_2122_51_Vendor.class,
            C_2122_62_Vendor.class, C_2122_63_Vendor.class);
    private static final Type EMPLOYEE = new Type("EM", "Employees", "Employee", "Employee", C_2123_51_Employee.class,
            C_2123_62_Employee.class, C_2123_63_Employee.class);
    /**
     * Here name and approvalName differ too: "Sub. Contracter" against "Sub. Contract".
     */
    private static final Type SUB_CONTRACTER = new Type("SC", "Sub Contracters", "Sub. Contracter", "Sub. Contract",
            C_2124_51_Sub_Contracter.class, C_2124_62_Sub_Contracter.class, C_2124_63_Sub_Contracter.class);

    /**
     * Static counter shared by all tests, so codes such as "CL-3" are not repeated within a run.
     */
    private static int made;

    private static String field(Activity a, int id) {
        // Reads through the decor view so that views outside the content, such as the action bar
        // title, are found as well.
        return text(a.getWindow().getDecorView(), id);
    }

    /** Opens the type's list from the menu. */
    private static RecyclerView openList(C_9999_51_Home home, Type t) {
        openMenu(home, "Masters", t.menu);
        // Checks both the fragment class and the toolbar title before the list is used.
        assertTrue(t.list.isInstance(shownFragment(home)));
        assertEquals(t.name + " (Listing)", home.toolbar_title.getText().toString());
        return shownList(home);
    }

    /**
     * The screen class is a parameter because edit and view open the party form, while an approval
     * row's view opens C_9999_61_Client.
     */
    private static <T extends Activity> T openRow(C_9999_51_Home home, RecyclerView list, String code, int button, Class<T> screen) {
        listRow(list, code).findViewById(button).performClick();
        return startedScreen(home, screen);
    }

    /** Adds a party through the shown list's Add and the form, saved or submitted; returns its code. */
    private static String addParty(C_9999_51_Home home, Type t, boolean submit) {
        shownFragment(home).getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_2120_51_Party form = startedScreen(home, t.form);
        assertEquals(t.name + " (New)", field(form, R.id.actionbartitle));
        // With made at 2 and the vendor type, the code is "VE-3", the name "Name VE-3" and the
        // remark "Remark VE-3", so later checks can rebuild them from the code.
        String code = t.code + "-" + (++made);
        type(form, R.id.edt_code, code);
        type(form, R.id.edt_name, "Name " + code);
        type(form, R.id.mEditRemark, "Remark " + code);
        form.findViewById(submit ? R.id.mBtnSubmit : R.id.mBtnSave).performClick();
        confirmDialog(t.name + " has been " + (submit ? "submited" : "saved") + " successfully");
        assertTrue(form.isFinishing());
        return code;
    }

    /** The codes the list shows, row by row. */
    private static List<String> codes(RecyclerView list) {
        // Waits only for loading to end, not for any row, so it can show that a row is absent.
        idleUntil("the list", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog && d.isShowing());
        });
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position instead of reading laid-out
            // children, so rows off screen are read too; each entry is "code status", e.g. "CL-4
            // Submitted".
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(text(holder.itemView, R.id.cProject_NO) + " " + text(holder.itemView, R.id.cVendor_Nam));
        }
        return out;
    }

    /**
     * Every job of one type: add (save, or save and submit), edit, view, delete and submit in its
     * list; its approval list shows what was submitted, opens the approval view, approves and
     * rejects; an approved row can't be submitted again.
     */
    private void upkeepAndApproval(Type t) {
        C_9999_51_Home home = loginAdmin();
        RecyclerView list = openList(home, t);
        // One party is submitted straight away and two are only saved: one to keep and edit, one
        // to delete.
        String submitted = addParty(home, t, true);
        String kept = addParty(home, t, false);
        String dropped = addParty(home, t, false);

        list = backAndOpen(home, t.menu);
        View row = listRow(list, kept);
        assertTrue(text(row, R.id.cBatchID).matches("\\d{4}/\\d+"));
        assertEquals("NR", text(row, R.id.cVendor_Nam));
        assertEquals("Name " + kept, text(row, R.id.cReported_Date));
        assertEquals("Remark " + kept, text(row, R.id.cRemark));
        // The reference stays the same through edit, submit and reject, and those messages quote
        // it.
        String ref = text(row, R.id.cBatchID);

        C_2120_51_Party edit = openRow(home, list, kept, R.id.btnEdit, t.form);
        assertEquals(t.name + " (Edit)", field(edit, R.id.actionbartitle));
        assertEquals(ref, field(edit, R.id.txt_ref_no));
        // The title and reference can show before the record's fields arrive, so this waits for
        // the code before typing.
        idleUntil("the party", () -> kept.equals(field(edit, R.id.edt_code)));
        type(edit, R.id.edt_name, "Renamed " + kept);
        edit.findViewById(R.id.mBtnSave).performClick();
        confirmDialog(t.name + " has been updated successfully with Ref. No:" + ref);

        list = backAndOpen(home, t.menu);
        // Editing a saved party changes its status from NR to ER.
        assertEquals("ER", text(listRow(list, kept), R.id.cVendor_Nam));
        C_2120_51_Party view = openRow(home, list, kept, R.id.btnView, t.form);
        assertEquals(t.name + " (View)", field(view, R.id.actionbartitle));
        idleUntil("the party", () -> ("Renamed " + kept).equals(field(view, R.id.edt_name)));
        assertEquals("Remark " + kept, field(view, R.id.mEditRemark));
        assertFalse(view.findViewById(R.id.edt_name).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.mBtnSave).getVisibility());

        listRow(list, kept).findViewById(R.id.btnSubmit).performClick();
        confirmDialog(t.name + " has been submited successfully with Ref. No:" + ref);
        listRow(list, dropped).findViewById(R.id.btndelete).performClick();
        confirmDialog("Are you  sure to delete the record");
        confirmDialog(t.name + " has been deleted successfully");
        // Joining the list into one string lets a single contains() check all rows for the deleted
        // code.
        assertFalse(codes(backAndOpen(home, t.menu)).toString().contains(dropped));

        RecyclerView approvals = backAndOpen(home, t.menu + " Approval");
        assertTrue(t.approvals.isInstance(shownFragment(home)));
        assertEquals(t.name + "-Approval (Listing)", home.toolbar_title.getText().toString());
        List<String> pending = codes(approvals);
        // Both the party submitted when it was added and the one submitted from the list wait for
        // approval.
        assertTrue(pending.contains(submitted + " Submitted") && pending.contains(kept + " Submitted"));
        for (String p : pending) {
            // Every pending row must belong to this type and be Submitted; the deleted party and
            // other types' parties must not appear.
            assertTrue(p, p.startsWith(t.code + "-") && p.endsWith(" Submitted"));
        }
        C_9999_61_Client detail = openRow(home, approvals, submitted, R.id.btnView, C_9999_61_Client.class);
        assertEquals(t.approvalName + "-Approval (View)", field(detail, R.id.actionbartitle));
        // The close button is pressed only once the value rows have filled in.
        idleUntil("the values", () -> ((ViewGroup) detail.findViewById(R.id.ll_data_list)).getChildCount() == 3);
        detail.findViewById(R.id.mBtnClose).performClick();
        assertTrue(detail.isFinishing());

        // On the approval list, btnSubmit approves and btndelete rejects; the reject message
        // writes "Ref No:" without the dot used in the update and submit messages.
        listRow(approvals, submitted).findViewById(R.id.btnSubmit).performClick();
        confirmDialog(t.name + " has been approved successfully");
        listRow(approvals, kept).findViewById(R.id.btndelete).performClick();
        confirmDialog(t.name + " has been rejected successfully with Ref No:" + ref);

        list = backAndOpen(home, t.menu);
        View approved = listRow(list, submitted);
        assertEquals("Approved", text(approved, R.id.cVendor_Nam));
        // An approved row's submit button is disabled, while a rejected (DR) row can be submitted
        // again.
        assertFalse(approved.findViewById(R.id.btnSubmit).isEnabled());
        View rejected = listRow(list, kept);
        assertEquals("DR", text(rejected, R.id.cVendor_Nam));
        assertTrue(rejected.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void clientsAreKeptAndApproved() {
        upkeepAndApproval(CLIENT);
    }

    @Test
    public void suppliersAreKeptAndApproved() {
        upkeepAndApproval(SUPPLIER);
    }

    @Test
    public void vendorsAreKeptAndApproved() {
        upkeepAndApproval(VENDOR);
    }

    @Test
    public void employeesAreKeptAndApproved() {
        upkeepAndApproval(EMPLOYEE);
    }

    @Test
    public void subContractersAreKeptAndApproved() {
        upkeepAndApproval(SUB_CONTRACTER);
    }

    @Test
    public void aNameWithReservedCharactersIsSavedListedAndViewedWhole() {
        // &, + and % are special in URL query and form encoding; the name must come back unchanged
        // in the list and the view.
        String name = "Patel & Co + Sons 100%";
        C_9999_51_Home home = loginAdmin();
        openList(home, CLIENT);
        shownFragment(home).getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_2120_51_Party form = startedScreen(home, CLIENT.form);
        String code = CLIENT.code + "-" + (++made);
        type(form, R.id.edt_code, code);
        type(form, R.id.edt_name, name);
        form.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Client has been saved successfully");

        RecyclerView list = backAndOpen(home, CLIENT.menu);
        assertEquals(name, text(listRow(list, code), R.id.cReported_Date));
        C_2120_51_Party view = openRow(home, list, code, R.id.btnView, CLIENT.form);
        // The last step waits for the view to show the full name.
        idleUntil("the party", () -> name.equals(field(view, R.id.edt_name)));
    }

    @Test
    public void partyFormRefusesAnEmptyCodeOrName() {
        C_9999_51_Home home = loginAdmin();
        openList(home, CLIENT);
        shownFragment(home).getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_2120_51_Party form = startedScreen(home, CLIENT.form);
        type(form, R.id.edt_name, "No code");
        // Refused because the code is empty.
        form.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Please provide complete data");
        type(form, R.id.edt_code, "CL-nameless");
        // A name of one space is refused as well, here on submit.
        type(form, R.id.edt_name, " ");
        form.findViewById(R.id.mBtnSubmit).performClick();
        confirmDialog("Please provide complete data");
        assertFalse(form.isFinishing());
    }

    /** The approval view's row for this label: its old and new value views. */
    private static View valueRow(C_9999_61_Client detail, String label) {
        ViewGroup rows = detail.findViewById(R.id.ll_data_list);
        // Waits for at least one row, then matches on the label; the AssertionError lists the
        // missing label.
        idleUntil("the values", () -> rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(text(rows.getChildAt(i), R.id.txt_label))) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + label);
    }

    private static boolean red(View row) {
        // The new value counts as changed when its text colour equals R.color.red.
        return ((TextView) row.findViewById(R.id.txt_new)).getCurrentTextColor()
                == row.getResources().getColor(R.color.red);
    }

    /** Opens the party's row for editing, types into one field and saves or submits. */
    private static void edit(C_9999_51_Home home, Type t, String code, int field, String value, boolean submit) {
        C_2120_51_Party edit = openRow(home, backAndOpen(home, t.menu), code, R.id.btnEdit, t.form);
        // Waits for the record's code to show, so typing goes into the loaded record.
        idleUntil("the party", () -> code.equals(field(edit, R.id.edt_code)));
        type(edit, field, value);
        // No dialog is confirmed here; the caller expects the message, which differs by state:
        // updated, submitted, or refused for a submitted record.
        edit.findViewById(submit ? R.id.mBtnSubmit : R.id.mBtnSave).performClick();
    }

    /**
     * An approved party is edited (twice before it is submitted) and goes back through approval:
     * the approval view shows each field's last approved value and now, the changed ones in red
     * (blank before a first approval), and approves or rejects; a submitted party can't be edited, a
     * rejected one goes back to its maker, and an approved one can't be deleted, edited or not.
     */
    @Test
    public void approvedClientIsEditedAndItsApprovalViewShowsTheChangesSinceItsApproval() {
        C_9999_51_Home home = loginAdmin();
        openList(home, CLIENT);
        String code = addParty(home, CLIENT, true);
        C_9999_61_Client first = openRow(home, backAndOpen(home, "Clients Approval"), code, R.id.btnView,
                C_9999_61_Client.class);
        // Before the first approval there is no approved value, so the old Name is blank.
        assertEquals("", text(valueRow(first, "Name"), R.id.txt_old));
        first.findViewById(R.id.btn_approve).performClick();
        confirmDialog("Client has been approved successfully");

        edit(home, CLIENT, code, R.id.edt_name, "Renamed " + code, false);
        confirmDialog("Client has been updated successfully");
        View edited = listRow(backAndOpen(home, CLIENT.menu), code);
        assertEquals("ER", text(edited, R.id.cVendor_Nam));
        edited.findViewById(R.id.btndelete).performClick();
        confirmDialog("Are you  sure to delete the record");
        // An approved party can't be deleted, even while it has an unapproved edit.
        confirmDialog("can't be deleted");
        edit(home, CLIENT, code, R.id.mEditRemark, "Late change", true);
        confirmDialog("Client has been submited successfully");
        edit(home, CLIENT, code, R.id.mEditRemark, "Later change", false);
        // Once the edit is submitted, the party can't be edited until it is approved or rejected.
        confirmDialog("A submitted record can't be edited");

        C_9999_61_Client detail = openRow(home, backAndOpen(home, "Clients Approval"), code, R.id.btnView,
                C_9999_61_Client.class);
        View name = valueRow(detail, "Name");
        // The old value is the one last approved and the new value is the current edit; the
        // unchanged Code is not red.
        assertEquals("Name " + code, text(name, R.id.txt_old));
        assertEquals("Renamed " + code, text(name, R.id.txt_new));
        assertTrue(red(name));
        assertEquals("Remark " + code, text(valueRow(detail, "Remarks"), R.id.txt_old));
        assertTrue(red(valueRow(detail, "Remarks")));
        assertFalse(red(valueRow(detail, "Code")));
        detail.findViewById(R.id.btn_reject).performClick();
        // The reject message from this view has a different form from the list's, with a line
        // break.
        confirmDialog("Client Record\n Client has been rejected successfully");
        assertTrue(detail.isFinishing());

        assertEquals("DR", text(listRow(backAndOpen(home, CLIENT.menu), code), R.id.cVendor_Nam));
        edit(home, CLIENT, code, R.id.mEditRemark, "Checked", true);
        confirmDialog("Client has been submited successfully");
        C_9999_61_Client second = openRow(home, backAndOpen(home, "Clients Approval"), code, R.id.btnView,
                C_9999_61_Client.class);
        // The rejected edit was never approved, so the old Name is still the first approved one
        // and Name stays red.
        assertEquals("Name " + code, text(valueRow(second, "Name"), R.id.txt_old));
        assertTrue(red(valueRow(second, "Name")));
        second.findViewById(R.id.btn_approve).performClick();
        confirmDialog("Client has been approved successfully");
        assertTrue(second.isFinishing());

        RecyclerView list = backAndOpen(home, CLIENT.menu);
        assertEquals("Approved", text(listRow(list, code), R.id.cVendor_Nam));
        // After approval the list shows the values that were approved: the renamed name and the
        // last remark, "Checked".
        assertEquals("Renamed " + code, text(listRow(list, code), R.id.cReported_Date));
        assertEquals("Checked", text(listRow(list, code), R.id.cRemark));
        listRow(list, code).findViewById(R.id.btndelete).performClick();
        confirmDialog("Are you  sure to delete the record");
        confirmDialog("can't be deleted");
        // The refused delete leaves the party Approved.
        assertEquals("Approved", text(listRow(backAndOpen(home, CLIENT.menu), code), R.id.cVendor_Nam));
    }
}
