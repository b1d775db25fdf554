/*
 * stubs/: the replacement service's framework actions: login (200001), the menu tree (205001)
 * and the common values (200007).
 */
package stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class Framework {

    /** Actions the app calls before login, with cred null. */
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("200001", "200002", "200003", "200008", "200010", "200926"));

    static void register(StubServer s) {
        s.on("200001", Framework::login);
        s.on("205001", c -> Call.ok(c.store.seed.getJSONObject("menu")));
        s.on("200007", c -> Call.ok(c.store.seed.getJSONObject("common")));
    }

    static JSONObject login(Call call) throws JSONException {
        String code = call.data().optString("subc").toUpperCase();
        JSONObject company = call.store.company(code);
        JSONObject user = company == null ? null : call.store.user(code, call.data().optString("usrc"));
        if (user == null || !user.getString("usr_pwd").equals(call.data().optString("pwd"))) {
            return Call.error("Invalid Company Code, User Name or Password");
        }
        if (!"Y".equals(user.optString("usr_active", "Y")) || !"Y".equals(company.optString("sub_active", "Y"))) {
            return new JSONObject().put("status", "06").put("error", "Account inactive");
        }
        return Call.ok(credentials(company, user));
    }

    /** What the app keeps as CREDENTIALS and sends back as cred. */
    static JSONObject credentials(JSONObject company, JSONObject user) throws JSONException {
        return new JSONObject().put("usr_id", user.getString("usr_id")).put("usr_name", user.getString("usr_name"))
                .put("sub_id", company.getString("sub_id")).put("sub_code", Admin.keptCode(company));
    }
}
