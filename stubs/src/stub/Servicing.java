/*
 * stubs/: the replacement service's loan servicing actions over the stored loans (Loans) and their
 * instalments: disbursement (4072xx), which pays out an approved loan and regenerates its schedule
 * from the disbursement date; collection (4073xx), which records what each instalment received and
 * marks it paid or part received when approved; and pre-closure (4074xx), which closes the loan
 * and ends its open instalments when approved.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Servicing {

    /**
     * Loan statuses after approval: paid out (Disbursed); then a pre-closure recorded, or sent back
     * by its approver (CR), submitted (CS) and approved, which closes the loan (CL).
     */
    static final String DISBURSED = "Disbursed", CLOSURE = "CR", CLOSURE_SUBMITTED = "CS", CLOSED = "CL";
    /** Instalment statuses beyond the record life: part received (PR), ended by the loan's closure (CL). */
    static final String PART_RECEIVED = "PR", ENDED = "CL";

    static final String[] INSTALMENT_ROW = {"lrp_id", "ref_no", "lrp_period", "lrp_amt", "lrp_status"};
    static final String[] CLOSURE_ROW = {"lon_id", "ref_no", "lon_code", "lon_par_id", "lon_status", "lon_amt"};

    static void register(StubServer s) {
        s.on("407212", c -> Call.list(loans(c, Loans.LOAN_ROW, Crud.APPROVED)));
        s.on("407210", Servicing::viewLoan);
        s.on("407204", Servicing::disburse);
        // The disbursement form's submit pays out; no screen opens the form's approve mode.
        s.on("407219", Servicing::payOut);

        s.on("407312", c -> Call.list(instalments(c, false)));
        s.on("407313", c -> Call.list(instalments(c, true)));
        s.on("407310", Servicing::viewInstalment);
        s.on("407304", Servicing::collect);
        s.on("407319", c -> reply(step(instalment(c), "lrp_status", Crud.SUBMITTED, "submitted",
                Crud.EDITED, Crud.REJECTED), "lrp_id"));
        s.on("407320", Servicing::approveCollection);
        s.on("407324", c -> reply(step(instalment(c), "lrp_status", Crud.REJECTED, "rejected", Crud.SUBMITTED),
                "lrp_id"));

        s.on("407412", c -> Call.list(loans(c, CLOSURE_ROW, DISBURSED, CLOSURE, CLOSURE_SUBMITTED, CLOSED)));
        s.on("407413", c -> Call.list(loans(c, CLOSURE_ROW, CLOSURE_SUBMITTED)));
        s.on("407410", Servicing::viewLoan);
        s.on("407404", Servicing::recordClosure);
        s.on("407419", c -> reply(step(Loans.LOANS.find(c), "lon_status", CLOSURE_SUBMITTED, "submitted", CLOSURE),
                "lon_id"));
        s.on("407420", Servicing::close);
        s.on("407424", c -> reply(step(Loans.LOANS.find(c), "lon_status", CLOSURE, "rejected", CLOSURE_SUBMITTED),
                "lon_id"));
    }

    /** The loans in one of the given statuses, each cut to the row keys. */
    static JSONArray loans(Call call, String[] row, String... statuses) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject loan : Loans.LOANS.rows(call).values()) {
            if (Arrays.asList(statuses).contains(loan.optString("lon_status"))) {
                out.put(Store.copy(loan, row));
            }
        }
        return out;
    }

    /** 407210 and 407410: the loan and its schedule, with the disbursement and closure fields the forms read. */
    static JSONObject viewLoan(Call call) throws JSONException {
        JSONObject reply = Loans.viewLoan(call);
        JSONObject head = reply.getJSONArray("result").getJSONObject(0);
        for (String key : new String[]{"lon_disb_dt", "lon_disb_by", "lon_close_dt"}) {
            if (!head.has(key)) {
                head.put(key, "");
            }
        }
        return reply;
    }

    /**
     * 407204: data [header, instalment...] with the lon_id and the disbursement date. The loan must
     * be approved and waiting; it is paid out on that date (not before its book date) by the caller,
     * and its schedule is regenerated from that date on the loan's own terms, which also moves its
     * maturity (and planned close) date. The rows the app sends are not taken.
     */
    static JSONObject disburse(Call call) throws JSONException {
        JSONObject head = call.dataArray().getJSONObject(0);
        JSONObject loan = Loans.LOANS.find(call, need(head, "lon_id"));
        if (!Crud.APPROVED.equals(loan.optString("lon_status"))) {
            throw new JSONException("The loan is " + loan.optString("lon_status") + ": it can't be disbursed");
        }
        LocalDate on = date(need(head, "lon_disb_dt"), "disbursement date");
        LocalDate booked = date(loan.optString("lon_book_dt"), "book date");
        if (on.isBefore(booked)) {
            throw new JSONException("The disbursement date can't be before the book date " + booked);
        }
        JSONObject plan = Loans.schedule(loan.getString("lon_amt"), loan.getString("lon_tenure"),
                loan.getString("lon_unit"), loan.getString("lon_coll_freq"), loan.getString("lon_int_rate"), on.toString());
        String id = loan.getString("lon_id");
        Loans.dropInstalments(call, id);
        JSONArray rows = plan.getJSONArray("repay_data");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String lrpId = call.store.newId("LRP");
            row.put("lrp_id", lrpId).put("ref_no", lrpId).put("lrp_lon_id", id).put("lrp_status", Crud.NEW);
            call.store.table(call.company(), Loans.REPAYMENTS).put(lrpId, row);
        }
        loan.put("lon_disb_dt", on.toString()).put("lon_disb_by", call.cred.optString("usr_name"))
                .put("lon_mat_dt", plan.getString("lon_mat_dt")).put("lon_close_dt", plan.getString("lon_mat_dt"));
        return reply(loan, "lon_id");
    }

    /** 407219: the loan whose disbursement 407204 recorded is paid out. */
    static JSONObject payOut(Call call) throws JSONException {
        JSONObject loan = Loans.LOANS.find(call);
        if (loan.optString("lon_disb_by").isEmpty()) {
            throw new JSONException("The loan's disbursement is not recorded");
        }
        return reply(step(loan, "lon_status", DISBURSED, "disbursed", Crud.APPROVED), "lon_id");
    }

    /** The instalment the data names by its lrp_id. */
    static JSONObject instalment(Call call) throws JSONException {
        JSONObject row = call.store.table(call.company(), Loans.REPAYMENTS).get(call.need("lrp_id"));
        if (row == null) {
            throw new JSONException("No instalment " + call.need("lrp_id"));
        }
        return row;
    }

    /** The instalments of a loan, in due order. */
    static List<JSONObject> instalments(Call call, String loanId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : call.store.table(call.company(), Loans.REPAYMENTS).values()) {
            if (row.optString("lrp_lon_id").equals(loanId)) {
                out.add(row);
            }
        }
        return out;
    }

    /** Paid out and not closed: its instalments are collected. */
    static boolean collecting(JSONObject loan) {
        return Arrays.asList(DISBURSED, CLOSURE, CLOSURE_SUBMITTED).contains(loan.optString("lon_status"));
    }

    /** 407312 and 407313: the instalments of loans being collected (only submitted collections for approval), with their loan's code and client. */
    static JSONArray instalments(Call call, boolean approval) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : call.store.table(call.company(), Loans.REPAYMENTS).values()) {
            JSONObject loan = Loans.LOANS.rows(call).get(row.optString("lrp_lon_id"));
            if (loan != null && collecting(loan) && (!approval || Crud.SUBMITTED.equals(row.optString("lrp_status")))) {
                out.put(Store.copy(row, INSTALMENT_ROW).put("lon_code", loan.optString("lon_code"))
                        .put("lon_par_id", loan.optString("lon_par_id")));
            }
        }
        return out;
    }

    /** 407310: [one object], the loan's fields with the instalment's and what it received. */
    static JSONObject viewInstalment(Call call) throws JSONException {
        JSONObject row = instalment(call);
        JSONObject out = Store.copy(Loans.LOANS.find(call, row.getString("lrp_lon_id")));
        out.remove("_old");
        for (String key : new String[]{"lon_disb_by", "lrp_paid_amt", "lrp_paid_dt", "lpr_received_by"}) {
            if (!out.has(key) && !row.has(key)) {
                out.put(key, "");
            }
        }
        for (Iterator<String> it = row.keys(); it.hasNext(); ) {
            String key = it.next();
            out.put(key, row.get(key));
        }
        return Call.ok(new JSONArray().put(out));
    }

    /**
     * 407304: records what an instalment of a loan being collected has received in all (lrp_paid_amt),
     * on its paid date, by the caller. The amount must be more than what approved collections
     * already gave it and no more than the instalment; the date not before the disbursement.
     */
    static JSONObject collect(Call call) throws JSONException {
        JSONObject row = instalment(call);
        JSONObject loan = Loans.LOANS.find(call, row.getString("lrp_lon_id"));
        if (!collecting(loan)) {
            throw new JSONException("The loan is " + loan.optString("lon_status") + ": its instalments can't be collected");
        }
        String status = row.optString("lrp_status");
        if (!Arrays.asList(Crud.NEW, Crud.EDITED, Crud.REJECTED, PART_RECEIVED).contains(status)) {
            throw new JSONException("The instalment is " + status + ": its collection can't be edited");
        }
        BigDecimal amount = money(call.need("lrp_paid_amt"), "received amount");
        BigDecimal received = money(row.optString("lrp_recd_amt", "0"), "received amount");
        BigDecimal due = money(row.getString("lrp_amt"), "instalment");
        if (amount.compareTo(received) <= 0) {
            throw new JSONException("The received amount must be more than the " + received + " already received");
        }
        if (amount.compareTo(due) > 0) {
            throw new JSONException("The received amount can't be more than the instalment " + due);
        }
        LocalDate paid = date(call.need("lrp_paid_dt"), "paid date");
        LocalDate disbursed = date(loan.optString("lon_disb_dt"), "disbursement date");
        if (paid.isBefore(disbursed)) {
            throw new JSONException("The paid date can't be before the disbursement date " + disbursed);
        }
        row.put("lrp_paid_amt", amount.setScale(2, RoundingMode.HALF_UP).toPlainString()).put("lrp_paid_dt", paid.toString())
                .put("lpr_received_by", call.cred.optString("usr_name")).put("lrp_status", Crud.EDITED);
        return reply(row, "lrp_id");
    }

    /** 407320: the submitted collection counts; the instalment is paid (Approved) when it has received all it is due. */
    static JSONObject approveCollection(Call call) throws JSONException {
        JSONObject row = instalment(call);
        BigDecimal amount = money(row.optString("lrp_paid_amt"), "received amount");
        boolean paid = amount.compareTo(money(row.getString("lrp_amt"), "instalment")) >= 0;
        step(row, "lrp_status", paid ? Crud.APPROVED : PART_RECEIVED, "approved", Crud.SUBMITTED);
        row.put("lrp_recd_amt", row.getString("lrp_paid_amt"));
        return reply(row, "lrp_id");
    }

    /**
     * 407404: data [{close_typ, lon_close_dt, lon_id}, instalment...]. Records a Pre closure of a
     * disbursed loan (or corrects a rejected one) on a date from its disbursement to its maturity.
     */
    static JSONObject recordClosure(Call call) throws JSONException {
        JSONObject head = call.dataArray().getJSONObject(0);
        JSONObject loan = Loans.LOANS.find(call, need(head, "lon_id"));
        String status = loan.optString("lon_status");
        if (!DISBURSED.equals(status) && !CLOSURE.equals(status)) {
            throw new JSONException("The loan is " + status + ": its closure can't be edited");
        }
        if (!"Pre".equals(head.optString("close_typ"))) {
            throw new JSONException("Only a Pre closure can be recorded");
        }
        LocalDate on = date(need(head, "lon_close_dt"), "closure date");
        LocalDate disbursed = date(loan.optString("lon_disb_dt"), "disbursement date");
        LocalDate matures = date(loan.optString("lon_mat_dt"), "maturity date");
        if (on.isBefore(disbursed)) {
            throw new JSONException("The closure date can't be before the disbursement date " + disbursed);
        }
        if (on.isAfter(matures)) {
            throw new JSONException("A Pre closure date can't be after the maturity date " + matures);
        }
        loan.put("close_typ", "Pre").put("lon_close_dt", on.toString()).put("lon_status", CLOSURE);
        return reply(loan, "lon_id");
    }

    /**
     * 407420: approves a submitted closure once no collection of the loan waits for approval: the
     * loan is closed and every instalment not paid in full is ended.
     */
    static JSONObject close(Call call) throws JSONException {
        JSONObject loan = Loans.LOANS.find(call);
        List<JSONObject> rows = instalments(call, loan.getString("lon_id"));
        for (JSONObject row : rows) {
            if (Crud.SUBMITTED.equals(row.optString("lrp_status"))) {
                throw new JSONException("A collection of the loan waits for approval: it can't be closed yet");
            }
        }
        step(loan, "lon_status", CLOSED, "closed", CLOSURE_SUBMITTED);
        for (JSONObject row : rows) {
            if (!Crud.APPROVED.equals(row.optString("lrp_status"))) {
                row.put("lrp_status", ENDED);
            }
        }
        return reply(loan, "lon_id");
    }

    /** Moves a record from one of the given statuses to another, and refuses any other. */
    private static JSONObject step(JSONObject rec, String statusKey, String to, String verb, String... from)
            throws JSONException {
        String now = rec.optString(statusKey);
        if (!Arrays.asList(from).contains(now)) {
            throw new JSONException("The " + (statusKey.startsWith("lon") ? "loan" : "instalment") + " is " + now
                    + ": it can't be " + verb);
        }
        rec.put(statusKey, to);
        return rec;
    }

    /** The reply to a step: the record's id and reference number. */
    private static JSONObject reply(JSONObject rec, String idKey) throws JSONException {
        return Call.ok(Store.copy(rec, idKey, "ref_no"));
    }

    private static String need(JSONObject data, String key) throws JSONException {
        String v = data.optString(key, "").trim();
        if (v.isEmpty()) {
            throw new JSONException("Missing " + key);
        }
        return v;
    }

    private static LocalDate date(String text, String what) throws JSONException {
        try {
            return LocalDate.parse(text.trim());
        } catch (DateTimeParseException e) {
            throw new JSONException("The " + what + " is not a date: " + text);
        }
    }

    private static BigDecimal money(String text, String what) throws JSONException {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new JSONException("The " + what + " is not an amount: " + text);
        }
    }
}
