/*
 * stubs/: the replacement service's loan actions: loan products (4060xx) and loans with their
 * repayment schedule (4070xx), the code check of both (209001), and the lookups of the loan
 * screens: approved products with their terms (206037), areas (206038) (partners, 206008, are
 * in Lookups), account keys (206040) and the repayment schedule (206039), which it computes.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Loans {

    static final Crud PRODUCTS = new Crud("loan_products", "lpd_id", "LPD", "lpd_status");
    static final Crud LOANS = new Crud("loans", "lon_id", "LON", "lon_status");
    /** The instalments of each loan, keyed by lrp_id, with the loan's id under lrp_lon_id. */
    static final String REPAYMENTS = "repayments";

    static final String[] PRODUCT_ROW = {"lpd_id", "ref_no", "lpd_code", "lpd_name", "lpd_int_rate", "lpd_status"};
    static final String[] LOAN_ROW = {"lon_id", "ref_no", "lon_code", "lon_par_id", "lon_book_dt", "lon_amt", "lon_status"};
    static final String[] INSTALMENT = {"lrp_period", "lrp_prin", "lrp_int", "lrp_amt"};

    static void register(StubServer s) {
        PRODUCTS.checksCodes("4060");
        LOANS.checksCodes("4070");
        s.on("406001", c -> Call.ok(made(PRODUCTS, PRODUCTS.create(c, c.data()))));
        s.on("406004", c -> Call.ok(made(PRODUCTS, PRODUCTS.update(c, c.data()))));
        s.on("406007", c -> Call.ok(made(PRODUCTS, PRODUCTS.delete(c))));
        s.on("406010", c -> Call.ok(header(PRODUCTS.find(c))));
        s.on("406012", c -> Call.list(PRODUCTS.list(c, false, PRODUCT_ROW)));
        s.on("406013", c -> Call.list(PRODUCTS.list(c, true, PRODUCT_ROW)));
        s.on("406019", c -> Call.ok(made(PRODUCTS, PRODUCTS.submit(c))));
        s.on("406020", c -> Call.ok(made(PRODUCTS, PRODUCTS.approve(c))));
        s.on("406024", c -> Call.ok(made(PRODUCTS, PRODUCTS.reject(c))));

        s.on("407001", Loans::saveLoan);
        s.on("407004", Loans::saveLoan);
        s.on("407007", Loans::deleteLoan);
        s.on("407010", Loans::viewLoan);
        s.on("407012", c -> Call.list(LOANS.list(c, false, LOAN_ROW)));
        s.on("407013", c -> Call.list(LOANS.list(c, true, LOAN_ROW)));
        s.on("407019", c -> Call.ok(made(LOANS, LOANS.submit(c))));
        s.on("407020", c -> Call.ok(made(LOANS, LOANS.approve(c))));
        s.on("407024", c -> Call.ok(made(LOANS, LOANS.reject(c))));

        s.on("206037", Loans::approvedProducts);
        s.on("206038", c -> Call.list(approvedNames(c, "areas", "are_status", "are_id", "are_name")));
        s.on("206040", c -> Call.list(c.store.codes("account_keys")));
        s.on("206039", c -> Call.ok(schedule(c.need("lon_amt"), c.need("lon_tenure"), c.need("lon_unit"),
                c.need("lon_coll_freq"), c.need("lon_int_rate"), c.need("lon_start_dt"))));
    }

    /**
     * The reply to a create, update or step: the record's id and reference number, which a new
     * record gets here: its id, as the lists show it and the app formats it.
     */
    private static JSONObject made(Crud crud, JSONObject rec) throws JSONException {
        if (!rec.has("ref_no")) {
            rec.put("ref_no", rec.getString(crud.idKey));
        }
        return Store.copy(rec, crud.idKey, "ref_no");
    }

    /** A record as the forms read it, without its kept old values. */
    private static JSONObject header(JSONObject rec) throws JSONException {
        JSONObject out = Store.copy(rec);
        out.remove("_old");
        return out;
    }

    /** 407001 and 407004: data [header, instalment...]; the update's header names the lon_id. */
    static JSONObject saveLoan(Call call) throws JSONException {
        JSONArray data = call.dataArray();
        JSONObject head = data.getJSONObject(0);
        JSONObject loan = head.has("lon_id") ? LOANS.update(call, head.getString("lon_id"), head) : LOANS.create(call, head);
        String id = loan.getString("lon_id");
        dropInstalments(call, id);
        for (int i = 1; i < data.length(); i++) {
            JSONObject row = Store.copy(data.getJSONObject(i), INSTALMENT);
            row.put("lrp_id", call.store.newId("LRP")).put("lrp_lon_id", id);
            call.store.table(call.company(), REPAYMENTS).put(row.getString("lrp_id"), row);
        }
        return Call.ok(made(LOANS, loan));
    }

    static JSONObject deleteLoan(Call call) throws JSONException {
        JSONObject loan = LOANS.delete(call);
        dropInstalments(call, loan.getString("lon_id"));
        return Call.ok(made(LOANS, loan));
    }

    /** 407010: [header, instalment...], the stored schedule in due order. */
    static JSONObject viewLoan(Call call) throws JSONException {
        JSONObject loan = LOANS.find(call);
        JSONArray out = new JSONArray().put(header(loan));
        for (JSONObject row : call.store.table(call.company(), REPAYMENTS).values()) {
            if (row.optString("lrp_lon_id").equals(loan.getString("lon_id"))) {
                out.put(Store.copy(row, INSTALMENT));
            }
        }
        return Call.ok(out);
    }

    static void dropInstalments(Call call, String loanId) {
        for (Iterator<JSONObject> it = call.store.table(call.company(), REPAYMENTS).values().iterator(); it.hasNext(); ) {
            if (it.next().optString("lrp_lon_id").equals(loanId)) {
                it.remove();
            }
        }
    }

    /**
     * 206037: the approved products with their terms, [id, name, from amount, to amount, from
     * tenure, to tenure, unit, frequency, interest rate, processing rate, service charge]; the
     * ranges as whole numbers, which the loan form reads as ints.
     */
    static JSONObject approvedProducts(Call call) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : PRODUCTS.rows(call).values()) {
            if (Crud.APPROVED.equals(p.optString("lpd_status"))) {
                out.put(StubServer.array(p.getString("lpd_id"), p.optString("lpd_name"),
                        whole(p.optString("lpd_from_amt")), whole(p.optString("lpd_to_amt")),
                        whole(p.optString("lpd_from_tenure")), whole(p.optString("lpd_to_tenure")),
                        p.optString("lpd_unit_tenure"), p.optString("lpd_coll_freq"), p.optString("lpd_int_rate"),
                        p.optString("lpd_process_rate"), p.optString("lpd_serv_charge")));
            }
        }
        return Call.list(out);
    }

    private static String whole(String number) {
        try {
            return new BigDecimal(number.trim()).setScale(0, RoundingMode.DOWN).toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /** [id, name] of a table's approved records. */
    static JSONArray approvedNames(Call call, String table, String statusKey, String idKey, String nameKey) {
        JSONArray out = new JSONArray();
        for (JSONObject rec : call.store.table(call.company(), table).values()) {
            if (Crud.APPROVED.equals(rec.optString(statusKey))) {
                out.put(StubServer.array(rec.optString(idKey), rec.optString(nameKey)));
            }
        }
        return out;
    }

    /**
     * The repayment schedule of a loan (206039), {lon_mat_dt, repay_data: [{lrp_period, lrp_prin,
     * lrp_int, lrp_amt}...]}. The tenure (a whole number of days, weeks, months or years) runs from
     * the start date; instalments fall due after it at the collection frequency: Daily every day,
     * All Working Days every day but Sunday, Week Days Monday to Friday, Weekly every seven days,
     * Monthly on the start's day of each month; a tenure shorter than one period gives one
     * instalment at its end. The last due date is the maturity date. Interest is flat: the yearly
     * rate (%) on the amount for the tenure. Principal and interest are spread evenly, the last
     * instalment taking what rounding to cents leaves. Disbursement reuses it from its own date.
     */
    public static JSONObject schedule(String amount, String tenure, String unit, String frequency, String rate,
                                      String start) throws JSONException {
        LocalDate from = LocalDate.parse(start.trim());
        long n = Long.parseLong(tenure.trim());
        LocalDate end;
        long days = 1, perYear;
        if ("day".equals(unit)) {
            end = from.plusDays(n);
            perYear = 365;
        } else if ("week".equals(unit)) {
            end = from.plusWeeks(n);
            days = 7;
            perYear = 365;
        } else if ("month".equals(unit)) {
            end = from.plusMonths(n);
            perYear = 12;
        } else if ("year".equals(unit)) {
            end = from.plusYears(n);
            perYear = 1;
        } else {
            throw new JSONException("Unknown tenure unit " + unit);
        }
        List<LocalDate> due = dueDates(from, end, frequency);
        BigDecimal principal = new BigDecimal(amount.trim());
        BigDecimal interest = principal.multiply(new BigDecimal(rate.trim())).multiply(BigDecimal.valueOf(n * days))
                .divide(BigDecimal.valueOf(100 * perYear), 2, RoundingMode.HALF_UP);
        BigDecimal count = BigDecimal.valueOf(due.size());
        BigDecimal prinEach = principal.divide(count, 2, RoundingMode.DOWN);
        BigDecimal intEach = interest.divide(count, 2, RoundingMode.DOWN);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < due.size(); i++) {
            boolean last = i == due.size() - 1;
            BigDecimal prin = last ? principal.subtract(prinEach.multiply(count.subtract(BigDecimal.ONE))) : prinEach;
            BigDecimal intr = last ? interest.subtract(intEach.multiply(count.subtract(BigDecimal.ONE))) : intEach;
            rows.put(new JSONObject().put("lrp_period", due.get(i).toString())
                    .put("lrp_prin", money(prin)).put("lrp_int", money(intr)).put("lrp_amt", money(prin.add(intr))));
        }
        return new JSONObject().put("lon_mat_dt", due.get(due.size() - 1).toString()).put("repay_data", rows);
    }

    private static List<LocalDate> dueDates(LocalDate from, LocalDate end, String frequency) throws JSONException {
        List<LocalDate> due = new ArrayList<>();
        for (int k = 1; ; k++) {
            LocalDate d;
            if ("Daily".equals(frequency) || "All Working Days".equals(frequency) || "Week Days".equals(frequency)) {
                d = from.plusDays(k);
            } else if ("Weekly".equals(frequency)) {
                d = from.plusWeeks(k);
            } else if ("Monthly".equals(frequency)) {
                d = from.plusMonths(k);
            } else {
                throw new JSONException("Unknown collection frequency " + frequency);
            }
            if (d.isAfter(end)) {
                break;
            }
            DayOfWeek w = d.getDayOfWeek();
            boolean off = ("All Working Days".equals(frequency) && w == DayOfWeek.SUNDAY)
                    || ("Week Days".equals(frequency) && (w == DayOfWeek.SATURDAY || w == DayOfWeek.SUNDAY));
            if (!off) {
                due.add(d);
            }
        }
        if (due.isEmpty()) {
            due.add(end);
        }
        return due;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
