/*
 * stubs/: the accounting actions of the replacement service. Journals (3003xx), payments (3005xx)
 * and invoices (3006xx) are ledger entries read under the same keys: led_jrnl_id, led_jrnl_no,
 * led_book_dt (transaction date), led_acc_dt (accounting date), led_jrnl_src (source) and
 * led_status; each kind keeps its own table and goes through the Crud life. 206030 lists the
 * cash accounts of the seed.
 *
 * Journals are made by hand (300301 create, 300304 update). Invoices and payments are generated
 * (300601, 300501) from the form's cash account (cash_acc), date (acc_dt), project (prj_id),
 * supplier (acc_id) and due date (due_dt), where project, supplier and due date may be "All":
 * - an invoice is made for each approved project and each approved supplier that match, due on
 *   the due date (on its own date when none is given), unless one is already stored for that
 *   project, supplier and due date;
 * - a payment is made for each approved invoice of a matching project and supplier that is due on
 *   or before the due date (any, for "All") and that no stored payment settles yet; it settles
 *   that invoice (inv_id) and takes its project, supplier, due date and number.
 * Each entry is numbered "<project code>/<supplier code>", has the day it was made as transaction
 * date, the chosen date as accounting date, "Invoice" or "Payment" as source, and keeps the form's
 * fields, which view (x10) returns and edit (x04) changes: only the cash account and the date,
 * since an entry keeps the project, supplier and due date it was made for. Generate refuses when
 * it makes nothing.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Accounting {

    static final String STATUS = "led_status";
    static final Crud JOURNALS = new Crud("journals", "led_jrnl_id", "JNL", STATUS);
    static final Crud PAYMENTS = new Crud("payments", "led_jrnl_id", "PAY", STATUS);
    static final Crud INVOICES = new Crud("invoices", "led_jrnl_id", "INV", STATUS);

    static final String[] ROW = {"led_jrnl_id", "led_jrnl_no", "led_book_dt", "led_acc_dt", "led_jrnl_src", STATUS};
    static final String[] JOURNAL = {"led_jrnl_no", "led_book_dt", "led_acc_dt", "led_jrnl_src"};
    /** What a generated entry was made for, which an edit can't change. */
    static final String[] MADE_FOR = {"prj_id", "acc_id", "due_dt"};
    static final String ALL = "All";

    static void register(StubServer s) {
        lifeOf(s, "3003", JOURNALS);
        lifeOf(s, "3005", PAYMENTS);
        lifeOf(s, "3006", INVOICES);
        s.on("300301", c -> Call.ok(JOURNALS.create(c, journal(c))));
        s.on("300304", c -> Call.ok(JOURNALS.update(c, journal(c))));
        s.on("300501", c -> generate(c, PAYMENTS, "Payment"));
        s.on("300504", c -> editGenerated(c, PAYMENTS));
        s.on("300601", c -> generate(c, INVOICES, "Invoice"));
        s.on("300604", c -> editGenerated(c, INVOICES));
        s.on("206030", c -> Call.list(c.store.codes("cash_accounts")));
    }

    /** Delete, view, list, approval list, submit, approve and reject, the same for each kind. */
    static void lifeOf(StubServer s, String module, Crud kind) {
        s.on(module + "07", c -> Call.ok(kind.delete(c)));
        s.on(module + "10", c -> Call.ok(Store.copy(kind.find(c))));
        s.on(module + "12", c -> Call.list(kind.list(c, false, ROW)));
        s.on(module + "13", c -> Call.list(kind.list(c, true, ROW)));
        s.on(module + "19", c -> Call.ok(kind.submit(c)));
        s.on(module + "20", c -> Call.ok(kind.approve(c)));
        s.on(module + "24", c -> Call.ok(kind.reject(c)));
    }

    /** A journal's fields: number and both dates are required, the source may be empty. */
    static JSONObject journal(Call call) throws JSONException {
        call.need("led_jrnl_no");
        date(call, "led_book_dt");
        date(call, "led_acc_dt");
        return Store.copy(call.data(), JOURNAL);
    }

    static JSONObject generate(Call call, Crud kind, String source) throws JSONException {
        String cash = cashAccount(call), accDt = date(call, "acc_dt");
        String prj = call.need("prj_id"), sup = call.need("acc_id");
        String due = ALL.equals(call.need("due_dt")) ? ALL : date(call, "due_dt");
        JSONArray made = new JSONArray();
        if (kind == INVOICES) {
            String dueDt = ALL.equals(due) ? accDt : due;
            for (JSONObject p : approved(call, "projects", "prj_id", "prj_status", prj, null)) {
                for (JSONObject s : approved(call, "parties", "par_id", "par_status", sup, "SU")) {
                    if (stored(call, INVOICES, p.getString("prj_id"), s.getString("par_id"), dueDt) == null) {
                        made.put(make(call, kind, source, cash, accDt, p.getString("prj_id"), s.getString("par_id"), dueDt,
                                p.optString("prj_code") + "/" + s.optString("par_code")));
                    }
                }
            }
        } else {
            approved(call, "projects", "prj_id", "prj_status", prj, null);
            approved(call, "parties", "par_id", "par_status", sup, "SU");
            for (JSONObject inv : INVOICES.rows(call).values()) {
                if (Crud.APPROVED.equals(inv.optString(STATUS)) && matches(prj, inv.optString("prj_id"))
                        && matches(sup, inv.optString("acc_id"))
                        && (ALL.equals(due) || inv.optString("due_dt").compareTo(due) <= 0)
                        && !settled(call, inv.getString("led_jrnl_id"))) {
                    made.put(make(call, kind, source, cash, accDt, inv.getString("prj_id"), inv.getString("acc_id"),
                            inv.getString("due_dt"), inv.getString("led_jrnl_no"))
                            .put("inv_id", inv.getString("led_jrnl_id")));
                }
            }
        }
        if (made.length() == 0) {
            return Call.error(kind == INVOICES ? "Nothing to invoice: every matching project and supplier is invoiced for that due date"
                    : "Nothing to pay: no approved invoice of that project and supplier is due");
        }
        return Call.ok(made);
    }

    static JSONObject make(Call call, Crud kind, String source, String cash, String accDt, String prj, String sup,
                           String due, String no) throws JSONException {
        JSONObject rec = new JSONObject().put("led_jrnl_no", no).put("led_book_dt", today()).put("led_acc_dt", accDt)
                .put("led_jrnl_src", source).put("cash_acc", cash).put("acc_dt", accDt).put("prj_id", prj)
                .put("acc_id", sup).put("due_dt", due);
        return kind.create(call, rec);
    }

    /** Edits a generated entry: its cash account and date; what it was made for stays. */
    static JSONObject editGenerated(Call call, Crud kind) throws JSONException {
        JSONObject rec = kind.find(call);
        for (String k : MADE_FOR) {
            if (!rec.optString(k).equals(call.data().optString(k))) {
                return Call.error("An entry keeps the project, supplier and due date it was made for");
            }
        }
        String accDt = date(call, "acc_dt");
        return Call.ok(kind.update(call, new JSONObject().put("cash_acc", cashAccount(call))
                .put("acc_dt", accDt).put("led_acc_dt", accDt)));
    }

    /**
     * The approved records of a table that match the choice ("All" or an id), of a party type; a
     * record whose change waits for approval under its approved values.
     */
    static List<JSONObject> approved(Call call, String table, String idKey, String statusKey, String choice,
                                     String type) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : call.store.table(call.company(), table).values()) {
            JSONObject r = Crud.inForce(rec, statusKey);
            if (r != null && matches(choice, r.optString(idKey))
                    && (type == null || type.equals(r.optString("par_type")))) {
                out.add(r);
            }
        }
        if (out.isEmpty() && !ALL.equals(choice)) {
            throw new JSONException("No approved " + (type == null ? "project " : "supplier ") + choice);
        }
        return out;
    }

    static boolean matches(String choice, String id) {
        return ALL.equals(choice) || choice.equals(id);
    }

    static JSONObject stored(Call call, Crud kind, String prj, String sup, String due) {
        for (JSONObject r : kind.rows(call).values()) {
            if (prj.equals(r.optString("prj_id")) && sup.equals(r.optString("acc_id")) && due.equals(r.optString("due_dt"))) {
                return r;
            }
        }
        return null;
    }

    static boolean settled(Call call, String invoiceId) {
        for (JSONObject r : PAYMENTS.rows(call).values()) {
            if (invoiceId.equals(r.optString("inv_id"))) {
                return true;
            }
        }
        return false;
    }

    /** The cash account the data names, one of the seed's. */
    static String cashAccount(Call call) throws JSONException {
        String id = call.need("cash_acc");
        JSONArray accounts = call.store.codes("cash_accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (id.equals(accounts.getJSONArray(i).getString(0))) {
                return id;
            }
        }
        throw new JSONException("No cash account " + id);
    }

    /** A required date of the data, in the app's yyyy-MM-dd form. */
    static String date(Call call, String key) throws JSONException {
        String text = call.need(key);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            if (text.length() == 10 && f.format(f.parse(text)).equals(text)) {
                return text;
            }
        } catch (ParseException e) {
            // told below
        }
        throw new JSONException("Invalid date " + text);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
