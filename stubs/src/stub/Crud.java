/*
 * stubs/: the life of a record that the app keeps through the service: new (NR) or edited (ER),
 * submitted, then approved or rejected (DR, back to its maker). One module's table, id key and
 * status key; the module's actions call these steps. In a module whose approved records may be
 * edited again, such an edit makes the record ER and keeps its approved values under _old until it
 * is approved again: until then those values stay in force for the other modules, and the record
 * can't be deleted, as an approved one can't. Also the code check (209001) of the modules
 * that keep codes.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Crud {

    public static final String NEW = "NR", EDITED = "ER", REJECTED = "DR", SUBMITTED = "Submitted", APPROVED = "Approved";

    public final String table, idKey, prefix, statusKey;
    /** Whether an approved record may be edited, going back through submit and approval. */
    public final boolean reopens;

    public Crud(String table, String idKey, String prefix, String statusKey) {
        this(table, idKey, prefix, statusKey, false);
    }

    public Crud(String table, String idKey, String prefix, String statusKey, boolean reopens) {
        this.table = table;
        this.idKey = idKey;
        this.prefix = prefix;
        this.statusKey = statusKey;
        this.reopens = reopens;
    }

    public LinkedHashMap<String, JSONObject> rows(Call call) {
        return call.store.table(call.company(), table);
    }

    /** The record the data names by its id. */
    public JSONObject find(Call call) throws JSONException {
        return find(call, call.need(idKey));
    }

    public JSONObject find(Call call, String id) throws JSONException {
        JSONObject rec = rows(call).get(id);
        if (rec == null) {
            throw new JSONException("No record " + id);
        }
        return rec;
    }

    public JSONObject create(Call call, JSONObject fields) throws JSONException {
        JSONObject rec = Store.copy(fields);
        String id = call.store.newId(prefix);
        rec.put(idKey, id);
        rec.put(statusKey, NEW);
        rec.put("created_by", call.cred.optString("usr_name"));
        rows(call).put(id, rec);
        return rec;
    }

    public JSONObject update(Call call, JSONObject fields) throws JSONException {
        return update(call, call.need(idKey), fields);
    }

    /** Updates the record with this id (for data that isn't one object, e.g. header and rows). */
    public JSONObject update(Call call, String id, JSONObject fields) throws JSONException {
        JSONObject rec = find(call, id);
        boolean approved = APPROVED.equals(rec.optString(statusKey));
        if (!isOpen(rec) && !(reopens && approved)) {
            throw new JSONException("A " + rec.optString(statusKey).toLowerCase() + " record can't be edited");
        }
        if (approved) {
            rec.put("_old", Store.copy(rec));
        }
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String k = it.next();
            rec.put(k, fields.get(k));
        }
        rec.put(statusKey, EDITED);
        return rec;
    }

    public JSONObject delete(Call call) throws JSONException {
        JSONObject rec = find(call);
        checkDeletable(rec, isOpen(rec), rec.optString(statusKey));
        rows(call).remove(rec.getString(idKey));
        return rec;
    }

    public JSONObject submit(Call call) throws JSONException {
        return move(call, true, SUBMITTED);
    }

    public JSONObject approve(Call call) throws JSONException {
        JSONObject rec = move(call, false, APPROVED);
        rec.remove("_old");
        return rec;
    }

    public JSONObject reject(Call call) throws JSONException {
        return move(call, false, REJECTED);
    }

    private JSONObject move(Call call, boolean fromOpen, String to) throws JSONException {
        JSONObject rec = find(call);
        boolean open = isOpen(rec);
        if (fromOpen != open || (!fromOpen && !SUBMITTED.equals(rec.optString(statusKey)))) {
            throw new JSONException("The record is " + rec.optString(statusKey) + ": it can't be " + to.toLowerCase());
        }
        rec.put(statusKey, to);
        return rec;
    }

    /** Refuses to delete a record that is no longer with its maker (open tells) or that has approved values. */
    static void checkDeletable(JSONObject rec, boolean open, String status) throws JSONException {
        if (!open || rec.has("_old")) {
            throw new JSONException("A " + (rec.has("_old") ? APPROVED : status).toLowerCase() + " record can't be deleted");
        }
    }

    /**
     * A row of an approval view: [code, label, old, new, changed Y/N] for the field kept under key;
     * old is the last approved value, blank for a record never approved.
     */
    static JSONArray oldNew(JSONObject rec, String code, String label, String key) throws JSONException {
        JSONObject old = rec.optJSONObject("_old");
        String before = old == null ? "" : old.optString(key);
        String now = rec.optString(key);
        return StubServer.array(code, label, before, now, before.equals(now) ? "N" : "Y");
    }

    /** The values in force of a record: its own when approved, its approved ones while a change waits, else null. */
    public static JSONObject inForce(JSONObject rec, String statusKey) {
        return APPROVED.equals(rec.optString(statusKey)) ? rec : rec.optJSONObject("_old");
    }

    /** New, edited or rejected: still with its maker. */
    public boolean isOpen(JSONObject rec) {
        String s = rec.optString(statusKey);
        return NEW.equals(s) || EDITED.equals(s) || REJECTED.equals(s);
    }

    /** The rows, each cut to the given keys; only submitted ones for an approval list. */
    public JSONArray list(Call call, boolean approval, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject rec : rows(call).values()) {
            if (!approval || SUBMITTED.equals(rec.optString(statusKey))) {
                out.put(Store.copy(rec, keys));
            }
        }
        return out;
    }

    /** The modules whose codes 209001 checks, by the ser_no the app sends. */
    private static final Map<String, Crud> CODED = new HashMap<>();

    /** Lets 209001 (Admin.uniqueCode) check the codes of this module's records, which the app names by serNo. */
    public void checksCodes(String serNo) {
        CODED.put(serNo, this);
    }

    /** The module whose codes the app names by serNo, or null. */
    static Crud coded(String serNo) {
        return CODED.get(serNo);
    }
}
