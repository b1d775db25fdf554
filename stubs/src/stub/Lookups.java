/*
 * stubs/: the shared lookups of the replacement service that read other modules' records:
 * 206001 the approved projects (table "projects"), each row [id, name].
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Lookups {

    static void register(StubServer s) {
        s.on("206001", Lookups::projects);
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
}
