/*
 * stubs/: the working replacement for the app's web service (index_ws01.php), which can't be had.
 * An HTTP server (NanoHTTPD) that answers the app's GET queries and multipart POSTs
 * (action, token, cred, data, files) from an in-memory store seeded from seed.json.
 * Tests start it in-process on a free localhost port; `main` starts it by hand on 127.0.0.1.
 */
package stub;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer extends NanoHTTPD {

    public static final String PATH = "/index_ws01.php";

    /** One action of the service: answers the call with a reply object. */
    public interface Action {
        JSONObject run(Call call) throws Exception;
    }

    final Store store;
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, byte[]> served = new HashMap<>();
    private int servedCount;
    private final File mailLog;

    public StubServer(String host, int port, File mailLog) throws IOException {
        super(host, port);
        this.store = Store.seeded();
        this.mailLog = mailLog;
        Framework.register(this);
        Masters.register(this);
        Account.register(this);
        Loans.register(this);
        Admin.register(this);
        Accounting.register(this);
        DailyStatus.register(this);
        Lookups.register(this);
        Servicing.register(this);
        Projects.register(this);
        Documents.register(this);
    }

    public void on(String action, Action handler) {
        actions.put(action, handler);
    }

    /** Adds a user to a company, as the company's administration does. */
    public void addUser(String company, JSONObject user) throws JSONException {
        synchronized (store) {
            user.put("usr_id", store.newId("USR"));
            store.table(company, "users").put(user.getString("usr_id"), user);
        }
    }

    public String url() {
        return "http://" + getHostname() + ":" + getListeningPort() + PATH;
    }

    /** An e-mail the service can't send: written to its log, where a person trying the app finds it. */
    public void mail(String to, String subject, String body) {
        String text = "MAIL to=" + to + " subject=" + subject + " | " + body + "\n";
        System.out.print(text);
        try (Writer w = new FileWriter(mailLog, true)) {
            w.write(text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves a copy of a stored file at a URL of this server, for 208002. */
    public String serveFile(String name, byte[] content) {
        String path;
        synchronized (served) {
            path = "/files/" + servedCount++ + "/" + name.replace(" ", "_");
            served.put(path, content);
        }
        return "http://" + getHostname() + ":" + getListeningPort() + path;
    }

    /** Stops serving a copy that serveFile made. */
    public void unserveFile(String url) {
        synchronized (served) {
            served.remove(url.substring(url.indexOf("/files/")));
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        byte[] file;
        synchronized (served) {
            file = served.get(session.getUri());
        }
        if (file != null) {
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                    new ByteArrayInputStream(file), file.length);
        }
        if (!PATH.equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
        }
        try {
            Call call = session.getMethod() == Method.POST ? postCall(session) : getCall(session);
            Action action = actions.get(call.action);
            JSONObject reply;
            if (action == null) {
                reply = Call.error("Unknown action " + call.action);
            } else if (call.cred == null && !Framework.OPEN.contains(call.action)) {
                reply = Call.error("Not logged in");
            } else {
                synchronized (store) {
                    reply = action.run(call);
                }
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.OK, "application/json",
                    Call.error(String.valueOf(e.getMessage())).toString());
        }
    }

    /** The four fields, read as decoded query parameters, as a web server does. */
    private Call getCall(IHTTPSession session) throws JSONException {
        Map<String, List<String>> p = session.getParameters();
        if (!p.containsKey("action") || !p.containsKey("token") || !p.containsKey("cred") || !p.containsKey("data")) {
            throw new JSONException("Bad request");
        }
        return new Call(this, p.get("action").get(0), p.get("cred").get(0), p.get("data").get(0), new LinkedHashMap<>());
    }

    /**
     * A multipart POST, read here rather than by NanoHTTPD's parseBody, which renames the second and
     * later file parts (doc_id1 arrives as doc_id11): each part keeps the name it is sent under.
     */
    private Call postCall(IHTTPSession session) throws IOException, JSONException {
        byte[] body = new byte[Integer.parseInt(session.getHeaders().get("content-length"))];
        new DataInputStream(session.getInputStream()).readFully(body);
        String type = session.getHeaders().get("content-type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        // One char a byte, so that places in the text are places in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        Map<String, Call.Upload> uploads = new LinkedHashMap<>();
        for (int at = text.indexOf(boundary); at >= 0 && !text.startsWith("--", at + boundary.length()); ) {
            int data = text.indexOf("\r\n\r\n", at) + 4;
            int end = text.indexOf("\r\n" + boundary, data);
            String headers = text.substring(at, data);
            String name = attribute(headers, "name"), file = attribute(headers, "filename");
            if (file != null) {
                uploads.put(name, new Call.Upload(file, Arrays.copyOfRange(body, data, end)));
            } else {
                fields.put(name, new String(body, data, end - data, StandardCharsets.UTF_8));
            }
            at = end < 0 ? -1 : end + 2;
        }
        return new Call(this, fields.get("action"), fields.get("cred"), fields.get("data"), uploads);
    }

    /** An attribute of a part's Content-Disposition header, or null. */
    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    static Object parse(String text) throws JSONException {
        if (text == null || text.isEmpty() || "null".equals(text)) {
            return null;
        }
        return new JSONTokener(text).nextValue();
    }

    /** Starts the replacement by hand: `... stub.StubServer [port]`, on 127.0.0.1. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = new StubServer("127.0.0.1", port, new File("stub-mail.log"));
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("Service replacement at " + server.url() + " (e-mails go to stub-mail.log)");
        System.out.println("Run the app against it with -Dcms.service.url=" + server.url());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    static JSONArray array(Object... values) {
        JSONArray a = new JSONArray();
        for (Object v : values) {
            a.put(v);
        }
        return a;
    }
}
