/*
 * Test setup: approved records of other modules (areas, parties), put straight into the
 * replacement service's store under the table and key names those modules use; and records made
 * through the service's own actions, called as the app calls them.
 */
package stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class TestRecords {

    private TestRecords() {
    }

    /** Stores the record under a new id (prefix, year, number) and returns the id. */
    public static String put(StubServer server, String company, String table, String idKey, String prefix,
                             JSONObject record) throws JSONException {
        synchronized (server.store) {
            String id = server.store.newId(prefix);
            server.store.table(company, table).put(id, record.put(idKey, id));
            return id;
        }
    }

    /** The content of the file the service keeps under this name. */
    public static byte[] upload(StubServer server, String company, String name) throws JSONException {
        synchronized (server.store) {
            for (JSONObject file : server.store.table(company, "uploads").values()) {
                if (name.equals(file.getString("name"))) {
                    return (byte[]) file.get("content");
                }
            }
        }
        throw new IllegalStateException("No upload " + name);
    }

    /**
     * Runs one action of the service as a company's user, sent as the app's GET sends it, and
     * returns the reply's result; a reply that isn't "00" fails the setup.
     */
    public static Object call(StubServer server, String company, String user, String action, Object data)
            throws JSONException, IOException {
        JSONObject cred;
        synchronized (server.store) {
            cred = Framework.credentials(server.store.company(company), server.store.user(company, user));
        }
        String query = "action=" + action + "&token=RRR&cred=" + encode(cred) + "&data=" + encode(data);
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "?" + query).openConnection();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        JSONObject reply = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        if (!"00".equals(reply.getString("status"))) {
            throw new IllegalStateException(action + ": " + reply);
        }
        return reply.get("result");
    }

    private static String encode(Object value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
}
