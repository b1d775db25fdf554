/*
 * Test setup: approved records of other modules (areas, parties), put straight into the
 * replacement service's store under the table and key names those modules use.
 */
package stub;

import org.json.JSONException;
import org.json.JSONObject;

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
}
