/*
 * Drives the area screens end to end: the Areas list, the area form in its new, edit and view
 * modes, and the Areas Approval list with the form it opens. Before each test, staff() puts one
 * approved employee and one approved client into the stub server's party store, so each test can
 * check whose names the incharge spinner offers. Screens are reached from the home activity's
 * menu. A row button or the Add button then starts the form, and the tests wait for its lookups
 * before typing or picking. form() chains startedScreen, the wait for the incharge adapter and
 * loaded(), and addArea and openRow build on it.
 */
package com.cms.master;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.cms.AppTestBase;
import com.cms.R;
import com.cms.framework.C_9999_51_Home;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.TestRecords;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Areas: Heads, Zones under a Head and Places under a Zone, with their incharge, and their approval. */
public class AreaTest extends AppTestBase {

    /**
     * Static, so it keeps counting across every test in the class, and names, party codes and sort
     * numbers stay distinct within one run; both staff() and addArea raise it.
     */
    private static int made;
    /** The names of an approved employee and of an approved client, made for each test. */
    private String employee, client;

    /**
     * made is raised once, before both names, so the employee and client share a number: with made
     * at 0 this gives "Staff 1" (EM-1) and "Customer 1" (CL-1). Only the EM party is expected in
     * the incharge spinner.
     */
    @Before
    public void staff() throws Exception {
        employee = "Staff " + (++made);
        client = "Customer " + made;
        TestRecords.put(server, "ABC", "parties", "par_id", "PAR", new JSONObject().put("par_type", "EM")
                .put("par_code", "EM-" + made).put("par_dname", employee).put("par_status", "Approved"));
        TestRecords.put(server, "ABC", "parties", "par_id", "PAR", new JSONObject().put("par_type", "CL")
                .put("par_code", "CL-" + made).put("par_dname", client).put("par_status", "Approved"));
    }

    /**
     * Reads through the window's decor view rather than the content view, so views outside the
     * content, such as the action bar title, can be read too.
     */
    private static String field(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void loaded() {
        // Ends when the latest dialog is not a showing ProgressDialog; with no dialog at all,
        // getLatestDialog gives null, the instanceof test is false, and the wait ends at once.
        idleUntil("the reply", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog && d.isShowing());
        });
    }

    /** What the spinner offers, as it shows each row. */
    private static List<String> offered(Activity a, int spinnerId) {
        Spinner s = a.findViewById(spinnerId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            // getView with no recycled view renders each row as it would show, so the list
            // includes placeholder rows such as "NA" or "Select Incharge".
            out.add(text(s.getAdapter().getView(i, null, s), R.id.text1));
        }
        return out;
    }

    private static void pick(Activity a, int spinnerId, String shown) {
        // indexOf gives -1 when the text is absent, and the failure message lists what the spinner
        // did offer.
        int i = offered(a, spinnerId).indexOf(shown);
        if (i < 0) {
            fail("No " + shown + " to pick in " + offered(a, spinnerId));
        }
        ((Spinner) a.findViewById(spinnerId)).setSelection(i);
        // Android delivers a spinner's item-selected callback through the main looper, so idling
        // it lets that callback run before the caller goes on.
        shadowOf(getMainLooper()).idle();
    }

    /** Picks the type as a person does: a touch on the spinner, then the row. */
    private static void pickType(Activity a, String type) {
        // A bare ACTION_DOWN with zero times and coordinates reaches the spinner's touch handling
        // before the selection changes.
        a.findViewById(R.id.spin_typ).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pick(a, R.id.spin_typ, type);
    }

    /** The area form the list opens, once its parents and incharges (and record) have arrived. */
    private static C_4050_51_Area form(C_9999_51_Home home) {
        C_4050_51_Area form = startedScreen(home, C_4050_51_Area.class);
        Spinner incharges = form.findViewById(R.id.spin_client);
        // The form is not ready to fill until the incharge spinner has an adapter, and loaded()
        // then waits for any progress dialog to close.
        idleUntil("the incharges", () -> incharges.getAdapter() != null);
        loaded();
        return form;
    }

    private C_4050_51_Area addForm(C_9999_51_Home home) {
        shownFragment(home).getView().findViewById(R.id.mBtnAddLabour).performClick();
        C_4050_51_Area form = form(home);
        // The title confirms that the Add button opened the form in new mode rather than edit or
        // view.
        assertEquals("Area (New)", field(form, R.id.actionbartitle));
        return form;
    }

    /** Adds an area of this type under this parent; returns its name. */
    private String addArea(C_9999_51_Home home, String type, String parent, boolean submit) {
        C_4050_51_Area form = addForm(home);
        // made is raised again, so the name and the sort number share one value: with made at 1
        // after staff(), this gives "Head 2" with sort number "2".
        String name = type + " " + (++made);
        // The type is picked before the parent because the parent list depends on it: a Head
        // offers only "NA", a Place only zones.
        pickType(form, type);
        pick(form, R.id.spin_parent, parent);
        pick(form, R.id.spin_client, employee);
        type(form, R.id.edt_inv_no, String.valueOf(made));
        type(form, R.id.edt_name, name);
        type(form, R.id.mEditRemark, "About " + name);
        form.findViewById(submit ? R.id.mBtnSubmit : R.id.mBtnSave).performClick();
        confirmDialog("Area has been " + (submit ? "submited" : "saved") + " successfully");
        // The form finishes only after a save or submit succeeds; the validation test checks that
        // it stays open after a refusal.
        assertTrue(form.isFinishing());
        return name;
    }

    private static C_4050_51_Area openRow(C_9999_51_Home home, RecyclerView list, String name, int button) {
        listRow(list, name).findViewById(button).performClick();
        C_4050_51_Area form = form(home);
        // form() does not wait for the record's own fields, so this waits until the opened area's
        // name shows.
        idleUntil("the area", () -> name.equals(field(form, R.id.edt_name)));
        return form;
    }

    /**
     * A Head, a Zone under it and a Place under the zone: the parent list follows the type and
     * offers approved areas, the incharge list the approved employees; the Head is approved from
     * the approval list and the Zone from the form opened there.
     */
    @Test
    public void headZoneAndPlaceAreAddedAndApproved() {
        C_9999_51_Home home = loginAdmin();
        openMenu(home, "Masters", "Areas");
        assertEquals("Area (Listing)", home.toolbar_title.getText().toString());
        // This form only inspects the spinners and is finished without saving.
        C_4050_51_Area probe = addForm(home);
        assertTrue(offered(probe, R.id.spin_client).contains(employee));
        assertFalse(offered(probe, R.id.spin_client).contains(client));
        pickType(probe, "Head");
        assertEquals(List.of("NA"), offered(probe, R.id.spin_parent));
        probe.finish();
        String head = addArea(home, "Head", "NA", true);

        RecyclerView approvals = backAndOpen(home, "Areas Approval");
        assertEquals("Area-Approval (Listing)", home.toolbar_title.getText().toString());
        View row = listRow(approvals, head);
        // In the approval list, the cProject_NO column shows the area's type and cVendor_Nam its
        // status.
        assertEquals("Head", text(row, R.id.cProject_NO));
        assertEquals("Submitted", text(row, R.id.cVendor_Nam));
        // On an approval row, btnSubmit approves.
        row.findViewById(R.id.btnSubmit).performClick();
        confirmDialog("Area has been approved successfully");

        backAndOpen(home, "Areas");
        String zone = addArea(home, "Zone", head, true);
        approvals = backAndOpen(home, "Areas Approval");
        // Opened from the approval list with btnView, the form is read-only and has its own
        // approve and reject buttons.
        C_4050_51_Area approval = openRow(home, approvals, zone, R.id.btnView);
        assertEquals("Area-Approval (View)", field(approval, R.id.actionbartitle));
        assertFalse(approval.findViewById(R.id.edt_name).isEnabled());
        assertEquals(View.GONE, approval.findViewById(R.id.mBtnSave).getVisibility());
        // A spinner's selected view shows the text of its chosen row, here the parent Head.
        assertEquals(head, text(((Spinner) approval.findViewById(R.id.spin_parent)).getSelectedView(), R.id.text1));
        approval.findViewById(R.id.btn_approve).performClick();
        confirmDialog("Area has been approved successfully");
        assertTrue(approval.isFinishing());

        backAndOpen(home, "Areas");
        C_4050_51_Area place = addForm(home);
        pickType(place, "Zone");
        List<String> heads = offered(place, R.id.spin_parent);
        // A Zone's parent list holds approved Heads, not the Zone just approved.
        assertTrue(heads.contains(head) && !heads.contains(zone));
        pickType(place, "Place");
        List<String> zones = offered(place, R.id.spin_parent);
        assertTrue(zones.contains(zone) && !zones.contains(head));
        place.finish();
        // Saved without submitting, so the list shows status NR.
        String placeName = addArea(home, "Place", zone, false);
        row = listRow(backAndOpen(home, "Areas"), placeName);
        assertEquals("Place", text(row, R.id.cProject_NO));
        assertEquals("NR", text(row, R.id.cVendor_Nam));
        assertEquals("About " + placeName, text(row, R.id.cRemark));
    }

    /**
     * An area is edited, viewed, submitted and deleted from the list; it is rejected from the
     * approval list, edited and submitted again, and rejected from the form.
     */
    @Test
    public void areaIsEditedViewedSubmittedDeletedAndRejected() {
        C_9999_51_Home home = loginAdmin();
        openMenu(home, "Masters", "Areas");
        String kept = addArea(home, "Head", "NA", false);
        String dropped = addArea(home, "Head", "NA", false);

        RecyclerView list = backAndOpen(home, "Areas");
        // The reference column holds four digits, a slash and a number, e.g. 0001/12.
        assertTrue(text(listRow(list, kept), R.id.cBatchID).matches("\\d{4}/\\d+"));
        C_4050_51_Area edit = openRow(home, list, kept, R.id.btnEdit);
        assertEquals("Area (Edit)", field(edit, R.id.actionbartitle));
        assertEquals(employee, text(((Spinner) edit.findViewById(R.id.spin_client)).getSelectedView(), R.id.text1));
        type(edit, R.id.mEditRemark, "Moved");
        edit.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Area has been updated successfully");

        list = backAndOpen(home, "Areas");
        // Editing a saved area changes its status to ER.
        assertEquals("ER", text(listRow(list, kept), R.id.cVendor_Nam));
        C_4050_51_Area view = openRow(home, list, kept, R.id.btnView);
        assertEquals("Area (View)", field(view, R.id.actionbartitle));
        assertEquals("Moved", field(view, R.id.mEditRemark));
        assertFalse(view.findViewById(R.id.spin_typ).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.mBtnSubmit).getVisibility());

        listRow(list, kept).findViewById(R.id.btnSubmit).performClick();
        confirmDialog("Area has been submited successfully");
        listRow(list, dropped).findViewById(R.id.btndelete).performClick();
        // Deleting asks for confirmation first, so two dialogs follow the click: the question,
        // then the result.
        confirmDialog("Are you  sure to delete the record");
        confirmDialog("Area has been deleted successfully");
        list = backAndOpen(home, "Areas");
        // Waits for the reloaded list's progress dialog to close, so the missing row is checked
        // against fresh data.
        loaded();
        assertNull(rowShowing(list, dropped));

        RecyclerView approvals = backAndOpen(home, "Areas Approval");
        // On an approval row, btndelete rejects.
        listRow(approvals, kept).findViewById(R.id.btndelete).performClick();
        confirmDialog("Area has been rejected successfully");
        list = backAndOpen(home, "Areas");
        assertEquals("DR", text(listRow(list, kept), R.id.cVendor_Nam));
        // A rejected area (DR) can be opened for editing and submitted again.
        C_4050_51_Area again = openRow(home, list, kept, R.id.btnEdit);
        type(again, R.id.mEditRemark, "Moved back");
        again.findViewById(R.id.mBtnSubmit).performClick();
        confirmDialog("Area has been submited successfully");

        approvals = backAndOpen(home, "Areas Approval");
        C_4050_51_Area approval = openRow(home, approvals, kept, R.id.btnView);
        approval.findViewById(R.id.btn_reject).performClick();
        confirmDialog("Area has been rejected successfully");
        assertEquals("DR", text(listRow(backAndOpen(home, "Areas"), kept), R.id.cVendor_Nam));
    }

    @Test
    public void areaFormRefusesAMissingInchargeSortParentOrName() throws Exception {
        // A second approved employee, so the incharge spinner offers two real employees besides
        // its placeholder.
        TestRecords.put(server, "ABC", "parties", "par_id", "PAR", new JSONObject().put("par_type", "EM")
                .put("par_code", "EM-x" + made).put("par_dname", "Second " + employee).put("par_status", "Approved"));
        C_9999_51_Home home = loginAdmin();
        openMenu(home, "Masters", "Areas");
        C_4050_51_Area form = addForm(home);
        type(form, R.id.edt_inv_no, "1");
        type(form, R.id.edt_name, "Nowhere");
        pick(form, R.id.spin_client, employee);
        // Refused because no type has been picked yet.
        form.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Please provide complete data");
        pickType(form, "Head");
        // The placeholder row counts as no incharge.
        pick(form, R.id.spin_client, "Select Incharge");
        form.findViewById(R.id.mBtnSubmit).performClick();
        confirmDialog("Please provide complete data");
        pick(form, R.id.spin_client, employee);
        type(form, R.id.edt_name, "");
        form.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Please provide complete data");
        type(form, R.id.edt_name, "Nowhere");
        type(form, R.id.edt_inv_no, "");
        form.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Please provide complete data");
        // After four refusals the form is still open.
        assertFalse(form.isFinishing());
    }

    /** While its incharge's change waits for approval, an area opens for view and edit with the incharge as approved. */
    @Test
    public void anAreaShowsItsInchargeAsApprovedWhileTheInchargeIsReapproved() {
        // Taken from made before addArea raises it, so this is the code staff() gave this test's
        // employee.
        String code = "EM-" + made;
        C_9999_51_Home home = loginAdmin();
        openMenu(home, "Masters", "Areas");
        String area = addArea(home, "Head", "NA", false);
        listRow(backAndOpen(home, "Employees"), code).findViewById(R.id.btnEdit).performClick();
        C_2123_51_Employee employeeForm = startedScreen(home, C_2123_51_Employee.class);
        idleUntil("the employee", () -> code.equals(field(employeeForm, R.id.edt_code)));
        // Saving the edited employee leaves a change that is not yet approved; the area should
        // still show the approved name.
        type(employeeForm, R.id.edt_name, "Renamed " + employee);
        employeeForm.findViewById(R.id.mBtnSave).performClick();
        confirmDialog("Employee has been updated successfully");

        C_4050_51_Area view = openRow(home, backAndOpen(home, "Areas"), area, R.id.btnView);
        assertEquals(employee, text(((Spinner) view.findViewById(R.id.spin_client)).getSelectedView(), R.id.text1));
        view.finish();
        C_4050_51_Area edit = openRow(home, backAndOpen(home, "Areas"), area, R.id.btnEdit);
        assertEquals(employee, text(((Spinner) edit.findViewById(R.id.spin_client)).getSelectedView(), R.id.text1));
    }
}
