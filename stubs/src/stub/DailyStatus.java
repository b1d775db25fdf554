/*
 * stubs/: the replacement service's daily status: batches of line items with up to three
 * attachments each (2500xx: create and update as multipart, view, lists, submit, approve, reject,
 * delete, the tracking search 250048) and the lookups of its screens: a code list by type
 * (206013), the blocks of the approved projects (206016) and the activities by category (206017).
 * Uploaded files are kept in the company's table "uploads" under their reference ({name,
 * content}, as 208002 reads them), which the item's slot then holds.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;

class DailyStatus {

    static final Crud BATCHES = new Crud("daily_status", "sta_batch_id", "STB", "sta_status");
    static final String FILES = "uploads";

    static final String[] HEADER = {"sta_prj_id", "sta_rpt_dt", "sta_rpt_by", "sta_hdr_remark"};
    static final String[] ITEM = {"sta_item_no", "sta_blk_id", "sta_floor_id", "sta_acti_id", "sta_esti_flg",
            "sta_lab_type", "sta_qty", "sta_remark"};
    static final String[] SLOTS = {"sta_doc_01", "sta_doc_02", "sta_doc_03"};
    static final String[] ROW = {"sta_batch_id", "ref_no", "sta_prj_id", "sta_rpt_by", "sta_rpt_dt",
            "sta_hdr_remark", "sta_status"};

    static void register(StubServer s) {
        s.on("250001", DailyStatus::save);
        s.on("250004", DailyStatus::save);
        s.on("250007", c -> Call.ok(made(BATCHES.delete(c))));
        s.on("250010", DailyStatus::view);
        s.on("250012", c -> Call.list(BATCHES.list(c, false, ROW)));
        s.on("250013", c -> Call.list(BATCHES.list(c, true, ROW)));
        s.on("250019", c -> Call.ok(made(BATCHES.submit(c))));
        s.on("250020", c -> Call.ok(made(BATCHES.approve(c))));
        s.on("250024", c -> Call.ok(made(BATCHES.reject(c))));
        s.on("250048", DailyStatus::search);

        s.on("206013", c -> Call.list(codes(c, c.data().optString("type"))));
        s.on("206016", DailyStatus::blocks);
        s.on("206017", DailyStatus::activities);
    }

    /** A fixed code list of the seed, empty when the seed has none of that name. */
    static JSONArray codes(Call call, String name) throws JSONException {
        JSONArray list = call.store.seed.getJSONObject("codes").optJSONArray(name);
        return list == null ? new JSONArray() : list;
    }

    /** The reply to a save or a step: the batch id and its reference number. */
    private static JSONObject made(JSONObject rec) throws JSONException {
        return Store.copy(rec, "sta_batch_id", "ref_no");
    }

    /**
     * 250001 and 250004: data [header, item...]; the update's header names the sta_batch_id. An
     * item's slot holds a file field of this call (a new file), a kept file's reference, or "".
     */
    static JSONObject save(Call call) throws JSONException {
        JSONArray data = call.dataArray();
        JSONObject head = data.optJSONObject(0);
        if (head == null || data.length() < 2) {
            return Call.error("A daily status needs at least one item");
        }
        JSONObject fields = Store.copy(head, HEADER);
        for (String k : new String[]{"sta_prj_id", "sta_rpt_dt"}) {
            if (fields.getString(k).isEmpty()) {
                return Call.error("Missing " + k);
            }
        }
        JSONObject rec = null;
        if (head.has("sta_batch_id")) {
            rec = BATCHES.rows(call).get(head.getString("sta_batch_id"));
            if (rec == null) {
                return Call.error("No record " + head.getString("sta_batch_id"));
            }
            if (!BATCHES.isOpen(rec)) {
                return Call.error("A " + rec.getString("sta_status").toLowerCase() + " record can't be edited");
            }
        }
        JSONArray items = new JSONArray();
        for (int i = 1; i < data.length(); i++) {
            JSONObject sent = data.getJSONObject(i);
            JSONObject item = Store.copy(sent, ITEM);
            for (String slot : SLOTS) {
                String ref = sent.optString(slot);
                if (call.uploads.containsKey(ref)) {
                    Call.Upload up = call.uploads.get(ref);
                    ref = call.store.newId("STD");
                    call.store.table(call.company(), FILES).put(ref, new JSONObject().put("name", up.fileName)
                            .put("content", up.content));
                } else if (!ref.isEmpty() && !call.store.table(call.company(), FILES).containsKey(ref)) {
                    return Call.error("No file was sent for " + ref);
                }
                item.put(slot, ref).put(slot + "_name", ref.isEmpty() ? "" : sent.optString(slot + "_name"));
            }
            items.put(item);
        }
        fields.put("items", items);
        if (rec != null) {
            for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
                String k = it.next();
                rec.put(k, fields.get(k));
            }
            rec.put("sta_status", Crud.EDITED);
        } else {
            rec = BATCHES.create(call, fields);
            String id = rec.getString("sta_batch_id");
            rec.put("ref_no", id.substring(3, 7) + "/" + Integer.parseInt(id.substring(7)));
        }
        return Call.ok(made(rec));
    }

    /** 250010: one row per item; the first also carries the header. */
    static JSONObject view(Call call) throws JSONException {
        JSONObject rec = BATCHES.find(call);
        JSONArray items = rec.getJSONArray("items");
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject row = Store.copy(items.getJSONObject(i));
            if (i == 0) {
                for (String k : HEADER) {
                    row.put(k, rec.optString(k));
                }
            }
            out.put(row);
        }
        return Call.ok(out);
    }

    /**
     * 250048: the batches of any status that match the filters: ref_no ("2024/12"), prj_id, the
     * report date from from_dt to to_dt, and an item of activity acti, of an activity of category
     * cate and with estimation flag esti; "AL" or a missing key lets any value pass.
     */
    static JSONObject search(Call call) throws JSONException {
        JSONObject f = call.data();
        LinkedHashMap<String, String> categoryOf = new LinkedHashMap<>();
        JSONArray acts = codes(call, "activities");
        for (int i = 0; i < acts.length(); i++) {
            categoryOf.put(acts.getJSONObject(i).getString("act_id"), acts.getJSONObject(i).getString("cat_id"));
        }
        JSONArray out = new JSONArray();
        for (JSONObject rec : BATCHES.rows(call).values()) {
            String date = rec.optString("sta_rpt_dt");
            if (!sameRef(f.optString("ref_no"), rec.optString("ref_no"))
                    || !any(f, "prj_id", rec.optString("sta_prj_id"))
                    || date.compareTo(f.optString("from_dt")) < 0
                    || (!f.optString("to_dt").isEmpty() && date.compareTo(f.optString("to_dt")) > 0)) {
                continue;
            }
            JSONArray items = rec.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String act = item.optString("sta_acti_id");
                if (any(f, "acti", act) && any(f, "cate", categoryOf.get(act))
                        && any(f, "esti", item.optString("sta_esti_flg"))) {
                    out.put(Store.copy(rec, ROW));
                    break;
                }
            }
        }
        return Call.list(out);
    }

    private static boolean any(JSONObject filters, String key, String value) {
        String want = filters.optString(key, "AL");
        return "AL".equals(want) || want.equals(value);
    }

    /** "2024/12" matches "2024/12" and "2024/012"; no ref asked matches every batch. */
    private static boolean sameRef(String asked, String refNo) {
        if (asked.isEmpty()) {
            return true;
        }
        String[] a = asked.split("/"), r = refNo.split("/");
        try {
            return a.length == 2 && a[0].trim().equals(r[0])
                    && Integer.parseInt(a[1].trim()) == Integer.parseInt(r[1]);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** 206016: [project, block, floor, description] for each approved project and each block. */
    static JSONObject blocks(Call call) throws JSONException {
        JSONArray blocks = codes(call, "blocks");
        JSONArray out = new JSONArray();
        for (JSONObject p : call.store.table(call.company(), "projects").values()) {
            if (Crud.APPROVED.equals(p.optString("prj_status"))) {
                for (int i = 0; i < blocks.length(); i++) {
                    JSONArray b = blocks.getJSONArray(i);
                    out.put(StubServer.array(p.getString("prj_id"), b.get(0), b.get(1), b.get(2)));
                }
            }
        }
        return Call.list(out);
    }

    /**
     * 206017: {category id: [{act_id, cat_id, desc, unit, batch_id, item_id}...]} for every
     * activity category; rows with item_id "0" head a group of activities.
     */
    static JSONObject activities(Call call) throws JSONException {
        JSONObject out = new JSONObject();
        JSONArray cats = codes(call, "ACTCAT");
        for (int i = 0; i < cats.length(); i++) {
            out.put(cats.getJSONArray(i).getString(0), new JSONArray());
        }
        JSONArray acts = codes(call, "activities");
        for (int i = 0; i < acts.length(); i++) {
            JSONObject a = acts.getJSONObject(i);
            JSONArray group = out.optJSONArray(a.getString("cat_id"));
            if (group != null) {
                group.put(a);
            }
        }
        return out.length() == 0 ? Call.list(new JSONArray()) : Call.ok(out);
    }
}
