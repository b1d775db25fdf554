/*
 * stubs/: the replacement service's administration actions: the caller's company (200910 view,
 * 200904 update), users (201xxx), subs (202xxx), branches (203xxx), profiles (204xxx), the
 * profile lookup (206010) and the unique-code check (209001).
 *
 * Users are the store's "users" table, where usr_name is the login name (the app's
 * usr_login_name); a user made here may log in once approved. A sub is a company: its record is
 * the company's row in the store, shown to the app under the sup_* names (contact1, mobile1 and
 * email_id1 are the company's cont_name, cont_hp and cont_email). A sub is kept, and its users
 * log in, under its approved code: a changed code takes over when the change is approved, and
 * until then both codes are the sub's. Profiles and subs hold the
 * codes of their modules (menu ids of the seed's menu tree) under menu_id.
 * 209001 answers "00" when the value is free and "03" when it is taken (the app's forms read any
 * status but 00/01/02 as "already exists").
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class Admin {

    static final Crud USERS = new Crud("users", "usr_id", "USR", "usr_status");
    static final Crud BRANCHES = new Crud("branches", "brn_id", "BRN", "brn_status");
    static final Crud PROFILES = new Crud("profiles", "pfm_id", "PFM", "pfm_status");

    static final String[] BRANCH_FIELDS = {"brn_code", "brn_name", "brn_add", "brn_city", "brn_state", "brn_country",
            "brn_eff_from_dt", "brn_eff_to_dt", "brn_remark"};
    static final String[] PROFILE_FIELDS = {"pfm_code", "pfm_descr", "pfm_hdr_remark"};

    /** A sub's fields as the app names them, and the company record's name for each. */
    static final String[][] SUB_FIELDS = {{"sup_code", "sub_code", "Code"}, {"sup_name", "sub_name", "Name"},
            {"sup_open_date", "sub_open_date", "Open Date"}, {"eff_from_dt", "eff_from_dt", "From Date"},
            {"eff_to_dt", "eff_to_dt", "To Date"}, {"busi_name", "busi_name", "Brand Name"},
            {"add1", "add1", "Address 1"}, {"add2", "add2", "Address 2"}, {"add3", "add3", "Address 3"},
            {"phone1", "phone1", "Office Ph"}, {"mobile1", "cont_hp", "Mobile Ph"},
            {"email_id1", "cont_email", "E-mail ID"}, {"contact1", "cont_name", "Contact Person"}};
    static final String SUB_STATUS = "rec_status";

    static void register(StubServer s) {
        seedProfiles(s.store);

        s.on("200910", Admin::viewCompany);
        s.on("200904", Admin::updateCompany);

        s.on("201001", Admin::createUser);
        s.on("201004", Admin::updateUser);
        s.on("201007", c -> Call.ok(idOf(USERS, USERS.delete(users(c)))));
        s.on("201010", c -> Call.ok(userRow(USERS.find(users(c)))));
        s.on("201012", c -> Call.list(userRows(users(c), false)));
        s.on("201013", c -> Call.list(userRows(users(c), true)));
        s.on("201019", c -> Call.ok(idOf(USERS, USERS.submit(users(c)))));
        s.on("201020", c -> Call.ok(idOf(USERS, USERS.approve(users(c)).put("usr_active", "Y"))));
        s.on("201024", c -> Call.ok(idOf(USERS, USERS.reject(users(c)))));

        s.on("202001", Admin::createSub);
        s.on("202004", Admin::updateSub);
        s.on("202007", Admin::deleteSub);
        s.on("202010", c -> Call.ok(subRow(findSub(c, "sup_id"))));
        s.on("202011", c -> Call.ok(subOldNew(findSub(c, "sup_id"))));
        s.on("202012", c -> Call.list(subRows(c, false)));
        s.on("202013", c -> Call.list(subRows(c, true)));
        s.on("202019", c -> Call.ok(subId(moveSub(c, Crud.SUBMITTED))));
        s.on("202020", c -> Call.ok(subId(moveSub(c, Crud.APPROVED))));
        s.on("202024", c -> Call.ok(subId(moveSub(c, Crud.REJECTED))));
        s.on("202026", c -> Call.ok(modules(c.store, c.data().has("sup_id") ? findSub(c, "sup_id") : null)));
        s.on("202047", c -> Call.list(subUsers(c)));
        s.on("202048", Admin::resetPassword);

        s.on("203001", c -> Call.ok(idOf(BRANCHES, BRANCHES.create(c, branch(c, null)))));
        s.on("203004", c -> Call.ok(idOf(BRANCHES, BRANCHES.update(c, branch(c, c.need("brn_id"))))));
        s.on("203007", c -> Call.ok(idOf(BRANCHES, BRANCHES.delete(c))));
        s.on("203010", c -> Call.ok(Store.copy(BRANCHES.find(c), BRANCH_FIELDS)));
        s.on("203012", c -> Call.list(BRANCHES.list(c, false, "brn_id", "brn_code", "brn_status", "brn_name", "brn_remark")));
        s.on("203013", c -> Call.list(BRANCHES.list(c, true, "brn_id", "brn_code", "brn_status", "brn_name", "brn_remark")));
        s.on("203019", c -> Call.ok(idOf(BRANCHES, BRANCHES.submit(c))));
        s.on("203020", c -> Call.ok(idOf(BRANCHES, BRANCHES.approve(c))));
        s.on("203024", c -> Call.ok(idOf(BRANCHES, BRANCHES.reject(c))));

        s.on("204001", c -> Call.ok(idOf(PROFILES, PROFILES.create(c, profile(c, null)))));
        s.on("204004", c -> Call.ok(idOf(PROFILES, PROFILES.update(c, profile(c, c.need("pfm_id"))))));
        s.on("204007", c -> Call.ok(idOf(PROFILES, PROFILES.delete(c))));
        s.on("204010", c -> Call.ok(Store.copy(PROFILES.find(c), PROFILE_FIELDS)));
        s.on("204012", c -> Call.list(PROFILES.list(c, false, "pfm_id", "pfm_code", "pfm_status", "pfm_descr", "pfm_hdr_remark")));
        s.on("204013", c -> Call.list(PROFILES.list(c, true, "pfm_id", "pfm_code", "pfm_status", "pfm_descr", "pfm_hdr_remark")));
        s.on("204019", c -> Call.ok(idOf(PROFILES, PROFILES.submit(c))));
        s.on("204020", c -> Call.ok(idOf(PROFILES, PROFILES.approve(c))));
        s.on("204024", c -> Call.ok(idOf(PROFILES, PROFILES.reject(c))));
        s.on("204026", c -> Call.ok(modules(c.store, c.data().has("pfm_id") ? PROFILES.find(c) : null)));

        s.on("206010", Admin::profileLookup);
        s.on("209001", Admin::uniqueCode);
    }

    /** A reply naming the record by its id. */
    static JSONObject idOf(Crud crud, JSONObject rec) throws JSONException {
        return Store.copy(rec, crud.idKey);
    }

    // ---- the caller's company ----

    /** The company's name for a field of the company screen (sub_code, sub_name, sub_open_date; else the app's). */
    static String companyKey(String[] field) {
        return field[0].startsWith("sup_") ? field[1] : field[0];
    }

    static JSONObject viewCompany(Call call) throws JSONException {
        JSONObject company = call.store.company(call.company());
        JSONObject out = new JSONObject().put("sub_id", company.getString("sub_id"));
        for (String[] f : SUB_FIELDS) {
            out.put(companyKey(f), company.optString(f[1]));
        }
        return Call.ok(out.put("sub_code", keptCode(company)));
    }

    /** The app sends no id: the company is the caller's. Its code and dates are not changed here. */
    static JSONObject updateCompany(Call call) throws JSONException {
        JSONObject company = call.store.company(call.company());
        call.need("sub_name");
        call.need("contact1");
        call.need("mobile1");
        call.need("email_id1");
        for (String[] f : SUB_FIELDS) {
            if (!f[0].equals("sup_code") && !f[0].equals("sup_open_date") && !f[0].startsWith("eff_")) {
                company.put(f[1], call.data().optString(companyKey(f)));
            }
        }
        return Call.ok(new JSONObject().put("sub_id", company.getString("sub_id")));
    }

    // ---- users ----

    /** The call, after giving users that came without a life (the seed's, sign-ups) the approved one. */
    static Call users(Call call) throws JSONException {
        for (JSONObject u : USERS.rows(call).values()) {
            if (!u.has(USERS.statusKey)) {
                u.put(USERS.statusKey, Crud.APPROVED);
            }
        }
        return call;
    }

    static JSONObject userRow(JSONObject u) throws JSONException {
        return Store.copy(u, "usr_id", "usr_status", "usr_hp_1", "usr_pro_id").put("usr_login_name", u.optString("usr_name"));
    }

    static JSONArray userRows(Call call, boolean approval) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject u : USERS.rows(call).values()) {
            if (!approval || Crud.SUBMITTED.equals(u.optString(USERS.statusKey))) {
                out.put(userRow(u));
            }
        }
        return out;
    }

    /** What the user form sends, under the store's names; the login name must be free. */
    static JSONObject userFields(Call call, String usrId) throws JSONException {
        String login = call.need("usr_login_name");
        JSONObject other = call.store.user(call.company(), login);
        if (other != null && !other.getString("usr_id").equals(usrId)) {
            throw new JSONException("Login Name already exists");
        }
        return new JSONObject().put("usr_name", login).put("usr_hp_1", call.need("usr_hp_1"))
                .put("usr_pro_id", approvedProfile(call, call.need("usr_pro_id")).getString("pfm_id"));
    }

    static JSONObject createUser(Call call) throws JSONException {
        JSONObject fields = userFields(users(call), null);
        String pwd = call.need("usr_pwd");
        if (!pwd.equals(call.data().optString("usr_pwd_1"))) {
            return Call.error("Password and Confirm Password do not match");
        }
        // Not active until approved: login answers "inactive" before that.
        JSONObject rec = USERS.create(call, fields.put("usr_pwd", pwd).put("usr_active", "N"));
        return Call.ok(idOf(USERS, rec));
    }

    static JSONObject updateUser(Call call) throws JSONException {
        return Call.ok(idOf(USERS, USERS.update(users(call), userFields(call, call.need("usr_id")))));
    }

    // ---- branches and profiles ----

    static JSONObject branch(Call call, String brnId) throws JSONException {
        call.need("brn_name");
        call.need("brn_eff_from_dt");
        call.need("brn_eff_to_dt");
        if (taken(BRANCHES.rows(call).values(), "brn_code", call.need("brn_code"), "brn_id", brnId)) {
            throw new JSONException("Code already exists");
        }
        return Store.copy(call.data(), BRANCH_FIELDS);
    }

    static JSONObject profile(Call call, String pfmId) throws JSONException {
        if (taken(PROFILES.rows(call).values(), "pfm_code", call.need("pfm_code"), "pfm_id", pfmId)) {
            throw new JSONException("Code already exists");
        }
        JSONArray menu = call.data().optJSONArray("menu_id");
        return Store.copy(call.data(), PROFILE_FIELDS).put("menu_id", menu == null ? new JSONArray() : menu);
    }

    static JSONObject approvedProfile(Call call, String pfmId) throws JSONException {
        JSONObject p = PROFILES.rows(call).get(pfmId);
        if (p == null || !Crud.APPROVED.equals(p.optString(PROFILES.statusKey))) {
            throw new JSONException("No approved profile " + pfmId);
        }
        return p;
    }

    /** 206010: the company's approved profiles, [id, description]. */
    static JSONObject profileLookup(Call call) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : PROFILES.rows(call).values()) {
            if (Crud.APPROVED.equals(p.optString(PROFILES.statusKey))) {
                out.put(StubServer.array(p.getString("pfm_id"), p.optString("pfm_descr")));
            }
        }
        return Call.list(out);
    }

    /** The seed's profiles of each company (its administrator's), approved from the start. */
    static void seedProfiles(Store store) {
        try {
            for (JSONObject company : store.companies()) {
                JSONArray seeded = (JSONArray) company.remove("profiles");
                for (int i = 0; seeded != null && i < seeded.length(); i++) {
                    JSONObject p = seeded.getJSONObject(i);
                    p.put("pfm_id", store.newId(PROFILES.prefix)).put(PROFILES.statusKey, Crud.APPROVED);
                    store.table(company.getString("sub_code"), PROFILES.table).put(p.getString("pfm_id"), p);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("seed.json profiles: " + e.getMessage(), e);
        }
    }

    /** The module checklist: [level, code, description, Y/N] for each item of the menu tree. */
    static JSONArray modules(Store store, JSONObject holder) throws JSONException {
        List<String> ticked = new ArrayList<>();
        JSONArray menu = holder == null ? null : holder.optJSONArray("menu_id");
        for (int i = 0; menu != null && i < menu.length(); i++) {
            ticked.add(menu.getString(i));
        }
        JSONArray out = new JSONArray();
        addModules(store.seed.getJSONObject("menu"), "M000", 0, ticked, out);
        return out;
    }

    private static void addModules(JSONObject menu, String parent, int level, List<String> ticked, JSONArray out)
            throws JSONException {
        JSONArray items = menu.optJSONArray(parent);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String code = item.getString("menu_id");
            out.put(StubServer.array(level, code, item.getString("name"), ticked.contains(code) ? "Y" : "N"));
            addModules(menu, code, level + 1, ticked, out);
        }
    }

    // ---- subs: the companies ----

    static String subStatus(JSONObject company) {
        return company.optString(SUB_STATUS, Crud.APPROVED);
    }

    static JSONObject subRow(JSONObject company) throws JSONException {
        JSONObject out = new JSONObject().put("sup_id", company.getString("sub_id"));
        for (String[] f : SUB_FIELDS) {
            out.put(f[0], company.optString(f[1]));
        }
        return out.put("sup_status", subStatus(company)).put(SUB_STATUS, subStatus(company));
    }

    static JSONObject subId(JSONObject company) throws JSONException {
        return new JSONObject().put("sup_id", company.getString("sub_id"));
    }

    static JSONArray subRows(Call call, boolean approval) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : call.store.companies()) {
            if (!approval || Crud.SUBMITTED.equals(subStatus(c))) {
                out.put(subRow(c));
            }
        }
        return out;
    }

    /** The code the sub is kept and logs in under: its approved one while a change waits, else its own. */
    static String keptCode(JSONObject company) throws JSONException {
        JSONObject old = company.optJSONObject("_old");
        return (old == null ? company : old).getString("sub_code");
    }

    /** Whether a sub other than subId holds this code, as its own or as the one it is kept under. */
    static boolean subCodeTaken(Store store, String code, String subId) throws JSONException {
        for (JSONObject c : store.companies()) {
            if (!c.getString("sub_id").equals(subId)
                    && (code.equalsIgnoreCase(c.getString("sub_code")) || code.equalsIgnoreCase(keptCode(c)))) {
                return true;
            }
        }
        return false;
    }

    static JSONObject findSub(Call call, String key) throws JSONException {
        String id = call.need(key);
        for (JSONObject c : call.store.companies()) {
            if (c.getString("sub_id").equals(id)) {
                return c;
            }
        }
        throw new JSONException("No sub " + id);
    }

    /** What the sub form sends, under the company record's names; the code must be a free one of three letters. */
    static JSONObject subFields(Call call, String subId) throws JSONException {
        String code = call.need("sup_code").toUpperCase();
        if (code.length() != 3) {
            throw new JSONException("The code must have three characters");
        }
        if (subCodeTaken(call.store, code, subId)) {
            throw new JSONException("Code already exists");
        }
        call.need("sup_name");
        JSONObject fields = new JSONObject();
        for (String[] f : SUB_FIELDS) {
            fields.put(f[1], call.data().optString(f[0]));
        }
        JSONArray menu = call.data().optJSONArray("menu_id");
        return fields.put("sub_code", code).put("menu_id", menu == null ? new JSONArray() : menu);
    }

    static JSONObject createSub(Call call) throws JSONException {
        JSONObject rec = subFields(call, null);
        rec.put("sub_id", call.store.newId("SUB")).put(SUB_STATUS, Crud.NEW).put("sub_active", "N")
                .put("created_by", call.cred.optString("usr_name"));
        call.store.table(rec.getString("sub_code"), "company").put(rec.getString("sub_code"), rec);
        return Call.ok(subId(rec));
    }

    static boolean subOpen(JSONObject company) {
        String s = subStatus(company);
        return Crud.NEW.equals(s) || Crud.EDITED.equals(s) || Crud.REJECTED.equals(s);
    }

    static JSONObject updateSub(Call call) throws JSONException {
        JSONObject rec = findSub(call, "sup_id");
        boolean approved = Crud.APPROVED.equals(subStatus(rec));
        if (!subOpen(rec) && !approved) {
            throw new JSONException("A " + subStatus(rec).toLowerCase() + " record can't be edited");
        }
        JSONObject fields = subFields(call, rec.getString("sub_id"));
        if (approved) {
            // The approved values, which the approval view compares with until it is approved again.
            rec.put("_old", Store.copy(rec));
        }
        String oldCode = keptCode(rec);
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String k = it.next();
            rec.put(k, fields.get(k));
        }
        rec.put(SUB_STATUS, Crud.EDITED);
        relocateSub(call.store, oldCode, rec);
        return Call.ok(subId(rec));
    }

    /** Moves the company, with all it keeps, from the code it was kept under to the one it is kept under now. */
    static void relocateSub(Store store, String from, JSONObject rec) throws JSONException {
        String to = keptCode(rec);
        if (!from.equals(to)) {
            store.moveCompany(from, to);
            store.table(to, "company").remove(from);
            store.table(to, "company").put(to, rec);
        }
    }

    static JSONObject deleteSub(Call call) throws JSONException {
        JSONObject rec = findSub(call, "sup_id");
        Crud.checkDeletable(rec, subOpen(rec), subStatus(rec));
        call.store.table(rec.getString("sub_code"), "company").remove(rec.getString("sub_code"));
        return Call.ok(subId(rec));
    }

    /**
     * Submit from the maker's states; approve or reject a submitted sub. An approved sub may log in,
     * under its code as approved: its first approval gives it its first user, as sign-up does.
     */
    static JSONObject moveSub(Call call, String to) throws JSONException {
        JSONObject rec = findSub(call, "sup_id");
        boolean fromOpen = Crud.SUBMITTED.equals(to);
        if (fromOpen ? !subOpen(rec) : !Crud.SUBMITTED.equals(subStatus(rec))) {
            throw new JSONException("The record is " + subStatus(rec) + ": it can't be " + to.toLowerCase());
        }
        rec.put(SUB_STATUS, to);
        if (Crud.APPROVED.equals(to)) {
            String from = keptCode(rec);
            rec.remove("_old");
            relocateSub(call.store, from, rec);
            rec.put("sub_active", "Y");
            if (call.store.table(rec.getString("sub_code"), USERS.table).isEmpty()) {
                Account.firstUser(call, rec.getString("sub_code"), rec.optString("cont_email"), "Sub approved");
            }
        }
        return rec;
    }

    /** 202011: the approval view's [code, label, old, new, changed Y/N] for each field. */
    static JSONArray subOldNew(JSONObject rec) throws JSONException {
        JSONArray out = new JSONArray();
        for (String[] f : SUB_FIELDS) {
            out.put(Crud.oldNew(rec, f[0], f[2], f[1]));
        }
        return out;
    }

    /** 202047: the users of the sub named by sub_id. */
    static JSONArray subUsers(Call call) throws JSONException {
        JSONObject sub = findSub(call, "sub_id");
        JSONArray out = new JSONArray();
        for (JSONObject u : call.store.table(keptCode(sub), USERS.table).values()) {
            out.put(userRow(u).put("usr_status", u.optString(USERS.statusKey, Crud.APPROVED)));
        }
        return out;
    }

    /** 202048: a new password for a user of the sub; what login checks from now on. */
    static JSONObject resetPassword(Call call) throws JSONException {
        JSONObject sub = findSub(call, "sub_id");
        JSONObject user = call.store.table(keptCode(sub), USERS.table).get(call.need("usr_id"));
        if (user == null) {
            return Call.error("No user " + call.data().optString("usr_id") + " in " + keptCode(sub));
        }
        String pwd = call.need("usr_pwd");
        if (!pwd.equals(call.data().optString("usr_pwd_1"))) {
            return Call.error("Password mismatch");
        }
        user.put("usr_pwd", pwd);
        return Call.ok(new JSONObject().put("usr_id", user.getString("usr_id")));
    }

    // ---- unique codes ----

    /** Whether another record (not the one whose pkey is pvalue) has this value under key. */
    static boolean taken(Collection<JSONObject> records, String key, String value, String pkey, String pvalue) {
        for (JSONObject r : records) {
            if (r.optString(key).equalsIgnoreCase(value)
                    && (pvalue == null || pvalue.isEmpty() || !pvalue.equals(r.optString(pkey)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 209001 {ser_no, key, value, pkey, pvalue}: users' login names (2010) within the company,
     * sub codes (2020) among all companies, pending and approved ones, the codes of a module that
     * registered its ser_no with Crud.checksCodes among its records, and any other code among the
     * caller's company's records that carry that key.
     */
    static JSONObject uniqueCode(Call call) throws JSONException {
        String serNo = call.data().optString("ser_no"), key = call.need("key"), value = call.need("value");
        String pkey = call.data().optString("pkey"), pvalue = call.data().optString("pvalue");
        Collection<JSONObject> records = new ArrayList<>();
        if ("2010".equals(serNo)) {
            records = USERS.rows(call).values();
            key = "usr_name";
        } else if ("2020".equals(serNo)) {
            if (subCodeTaken(call.store, value, pvalue)) {
                return new JSONObject().put("status", "03").put("error", "Code already exists");
            }
        } else if (Crud.coded(serNo) != null) {
            records = Crud.coded(serNo).rows(call).values();
        } else {
            for (java.util.Map<String, JSONObject> t : call.store.tables(call.company()).values()) {
                records.addAll(t.values());
            }
        }
        if (taken(records, key, value, pkey, pvalue)) {
            return new JSONObject().put("status", "03").put("error", "Code already exists");
        }
        return Call.ok(new JSONObject().put("key", call.data().getString("key")).put("value", value));
    }
}
