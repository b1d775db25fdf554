/*
 * stubs/: the replacement service's account actions: company sign-up (200002) with its code check
 * (200926), terms (200010) and e-mail OTP (200008), forgotten password (200003), change password
 * (200004) and change e-mail (200005). Mails it can't send go to the server's log.
 */
package stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

class Account {

    /** OTPs and the e-mails they verified belong to no company yet. */
    private static final String NO_COMPANY = "";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        s.on("200926", Account::checkCode);
        s.on("200010", c -> Call.ok(c.store.seed.getString("terms")));
        s.on("200008", Account::otp);
        s.on("200002", Account::signUp);
        s.on("200003", Account::forgotPassword);
        s.on("200004", Account::changePassword);
        s.on("200005", Account::changeEmail);
    }

    /** Why a company code can't be taken, or null when it is free. */
    private static String codeProblem(Call call, String code) throws JSONException {
        if (code.length() != 3) {
            return "Company Code must have 3 characters";
        }
        return Admin.subCodeTaken(call.store, code, null) ? "Company Code " + code + " is already taken" : null;
    }

    static JSONObject checkCode(Call call) throws JSONException {
        String code = call.need("sub_code").toUpperCase();
        String problem = codeProblem(call, code);
        return problem != null ? Call.error(problem) : Call.ok("Company Code " + code + " is available");
    }

    /** generate: mails a one-time value to cont_email and answers its key; validate: key and val. */
    static JSONObject otp(Call call) throws JSONException {
        LinkedHashMap<String, JSONObject> otps = call.store.table(NO_COMPANY, "otp");
        if ("generate".equals(call.data().optString("typ"))) {
            String email = call.need("cont_email");
            if (!EMAIL.matcher(email).matches()) {
                return Call.error("Invalid E-mail " + email);
            }
            String key = call.store.newId("OTP");
            String val = String.format("%06d", RANDOM.nextInt(1000000));
            otps.put(key, new JSONObject().put("val", val).put("email", email).put("remark", call.data().optString("remark")));
            call.server.mail(email, "OTP", "Your OTP is " + val);
            return Call.ok(new JSONObject().put("key", key));
        }
        if ("validate".equals(call.data().optString("typ"))) {
            JSONObject otp = otps.get(call.need("key"));
            if (otp == null || !otp.getString("val").equals(call.need("val"))) {
                return Call.error("Invalid OTP");
            }
            otps.remove(call.need("key"));
            call.store.table(NO_COMPANY, "verified").put(otp.getString("email"), otp);
            return Call.ok("OTP verified");
        }
        return Call.error("Unknown OTP request " + call.data().optString("typ"));
    }

    /** Registers the company and its first user, whose password goes to the verified e-mail. */
    static JSONObject signUp(Call call) throws JSONException {
        String code = call.need("sub_code").toUpperCase();
        String problem = codeProblem(call, code);
        if (problem != null) {
            return Call.error(problem);
        }
        call.need("sub_name");
        call.need("cont_name");
        String email = call.need("cont_email");
        if (call.store.table(NO_COMPANY, "verified").remove(email) == null) {
            return Call.error("Verify the E-mail with the OTP first");
        }
        JSONObject company = Store.copy(call.data(), "sub_name", "busi_name", "cont_name", "cont_hp", "cont_email",
                "sub_type", "sub_src");
        company.put("sub_code", code).put("sub_active", "Y").put("sub_id", call.store.newId("SUB"));
        call.store.table(code, "company").put(code, company);
        firstUser(call, code, email, "Sign up");
        return Call.ok("Company " + code + " registered");
    }

    /** A company's first user, admin, active, whose password is mailed to this e-mail. */
    static void firstUser(Call call, String code, String email, String subject) throws JSONException {
        String password = Long.toString(Math.abs(RANDOM.nextLong()), 36).substring(0, 8);
        JSONObject user = new JSONObject().put("usr_name", "admin").put("usr_pwd", password)
                .put("usr_email", email).put("usr_active", "Y");
        call.server.addUser(code, user);
        call.server.mail(email, subject, "Company Code: " + code + " User ID: admin Password: " + password);
    }

    static JSONObject forgotPassword(Call call) throws JSONException {
        String code = call.data().optString("subc").toUpperCase();
        JSONObject user = call.store.company(code) == null ? null : call.store.user(code, call.data().optString("usrc"));
        if (user == null) {
            return Call.error("Invalid Company Code or User Name");
        }
        if (user.optString("usr_email").isEmpty()) {
            return Call.error("No E-mail is kept for this user");
        }
        call.server.mail(user.getString("usr_email"), "Password",
                "Company Code: " + code + " User ID: " + user.getString("usr_name") + " Password: " + user.getString("usr_pwd"));
        return Call.ok("Password sent");
    }

    static JSONObject changePassword(Call call) throws JSONException {
        JSONObject user = call.user();
        if (user == null || !user.getString("usr_pwd").equals(call.data().optString("old_pwd"))) {
            return Call.error("Old Password is wrong");
        }
        user.put("usr_pwd", call.need("new_pwd"));
        return Call.ok("Updated");
    }

    static JSONObject changeEmail(Call call) throws JSONException {
        String email = call.need("new_email");
        if (!EMAIL.matcher(email).matches()) {
            return Call.error("Invalid E-mail " + email);
        }
        JSONObject user = call.user();
        if (user == null) {
            return Call.error("Unknown user");
        }
        user.put("usr_email", email);
        return Call.ok("Updated");
    }
}
