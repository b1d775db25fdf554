/*
 * stubs/: the replacement service's master actions: parties (module 2120) and areas (4050), with
 * the two lookups of the area form, parent areas (206035) and incharges (206043).
 *
 * Parties are one table, "parties", for clients (par_type CL), suppliers (SU), vendors (VE),
 * employees (EM) and sub-contracters (SC); the lists and the form name the type by par_type, the
 * approval steps name the record by par_id alone. The party form keeps par_code, par_dname (the
 * name) and par_remarks; an approved party may be edited and goes back through approval, and
 * 212011 gives the approval view these fields' last approved values and now. Areas ("areas") are Heads, Zones under a Head and Places under a Zone.
 *
 * 206035 lists the approved areas as [are_type, are_id, are_name]; the form offers a Zone the
 * Heads and a Place the Zones. 206043 lists the approved employees as [par_id, par_dname]: the area
 * form shows its rows as the area's incharge ("Incharge *", "Select Incharge"), a member of staff;
 * the name of its constant there, SERVICE_CLIENT_LIST, comes from the form it was copied from.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

class Masters {

    static final Crud PARTIES = new Crud("parties", "par_id", "PAR", "par_status", true);
    static final Crud AREAS = new Crud("areas", "are_id", "ARE", "are_status");

    static final List<String> PARTY_TYPES = Arrays.asList("CL", "SU", "VE", "EM", "SC");
    /** The party form's fields, and their labels in the approval view. */
    static final String[][] PARTY_FIELDS = {{"par_code", "Code"}, {"par_dname", "Name"}, {"par_remarks", "Remarks"}};
    static final String[] PARTY_ROW = {"par_id", "par_code", "par_status", "par_dname", "par_remarks"};

    static final String[] AREA_FIELDS = {"are_sort", "are_name", "are_incharge", "are_parent", "are_type", "are_desc",
            "are_end_node"};
    static final String[] AREA_ROW = {"are_id", "are_type", "are_status", "are_name", "are_desc"};

    static void register(StubServer s) {
        s.on("212001", c -> Call.ok(Admin.idOf(PARTIES, PARTIES.create(c, partyFields(c).put("par_type", type(c))))));
        s.on("212004", c -> {
            party(c, true);
            return Call.ok(Admin.idOf(PARTIES, PARTIES.update(c, partyFields(c))));
        });
        s.on("212007", c -> {
            party(c, true);
            return Call.ok(Admin.idOf(PARTIES, PARTIES.delete(c)));
        });
        s.on("212010", c -> Call.ok(Store.copy(party(c, true), "par_id", "par_type", "par_code", "par_dname",
                "par_remarks", "par_status")));
        s.on("212011", c -> Call.ok(oldNew(party(c, false))));
        s.on("212012", c -> Call.list(parties(c, false)));
        s.on("212013", c -> Call.list(parties(c, true)));
        s.on("212019", c -> {
            party(c, true);
            return Call.ok(Admin.idOf(PARTIES, PARTIES.submit(c)));
        });
        s.on("212020", c -> Call.ok(Admin.idOf(PARTIES, PARTIES.approve(c))));
        s.on("212024", c -> Call.ok(Admin.idOf(PARTIES, PARTIES.reject(c))));

        s.on("405001", c -> Call.ok(Admin.idOf(AREAS, AREAS.create(c, Store.copy(c.data(), AREA_FIELDS)))));
        s.on("405004", c -> Call.ok(Admin.idOf(AREAS, AREAS.update(c, Store.copy(c.data(), AREA_FIELDS)))));
        s.on("405007", c -> Call.ok(Admin.idOf(AREAS, AREAS.delete(c))));
        s.on("405010", c -> Call.ok(Store.copy(AREAS.find(c), AREA_FIELDS)));
        s.on("405012", c -> Call.list(AREAS.list(c, false, AREA_ROW)));
        s.on("405013", c -> Call.list(AREAS.list(c, true, AREA_ROW)));
        s.on("405019", c -> Call.ok(Admin.idOf(AREAS, AREAS.submit(c))));
        s.on("405020", c -> Call.ok(Admin.idOf(AREAS, AREAS.approve(c))));
        s.on("405024", c -> Call.ok(Admin.idOf(AREAS, AREAS.reject(c))));

        s.on("206035", Masters::parentAreas);
        s.on("206043", c -> Call.list(Lookups.approvedParties(c, "EM")));
    }

    /** The party type the data names: one of the five. */
    static String type(Call call) throws JSONException {
        String type = call.need("par_type");
        if (!PARTY_TYPES.contains(type)) {
            throw new JSONException("Unknown party type " + type);
        }
        return type;
    }

    /** The party form's fields as the app sent them. */
    static JSONObject partyFields(Call call) throws JSONException {
        JSONObject fields = new JSONObject();
        for (String[] f : PARTY_FIELDS) {
            fields.put(f[0], call.data().optString(f[0]).trim());
        }
        return fields;
    }

    /** The party the data names by par_id; of the type it names too, when typed. */
    static JSONObject party(Call call, boolean typed) throws JSONException {
        JSONObject rec = PARTIES.find(call);
        if (typed && !type(call).equals(rec.optString("par_type"))) {
            throw new JSONException("No record " + rec.getString("par_id") + " of type " + type(call));
        }
        return rec;
    }

    /** The list rows of one type: all, or the submitted ones for the approval list. */
    static JSONArray parties(Call call, boolean approval) throws JSONException {
        String type = type(call);
        JSONArray out = new JSONArray();
        for (JSONObject rec : PARTIES.rows(call).values()) {
            if (type.equals(rec.optString("par_type"))
                    && (!approval || Crud.SUBMITTED.equals(rec.optString(PARTIES.statusKey)))) {
                out.put(Store.copy(rec, PARTY_ROW));
            }
        }
        return out;
    }

    /** 212011: the approval view's [field, label, old, new, changed Y/N] for each field. */
    static JSONArray oldNew(JSONObject rec) throws JSONException {
        JSONArray out = new JSONArray();
        for (String[] f : PARTY_FIELDS) {
            out.put(Crud.oldNew(rec, f[0], f[1], f[0]));
        }
        return out;
    }

    /** 206035: the approved areas, [are_type, are_id, are_name]. */
    static JSONObject parentAreas(Call call) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject rec : AREAS.rows(call).values()) {
            if (Crud.APPROVED.equals(rec.optString(AREAS.statusKey))) {
                out.put(StubServer.array(rec.optString("are_type"), rec.optString("are_id"), rec.optString("are_name")));
            }
        }
        return Call.list(out);
    }
}
