/*
 * stubs/: the replacement service's memory: companies, users, each company's records by table,
 * and the fixed data an installation starts with (seed.json).
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** The seed: companies, users, menu, common values and fixed code lists. */
    public final JSONObject seed;
    private final Map<String, Map<String, LinkedHashMap<String, JSONObject>>> tables = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    private Store(JSONObject seed) throws JSONException {
        this.seed = seed;
        JSONArray companies = seed.getJSONArray("companies");
        for (int i = 0; i < companies.length(); i++) {
            JSONObject c = companies.getJSONObject(i);
            JSONArray users = (JSONArray) c.remove("users");
            String code = c.getString("sub_code");
            c.put("sub_id", newId("SUB"));
            table(code, "company").put(code, c);
            for (int u = 0; u < users.length(); u++) {
                JSONObject user = users.getJSONObject(u);
                user.put("usr_id", newId("USR"));
                table(code, "users").put(user.getString("usr_id"), user);
            }
        }
    }

    static Store seeded() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            byte[] bytes = new byte[0];
            if (in != null) {
                bytes = readAll(in);
            }
            return new Store((JSONObject) new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed.json: " + e.getMessage(), e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A company's table: records by id, in the order they were made. */
    public LinkedHashMap<String, JSONObject> table(String company, String name) {
        return tables.computeIfAbsent(company, k -> new HashMap<>()).computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** A new id: three letters, the year and a number, e.g. PAR2024000007. */
    public String newId(String prefix) {
        String key = prefix + Calendar.getInstance().get(Calendar.YEAR);
        int n = counters.merge(key, 1, Integer::sum);
        return String.format("%s%06d", key, n);
    }

    public JSONObject company(String code) {
        return table(code, "company").get(code);
    }

    /** Every company's record, in the order the companies were made. */
    public List<JSONObject> companies() {
        List<JSONObject> out = new ArrayList<>();
        for (Map<String, LinkedHashMap<String, JSONObject>> t : new ArrayList<>(tables.values())) {
            for (JSONObject c : t.getOrDefault("company", new LinkedHashMap<>()).values()) {
                out.add(c);
            }
        }
        out.sort((a, b) -> a.optString("sub_id").compareTo(b.optString("sub_id")));
        return out;
    }

    /** Moves all of a company's tables to its new code. */
    public void moveCompany(String from, String to) {
        tables.put(to, tables.remove(from));
    }

    /** All of a company's tables, by name. */
    public Map<String, LinkedHashMap<String, JSONObject>> tables(String company) {
        return tables.computeIfAbsent(company, k -> new HashMap<>());
    }

    public JSONObject user(String company, String userName) {
        for (JSONObject u : table(company, "users").values()) {
            if (u.optString("usr_name").equalsIgnoreCase(userName)) {
                return u;
            }
        }
        return null;
    }

    /** A fixed code list of the seed. */
    public JSONArray codes(String name) throws JSONException {
        return seed.getJSONObject("codes").getJSONArray(name);
    }

    /** A copy of a record with only the given keys (all when none are given). */
    public static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        if (keys.length == 0) {
            for (Iterator<String> it = from.keys(); it.hasNext(); ) {
                String k = it.next();
                to.put(k, from.get(k));
            }
        }
        for (String k : keys) {
            to.put(k, from.opt(k) == null ? "" : from.get(k));
        }
        return to;
    }
}
