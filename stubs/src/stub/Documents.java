/*
 * stubs/: the replacement service's document batches (7000xx) in table "documents": a header
 * (project, category, partner, date, maker, remark) and its documents, each a file the app uploads
 * in the multipart save under the placeholder its row names (doc_id0, doc_id1, ...). Also the
 * document search (700048) and 208002 for any stored file (table "uploads", {name, content} by
 * reference, as daily status keeps its attachments too): copy serves it at a URL of this server,
 * tmpdel drops those copies. The categories (206013 "DOCCAT") are DailyStatus's code lists by type.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

class Documents {

    static final Crud DOCS = new Crud("documents", "doh_id", "DOH", "doh_status");
    static final String[] HEADER = {"doh_prj_id", "doh_cat_id", "doh_par_id", "doh_cre_dt", "doh_cre_by", "doh_remark"};
    static final String[] DOC = {"doc_id", "doc_name", "doc_size", "doc_type"};
    static final String[] ROW = {"doh_id", "doh_prj_id", "doh_cre_by", "doh_cre_dt", "doh_remark", "doh_status"};

    static void register(StubServer s) {
        s.on("700001", c -> save(c, false));
        s.on("700004", c -> save(c, true));
        s.on("700010", Documents::view);
        s.on("700011", Documents::view);
        s.on("700012", c -> Call.list(DOCS.list(c, false, ROW)));
        s.on("700013", c -> Call.list(DOCS.list(c, true, ROW)));
        s.on("700007", Documents::delete);
        s.on("700019", c -> saved(DOCS.submit(c)));
        s.on("700020", c -> saved(DOCS.approve(c)));
        s.on("700024", c -> saved(DOCS.reject(c)));
        s.on("700048", Documents::search);
        s.on("208002", Documents::file);
    }

    static JSONObject saved(JSONObject rec) throws JSONException {
        return Call.ok(new JSONObject().put("doh_id", rec.getString("doh_id")));
    }

    /** The files kept by the service, by the reference the app names them with. */
    static LinkedHashMap<String, JSONObject> uploads(Call call) {
        return call.store.table(call.company(), "uploads");
    }

    /** Keeps an uploaded file under a new reference (prefix, year, number) and gives the reference. */
    static String keep(Call call, String prefix, Call.Upload upload) throws JSONException {
        String ref = call.store.newId(prefix);
        uploads(call).put(ref, new JSONObject().put("name", upload.fileName).put("content", upload.content));
        return ref;
    }

    /**
     * 700001/700004: data [header, doc...]. A doc row names either a document this batch already
     * has or the placeholder under which its new file is uploaded; the batch keeps exactly these.
     */
    static JSONObject save(Call call, boolean update) throws JSONException {
        JSONArray data = call.dataArray();
        if (data.length() < 2) {
            return Call.error("Add at least one document");
        }
        JSONObject head = data.getJSONObject(0);
        JSONObject fields = new JSONObject();
        for (String k : HEADER) {
            fields.put(k, head.optString(k));
        }
        if (fields.getString("doh_cre_dt").isEmpty()) {
            return Call.error("Missing doh_cre_dt");
        }
        Set<String> had = new HashSet<>();
        if (update) {
            JSONArray old = DOCS.find(call, head.optString("doh_id")).optJSONArray("docs");
            for (int i = 0; old != null && i < old.length(); i++) {
                had.add(old.getJSONObject(i).getString("doc_id"));
            }
        }
        for (int i = 1; i < data.length(); i++) {
            String id = data.getJSONObject(i).optString("doc_id");
            if (!call.uploads.containsKey(id) && !had.contains(id)) {
                return Call.error("No file for the document " + data.getJSONObject(i).optString("doc_name"));
            }
        }
        JSONObject rec = update ? DOCS.update(call, head.optString("doh_id"), fields) : DOCS.create(call, fields);
        JSONArray docs = new JSONArray();
        for (int i = 1; i < data.length(); i++) {
            JSONObject doc = Store.copy(data.getJSONObject(i), DOC);
            Call.Upload upload = call.uploads.get(doc.getString("doc_id"));
            if (upload != null) {
                doc.put("doc_id", keep(call, "DOC", upload));
            }
            had.remove(doc.getString("doc_id"));
            docs.put(doc);
        }
        for (String gone : had) {
            uploads(call).remove(gone);
        }
        rec.put("docs", docs);
        return saved(rec);
    }

    /** 700010/700011: one row per document; the first also carries the header. */
    static JSONObject view(Call call) throws JSONException {
        JSONObject rec = DOCS.find(call);
        JSONArray docs = rec.getJSONArray("docs");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < docs.length(); i++) {
            JSONObject row = Store.copy(docs.getJSONObject(i));
            if (i == 0) {
                for (String k : HEADER) {
                    row.put(k, rec.optString(k));
                }
            }
            rows.put(row);
        }
        return Call.list(rows);
    }

    static JSONObject delete(Call call) throws JSONException {
        JSONObject rec = DOCS.delete(call);
        JSONArray docs = rec.getJSONArray("docs");
        for (int i = 0; i < docs.length(); i++) {
            uploads(call).remove(docs.getJSONObject(i).getString("doc_id"));
        }
        return saved(rec);
    }

    /**
     * 700048: the batches that match every filter given. Ids "" or "All" and absent keys match
     * all; ref_no is year/number; dates are inclusive; remark and document name match a part,
     * and a batch matches a document filter when one of its documents does.
     */
    static JSONObject search(Call call) throws JSONException {
        JSONObject f = call.data();
        String from = f.optString("cre_dt_from"), to = f.optString("cre_dt_to");
        String type = all(f.optString("doc_type")) ? "" : f.optString("doc_type");
        JSONArray out = new JSONArray();
        for (JSONObject rec : DOCS.rows(call).values()) {
            String date = rec.getString("doh_cre_dt");
            if (sameRef(rec.getString("doh_id"), f.optString("ref_no"))
                    && same(rec, "doh_prj_id", f) && same(rec, "doh_cat_id", f) && same(rec, "doh_par_id", f)
                    && date.compareTo(from) >= 0 && (to.isEmpty() || date.compareTo(to) <= 0)
                    && contains(rec.getString("doh_remark"), f.optString("doh_remark"))
                    && hasDoc(rec.getJSONArray("docs"), type, f.optString("doc_name"))) {
                out.put(Store.copy(rec, ROW));
            }
        }
        return Call.list(out);
    }

    static boolean all(String value) {
        return value.isEmpty() || "All".equals(value);
    }

    static boolean same(JSONObject rec, String key, JSONObject filter) {
        String want = filter.optString(key);
        return all(want) || want.equals(rec.optString(key));
    }

    static boolean contains(String text, String part) {
        return text.toLowerCase().contains(part.trim().toLowerCase());
    }

    /** A ref no "2024/7" names the batch DOH2024000007 (the app's getRefNo the other way). */
    static boolean sameRef(String id, String ref) {
        if (ref.isEmpty()) {
            return true;
        }
        String[] parts = ref.split("/");
        try {
            return parts.length == 2 && id.substring(3, 7).equals(parts[0].trim())
                    && Integer.parseInt(id.substring(7)) == Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static boolean hasDoc(JSONArray docs, String type, String name) throws JSONException {
        for (int i = 0; i < docs.length(); i++) {
            JSONObject d = docs.getJSONObject(i);
            boolean ofType = type.isEmpty() || type.equalsIgnoreCase(d.optString("doc_type"));
            if (ofType && contains(d.optString("doc_name"), name)) {
                return true;
            }
        }
        return false;
    }

    /** 208002: copy gives a URL of a temporary copy of a stored file; tmpdel drops its copies. */
    static JSONObject file(Call call) throws JSONException {
        String opr = call.need("opr"), name = call.need("fname");
        JSONObject up = uploads(call).get(name);
        if (up == null) {
            return Call.error("No file " + name);
        }
        JSONArray copies = up.optJSONArray("copies");
        if (copies == null) {
            copies = new JSONArray();
            up.put("copies", copies);
        }
        if ("copy".equals(opr)) {
            String url = call.server.serveFile(up.getString("name"), (byte[]) up.get("content"));
            copies.put(url);
            return Call.ok(url);
        }
        if ("tmpdel".equals(opr)) {
            for (int i = 0; i < copies.length(); i++) {
                call.server.unserveFile(copies.getString(i));
            }
            up.put("copies", new JSONArray());
            return Call.ok(name);
        }
        return Call.error("Unknown opr " + opr);
    }
}
