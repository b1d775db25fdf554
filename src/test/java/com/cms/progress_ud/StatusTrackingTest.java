/*
 * Tests the Status Tracking search end to end. Batches are saved through the Daily Status list,
 * then found in one of two ways: by filling the tracking screen's filters, or by starting the
 * result list directly with a JSON filter set in its "data_detail" extra. Every step waits on the
 * main looper until loading dialogs close or rows appear, because the screens load their data
 * after they start.
 */
package com.cms.progress_ud;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cms.R;
import com.cms.framework.C_9999_51_Home;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatusTrackingTest extends DailyStatusTestBase {

    /**
     * Today's date in the JVM's default time zone, in the yyyy-MM-dd form the result rows show. A
     * batch saved without picking a date is expected to report this day.
     */
    static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    static RecyclerView results(C_2500_98_DS_Tracker_List list) {
        return list.findViewById(R.id.recyclerview);
    }

    @Test
    public void trackingFindsTheBatchAndOpensItReadOnly() throws Exception {
        String prj = project("Sunrise Park");
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Daily Status");
        String ref = saveBatch(home, list, "Sunrise Park", null, "tracked",
                new Item("Electrical", "Wiring", "2"), new Item("Civil", "Excavation", "7").estimated());

        Fragment tracker = switchTo(home, list, "Status Tracking");
        View v = tracker.getView();
        // The filter pickers are read only after the loading dialog has closed.
        idleUntil("the filters to load", () -> !ShadowDialog.getLatestDialog().isShowing());
        pick(v.findViewById(R.id.spin_proj), "Sunrise Park");
        pick(v.findViewById(R.id.spin_categ), "Civil");
        pick(v.findViewById(R.id.spin_act), "Excavation");
        pick(v.findViewById(R.id.spin_est), "Yes");
        // The ref no is split at its slash into the two ref fields. For example, "A/B" types "A"
        // into the first and "B" into the second.
        String[] parts = ref.split("/");
        type(home, R.id.txt_ref_no1, parts[0]);
        type(home, R.id.txt_ref_no2, parts[1]);
        v.findViewById(R.id.mBtnSave).performClick();

        C_2500_98_DS_Tracker_List found = started(home, C_2500_98_DS_Tracker_List.class);
        idleUntil("the batch to be found", () -> findRow(results(found), ref) != null);
        // Every filter matches this one batch, and it is the only batch stored, so exactly one
        // result row is expected.
        assertEquals(1, results(found).getAdapter().getItemCount());
        View row = findRow(results(found), ref);
        assertEquals(prj, text(row, R.id.cProject_NO));
        assertEquals("NR", text(row, R.id.cVendor_Nam));
        // saveBatch was given a null date, so no date was picked, and the reported date is
        // expected to be today's.
        assertEquals(today(), text(row, R.id.cReported_Date));
        C_2500_98_Status_Tracking_View form = openFrom(row, R.id.btnView, found);
        // Opened through View, the form keeps Save invisible and removes the approve button.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.mBtnSave).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.btn_approve).getVisibility());
        // The form lists Excavation before Wiring although Wiring was added first, so the items
        // are not expected in entry order.
        assertEquals("Excavation,Wiring", itemNames(form));
    }

    /** The batches among these that the tracking list shows for the filters, as the search form sends them. */
    static List<String> found(JSONObject filters, String... refs) {
        Intent intent = new Intent().putExtra("data_detail", filters.toString());
        // The list starts straight from the intent, without the search form, and runs its search
        // on start-up.
        C_2500_98_DS_Tracker_List list = Robolectric.buildActivity(C_2500_98_DS_Tracker_List.class, intent).setup().get();
        idleUntil("the search", () -> !ShadowDialog.getLatestDialog().isShowing());
        List<String> shown = new ArrayList<>();
        for (String ref : refs) {
            // Only the refs passed in are checked, in the order given, so rows of other batches in
            // the store do not affect the result.
            if (findRow(results(list), ref) != null) {
                shown.add(ref);
            }
        }
        return shown;
    }

    /**
     * Every filter except the dates is "AL" here, and the first search assert shows that this lets
     * all three January batches through. Each later call overrides one key of this base.
     */
    static JSONObject january() throws Exception {
        return new JSONObject().put("prj_id", "AL").put("acti", "AL").put("esti", "AL").put("cate", "AL")
                .put("from_dt", "2023-01-01").put("to_dt", "2023-01-31");
    }

    @Test
    public void searchFiltersNarrowTheBatches() throws Exception {
        String one = project("Filter One");
        project("Filter Two");
        C_9999_51_Home home = loginAdmin();
        Fragment list = open(home, "Daily Status");
        String b1 = saveBatch(home, list, "Filter One", "2023-01-10", "b1",
                new Item("Civil", "Excavation", "1").estimated(), new Item("Electrical", "Wiring", "1"));
        String b2 = saveBatch(home, list, "Filter One", "2023-01-20", "b2", new Item("Finishing", "Plastering", "1"));
        String b3 = saveBatch(home, list, "Filter Two", "2023-01-20", "b3", new Item("Electrical", "Wiring", "1"));
        String[] all = {b1, b2, b3};

        assertEquals(List.of(b1, b2, b3), found(january(), all));
        // The project filter drops b3, the only batch saved under Filter Two.
        assertEquals(List.of(b1, b2), found(january().put("prj_id", one), all));
        // The dates bound both ways. From the 15th drops b1, dated the 10th. Up to the 15th keeps
        // b1 alone.
        assertEquals(List.of(b2, b3), found(january().put("from_dt", "2023-01-15"), all));
        assertEquals(List.of(b1), found(january().put("to_dt", "2023-01-15"), all));
        assertEquals(List.of(b2), found(january().put("cate", "FIN"), all));
        assertEquals(List.of(b1, b3), found(january().put("acti", "ACT301"), all));
        // b1 holds the only estimated item, Excavation.
        assertEquals(List.of(b1), found(january().put("esti", "Y"), all));
        // b1 passes the activity filter and the estimate filter one at a time, yet the two
        // together are expected to find nothing.
        assertTrue(found(january().put("acti", "ACT301").put("esti", "Y"), all).isEmpty());
        String[] ref = b2.split("/");
        // Without the January keys only the ref no filters. The part after the slash is sent with
        // two leading zeros added, and b2 is still found alone.
        assertEquals(List.of(b2), found(new JSONObject().put("ref_no", ref[0] + "/00" + ref[1]), all));
    }
}

