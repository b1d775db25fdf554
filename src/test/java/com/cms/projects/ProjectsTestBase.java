package com.cms.projects;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.AppTestBase;
import com.cms.R;
import com.cms.framework.C_9999_51_Home;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the project and document tests: records other modules keep, started screens, list rows. */
public abstract class ProjectsTestBase extends AppTestBase {

    private static int made = 900000;

    /** An id as the service makes them, e.g. PRJ2024900001. */
    protected static String newId(String prefix) {
        return prefix + Calendar.getInstance().get(Calendar.YEAR) + String.format("%06d", ++made);
    }

    /** A project in the given state, as the projects module keeps it; returns its id. */
    protected static String project(String code, String status) throws Exception {
        String id = newId("PRJ");
        server.addRecord("ABC", "projects", "prj_id", new JSONObject().put("prj_id", id).put("prj_code", code)
                .put("prj_name", code).put("prj_status", status).put("prj_pl_st_date", "").put("prj_remark", ""));
        return id;
    }

    /** An approved party of a type (CL, SU, VE, EM, SC), as the masters module keeps it; returns its id. */
    protected static String party(String type, String name) throws Exception {
        String id = newId("PAR");
        server.addRecord("ABC", "parties", "par_id", new JSONObject().put("par_id", id).put("par_type", type)
                .put("par_name", name).put("par_code", name).put("par_status", "Approved"));
        return id;
    }

    /** Opens a menu leaf under "Projects and Documents" from a fresh login. */
    protected static C_9999_51_Home open(String leaf) {
        C_9999_51_Home home = loginAdmin();
        openMenu(home, "Projects and Documents", leaf);
        return home;
    }

    /** Starts the screen the activity asked for last, once it is of this class. */
    protected static <T extends Activity> T started(Activity from, Class<T> cls) {
        idleUntil(cls.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The list (RecyclerView) of a fragment shown on Home or of an activity. */
    protected static RecyclerView list(View root) {
        return root.findViewById(R.id.recyclerview);
    }

    /** The row of the list that shows this text, bound as the list binds it, once there is one. */
    protected static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        idleUntil("a row showing " + text, () -> (found[0] = rowNow(list, text)) != null);
        return found[0];
    }

    /** The row that shows this text now, or null. */
    @SuppressWarnings("unchecked")
    protected static View rowNow(RecyclerView list, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (shows(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
