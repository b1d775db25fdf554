/*
 * stubs/: one call to the replacement service: the action, the caller (from cred), the data and
 * the uploaded files, with the reply shapes the app reads.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Call {

    /** A file part of a multipart POST. */
    public static class Upload {
        public final String fileName;
        public final byte[] content;

        Upload(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    public final StubServer server;
    public final Store store;
    public final String action;
    public final JSONObject cred;
    private final Object data;
    public final Map<String, Upload> uploads;

    Call(StubServer server, String action, String cred, String data, Map<String, Upload> uploads) throws JSONException {
        this.server = server;
        this.store = server.store;
        this.action = action;
        Object c = StubServer.parse(cred);
        this.cred = c instanceof JSONObject ? (JSONObject) c : null;
        this.data = StubServer.parse(data);
        this.uploads = uploads;
    }

    /** The data as an object; an empty one when the app sent none. */
    public JSONObject data() {
        return data instanceof JSONObject ? (JSONObject) data : new JSONObject();
    }

    public JSONArray dataArray() {
        return data instanceof JSONArray ? (JSONArray) data : new JSONArray();
    }

    /** A required field of the data. */
    public String need(String key) throws JSONException {
        String v = data().optString(key, "").trim();
        if (v.isEmpty()) {
            throw new JSONException("Missing " + key);
        }
        return v;
    }

    /** The caller's company code. */
    public String company() {
        return cred.optString("sub_code");
    }

    /** The caller's user record. */
    public JSONObject user() {
        return store.user(company(), cred.optString("usr_name"));
    }

    public static JSONObject ok(Object result) throws JSONException {
        return new JSONObject().put("status", "00").put("result", result);
    }

    /** A list reply: "01" when it has no rows. */
    public static JSONObject list(JSONArray rows) throws JSONException {
        return rows.length() == 0 ? new JSONObject().put("status", "01").put("error", "No data found") : ok(rows);
    }

    public static JSONObject error(String message) {
        try {
            return new JSONObject().put("status", "02").put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
