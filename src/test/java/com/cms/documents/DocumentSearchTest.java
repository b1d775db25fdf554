/*
 * Exercises the Document Search page, which filters stored document batches by ref no, project,
 * category, partner, file type, date range, remark and document name. Each test stores batches
 * directly on the test server with dates relative to today, then opens the search page and waits
 * for its pickers to load. It fills in the filters, presses Search and reads the results screen.
 * The reset helper presses the clear button between searches, so only the filters set after it are
 * active. The first test uses all the filters together and also checks the read-only batch view
 * and the reset. The second test applies each filter on its own against a batch that differs from
 * the target in every field.
 */
package com.cms.documents;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.cms.R;
import com.cms.framework.C_9999_51_Home;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DocumentSearchTest extends DocumentsTestBase {

    /**
     * Gives the local calendar date this many days back, in the same yyyy-MM-dd form the search
     * fields show.
     */
    private static String daysAgo(int days) {
        // The L suffix makes the multiplication use long arithmetic, so a large day count cannot
        // overflow int; for example, daysAgo(3) is today minus 259200000 ms.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private static C_9999_51_Home openSearch() {
        C_9999_51_Home home = open("Document Search");
        assertTrue(shownFragment(home) instanceof C_7000_98_Document_View);
        Spinner partners = home.findViewById(R.id.spin_act);
        // The partner picker is the last to fill in, so waiting for more than one entry there lets
        // later calls to choose find their names.
        idleUntil("the pickers to load", () -> partners.getAdapter().getCount() > 1);
        return home;
    }

    /** Presses Search and gives the result list once it shows this batch. */
    private static RecyclerView search(C_9999_51_Home home, String showing) {
        // mBtnSave acts as Search on this page and starts the results screen. listRow then waits
        // until the given batch's row appears, so the list is complete before the caller counts
        // it.
        home.findViewById(R.id.mBtnSave).performClick();
        C_7000_98_Document_View_List results = startedScreen(home, C_7000_98_Document_View_List.class);
        RecyclerView list = results.findViewById(R.id.recyclerview);
        listRow(list, showing);
        return list;
    }

    private static void reset(C_9999_51_Home home) {
        // mBtnSubmit clears the filters. Idling the main looper lets the cleared fields settle
        // before the next value is typed or checked.
        home.findViewById(R.id.mBtnSubmit).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void searchFindsTheMatchingBatchOpensItReadOnlyAndResetClearsTheFilter() throws Exception {
        String site = project("SITE-S", "Approved"), supplier = party("SU", "Rebar Works");
        // Both batches share the same site, category, supplier and status. They differ only in
        // date, remark and file names, so only the name and ref no filters can tell them apart.
        String wall = batch("Approved", site, "DC04", supplier, daysAgo(1), "West wall cracks",
                "crack-1.jpg", "crack-2.jpg");
        batch("Approved", site, "DC04", supplier, daysAgo(2), "West wall paint", "paint.jpg");
        C_9999_51_Home home = openSearch();
        // The ref no is entered as two parts, characters 3 to 6 of the id and the number after
        // them. parseInt drops that number's leading zeros, matching how refNo shows it.
        type(home, R.id.txt_ref_no1, wall.substring(3, 7));
        type(home, R.id.txt_ref_no2, String.valueOf(Integer.parseInt(wall.substring(7))));
        choose(home, R.id.spin_proj, "SITE-S");
        choose(home, R.id.spin_categ, "Site Photos");
        choose(home, R.id.spin_act, "Rebar Works");
        choose(home, R.id.spin_est, "jpg");
        type(home, R.id.edt_remark, "wall");
        type(home, R.id.edt_doc_name, "crack-2");
        // The from date is set through the date dialog rather than by typing. The dialog's date is
        // moved three days back, and its chosen date must land in edtReportedate as daysAgo(3).
        home.findViewById(R.id.edtPicdate).performClick();
        shadowOf(getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -3);
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(daysAgo(3), ((EditText) home.findViewById(R.id.edtReportedate)).getText().toString());

        RecyclerView list = search(home, "West wall cracks");
        // All the filters together keep only the batch with crack-2.jpg, so the list holds exactly
        // one item.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = listRow(list, "West wall cracks");
        assertEquals(refNo(wall), text(row, R.id.cBatchID));
        assertEquals("SITE-S", text(row, R.id.cProject_NO));

        row.findViewById(R.id.btnView).performClick();
        // The view screen is started from the results activity, not from home, so the started
        // screen is taken from the list's context.
        C_7000_51_Document_Upload view = startedScreen((Activity) list.getContext(), C_7000_51_Document_Upload.class);
        // The view is ready once both documents of the batch, crack-1.jpg and crack-2.jpg, are
        // listed.
        idleUntil("the batch to show", () -> documents(view).getChildCount() == 2);
        assertEquals("Document Upload (View)", text(view.getWindow().getDecorView(), R.id.actionbartitle));
        assertEquals("Rebar Works", chosen((Spinner) view.findViewById(R.id.spin_par)));
        // The batch opens read-only, with the title "(View)" and the save button hidden.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.mBtnSave).getVisibility());

        reset(home);
        assertEquals("", ((EditText) home.findViewById(R.id.txt_ref_no1)).getText().toString());
        assertEquals("", ((EditText) home.findViewById(R.id.edt_doc_name)).getText().toString());
        // The reset returns the file type picker to its first entry as well as clearing the text
        // fields.
        assertEquals(0, ((Spinner) home.findViewById(R.id.spin_est)).getSelectedItemPosition());
        // With the filters cleared, the search shows both batches again: it waits for the cracks
        // row, then for the paint row.
        listRow(search(home, "West wall cracks"), "West wall paint");
    }

    /** Each filter on its own keeps the batch that matches it and leaves out the other. */
    @Test
    public void eachFilterLeavesOutTheBatchesThatDontMatch() throws Exception {
        String north = project("SITE-N", "Approved"), south = project("SITE-T", "Approved");
        String steel = party("SU", "Steel Mill"), crane = party("VE", "Crane Co");
        // Every field of this batch differs from the other's: project, category, partner, date (1
        // day back versus 6), remark and file names.
        String target = batch("Approved", north, "DC04", steel, daysAgo(1), "North cracks", "crack.jpg", "notes.txt");
        batch("Submitted", south, "DC01", crane, daysAgo(6), "South gate", "gate.pdf");
        C_9999_51_Home home = openSearch();

        // Each entry names one filter and its value. The ref no entry has no value because it is
        // built from the target's id.
        String[][] filters = {
                {"ref no", null}, {"project", "SITE-N"}, {"category", "Site Photos"}, {"partner", "Steel Mill"},
                {"file type", "jpg"}, {"from date", daysAgo(3)}, {"remark", "north"}, {"name", "CRACK"}};
        for (String[] f : filters) {
            // Resetting first means only this one filter is active during the search.
            reset(home);
            switch (f[0]) {
                case "ref no":
                    type(home, R.id.txt_ref_no1, target.substring(3, 7));
                    // Unlike the first test, the second part keeps its leading zeros, so the ref
                    // no filter must also accept the padded number.
                    type(home, R.id.txt_ref_no2, target.substring(7));
                    break;
                case "project":
                    choose(home, R.id.spin_proj, f[1]);
                    break;
                case "category":
                    choose(home, R.id.spin_categ, f[1]);
                    break;
                case "partner":
                    choose(home, R.id.spin_act, f[1]);
                    break;
                case "file type":
                    choose(home, R.id.spin_est, f[1]);
                    break;
                case "from date":
                    // The from date is typed straight into the field here, bypassing the date
                    // dialog used in the first test.
                    type(home, R.id.edtReportedate, f[1]);
                    break;
                case "remark":
                    type(home, R.id.edt_remark, f[1]);
                    break;
                default:
                    // The lower-case "north" and upper-case "CRACK" expect the remark and name
                    // filters to ignore case, since the stored values are "North cracks" and
                    // "crack.jpg".
                    type(home, R.id.edt_doc_name, f[1]);
            }
            // The search waits until the target row shows, then asserts that the other batch's row
            // is absent. The filter's label is the assertion message, so a failure names the
            // filter.
            assertNull(f[0], rowShowing(search(home, "North cracks"), "South gate"));
        }
        reset(home);
        // A range from 8 to 2 days back holds the south batch (6 days back) and leaves out the
        // target (1 day back). This checks the to date, which the loop does not cover.
        type(home, R.id.edtReportedate, daysAgo(8));
        type(home, R.id.edt_to_date, daysAgo(2));
        assertNull("to date", rowShowing(search(home, "South gate"), "North cracks"));
    }
}
