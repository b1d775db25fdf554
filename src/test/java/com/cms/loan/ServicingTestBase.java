package com.cms.loan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.cms.R;
import com.cms.framework.C_9999_51_Home;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.TestRecords;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Loans to service, made through the replacement service's own actions (an area and a client put
 * in its store, a product and loans created, submitted and approved, disbursed when asked), and
 * the servicing forms as the lists open them.
 */
public abstract class ServicingTestBase extends LoanTestBase {

    private static boolean productMade;
    protected C_9999_51_Home home;

    /** Logs in; the first time, an approved area, client ("Ravi Kumar") and product (12% a year, paid monthly). */
    @Before
    public void loginWithAClientAndAProduct() throws Exception {
        home = loginAdmin();
        if (!productMade) {
            TestRecords.put(server, "ABC", "areas", "are_id", "ARE",
                    new JSONObject().put("are_name", "South Zone").put("are_status", "Approved"));
            TestRecords.put(server, "ABC", "parties", "par_id", "PAR", new JSONObject().put("par_type", "CL")
                    .put("par_dname", "Ravi Kumar").put("par_code", "CL02").put("par_status", "Approved"));
            JSONObject made = (JSONObject) act("406001", new JSONObject().put("lpd_code", "SV1").put("lpd_name", "SV1 loan")
                    .put("lpd_from_amt", "1000").put("lpd_to_amt", "100000").put("lpd_from_tenure", "1")
                    .put("lpd_to_tenure", "24").put("lpd_unit_tenure", "month").put("lpd_coll_freq", "Monthly")
                    .put("lpd_int_rate", "12").put("lpd_process_rate", "2").put("lpd_serv_charge", "100")
                    .put("lpd_prin_key", "LNPRI").put("lpd_int_key", "LNINT"));
            act("406019", made);
            act("406020", made);
            productMade = true;
        }
    }

    protected static Object act(String action, Object data) throws Exception {
        return TestRecords.call(server, "ABC", "admin", action, data);
    }

    /** The id in the first row of a lookup whose name is name. */
    private static String idOf(String lookup, Object data, String name) throws Exception {
        JSONArray rows = (JSONArray) act(lookup, data);
        for (int i = 0; i < rows.length(); i++) {
            if (name.equals(rows.getJSONArray(i).getString(1))) {
                return rows.getJSONArray(i).getString(0);
            }
        }
        throw new IllegalStateException("No " + name);
    }

    /**
     * An approved loan of Ravi Kumar's on the SV1 product, booked and starting on start, with the
     * schedule the service generates; returns its lon_id.
     */
    protected static String approvedLoan(String code, String amount, String tenure, String start) throws Exception {
        JSONObject head = new JSONObject().put("lon_code", code).put("lon_amt", amount).put("lon_tenure", tenure)
                .put("lon_unit", "month").put("lon_coll_freq", "Monthly").put("lon_int_rate", "12")
                .put("lon_start_dt", start).put("lon_book_dt", start).put("lon_disb_dt", start)
                .put("lon_par_id", idOf("206008", new JSONObject().put("type", "All"), "Ravi Kumar"))
                .put("lon_lpd_id", idOf("206037", null, "SV1 loan")).put("lon_are_id", idOf("206038", null, "South Zone"))
                .put("lon_pro_charge", "0.00").put("lon_serv_charge", "100");
        JSONObject plan = (JSONObject) act("206039", head);
        head.put("lon_mat_dt", plan.getString("lon_mat_dt")).put("lon_close_dt", plan.getString("lon_mat_dt"));
        JSONArray data = new JSONArray().put(head);
        for (int i = 0; i < plan.getJSONArray("repay_data").length(); i++) {
            data.put(plan.getJSONArray("repay_data").get(i));
        }
        JSONObject made = (JSONObject) act("407001", data);
        act("407019", made);
        act("407020", made);
        return made.getString("lon_id");
    }

    /** An approved loan disbursed on a date, its schedule regenerated from then; returns its lon_id. */
    protected static String disbursedLoan(String code, String amount, String tenure, String start, String on)
            throws Exception {
        String id = approvedLoan(code, amount, tenure, start);
        act("407204", new JSONArray().put(new JSONObject().put("lon_id", id).put("lon_disb_dt", on)));
        act("407219", new JSONObject().put("lon_id", id));
        return id;
    }

    /** The lrp_id of the instalment of the loan with this code that falls due on a date. */
    protected static String instalment(String code, String due) throws Exception {
        JSONArray rows = (JSONArray) act("407312", null);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            if (code.equals(r.getString("lon_code")) && due.equals(r.getString("lrp_period"))) {
                return r.getString("lrp_id");
            }
        }
        throw new IllegalStateException("No instalment of " + code + " due " + due);
    }

    /** Records that an instalment received amount in all on a date, and submits the collection. */
    protected static void collected(String lrpId, String amount, String on) throws Exception {
        Object made = act("407304", new JSONObject().put("lrp_id", lrpId).put("lrp_paid_amt", amount)
                .put("lrp_paid_dt", on));
        act("407319", made);
    }

    /** Starts a servicing form and waits until its lookups and its record have arrived. */
    protected static <T extends Activity> T form(Class<T> cls, Intent intent) {
        T form = Robolectric.buildActivity(cls, intent).setup().get();
        idleUntil("the form to load", () -> text(form, R.id.edt_code).length() > 0);
        shadowOf(getMainLooper()).idle();
        return form;
    }

    /** Picks a date with the picker the icon opens (month 1 to 12). */
    protected static void pickDate(Activity form, int icon, int year, int month, int day) {
        form.findViewById(icon).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        pressDialogButton(picker, AlertDialog.BUTTON_POSITIVE);
    }

    /** The text of a list's column header (the header row comes before the rows). */
    protected static String header(Fragment list, int column) {
        return ((TextView) list.getView().findViewById(column)).getText().toString();
    }

}
