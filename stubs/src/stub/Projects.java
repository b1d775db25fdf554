/*
 * stubs/: the replacement service's projects (4000xx): create, update, view, list, approval list,
 * delete, submit, approve and reject of the records in table "projects". A project's name, which
 * the project pickers show (206001), is its code: the project form keeps no other name.
 */
package stub;

import org.json.JSONException;
import org.json.JSONObject;

class Projects {

    static final Crud PROJECTS = new Crud("projects", "prj_id", "PRJ", "prj_status");
    static final String[] ROW = {"prj_id", "prj_code", "prj_status", "prj_pl_st_date", "prj_remark"};

    static void register(StubServer s) {
        s.on("400001", c -> saved(PROJECTS.create(c, fields(c))));
        s.on("400004", c -> saved(PROJECTS.update(c, fields(c))));
        s.on("400010", c -> Call.ok(Store.copy(PROJECTS.find(c), ROW)));
        s.on("400012", c -> Call.list(PROJECTS.list(c, false, ROW)));
        s.on("400013", c -> Call.list(PROJECTS.list(c, true, ROW)));
        s.on("400007", c -> saved(PROJECTS.delete(c)));
        s.on("400019", c -> saved(PROJECTS.submit(c)));
        s.on("400020", c -> saved(PROJECTS.approve(c)));
        s.on("400024", c -> saved(PROJECTS.reject(c)));
    }

    /** What the form sends: the code (required), the planned start date and the remark. */
    static JSONObject fields(Call call) throws JSONException {
        String code = call.need("prj_code");
        return new JSONObject().put("prj_code", code).put("prj_name", code)
                .put("prj_pl_st_date", call.data().optString("prj_pl_st_date"))
                .put("prj_remark", call.data().optString("prj_remark"));
    }

    static JSONObject saved(JSONObject rec) throws JSONException {
        return Call.ok(new JSONObject().put("prj_id", rec.getString("prj_id")));
    }
}
