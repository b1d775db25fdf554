/*
 * stubs/: the shared lookups of the replacement service that read other modules' records:
 * 206001 the approved projects (table "projects") and 206008 the approved parties of a type
 * (table "parties"; type "All" or none gives every type), each row [id, name]. A party whose
 * change waits for approval is listed under its approved values.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Lookups {

    static void register(StubServer s) {
        s.on("206001", Lookups::projects);
        s.on("206008", Lookups::parties);
    }

    static JSONObject projects(Call call) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject p : call.store.table(call.company(), "projects").values()) {
            if (Crud.APPROVED.equals(p.optString("prj_status"))) {
                rows.put(StubServer.array(p.getString("prj_id"), p.optString("prj_name")));
            }
        }
        return Call.list(rows);
    }

    static JSONObject parties(Call call) throws JSONException {
        return Call.list(approvedParties(call, call.data().optString("type", "All")));
    }

    /** [id, name] of the approved parties of a type ("All" for every type), as approved. */
    static JSONArray approvedParties(Call call, String type) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject p : Accounting.approved(call, "parties", "par_id", "par_status", Accounting.ALL,
                Accounting.ALL.equals(type) ? null : type)) {
            rows.put(StubServer.array(p.getString("par_id"), p.optString("par_dname")));
        }
        return rows;
    }
}
