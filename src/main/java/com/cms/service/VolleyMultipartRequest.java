/*
 * Builds a multipart/form-data body by hand. Each entry of getParams() becomes a text part and
 * each entry of getByteData() a file part, all separated by one boundary per request, and a
 * closing boundary ends the body. Subclasses override those two methods to supply the content. The
 * raw NetworkResponse reaches the listener unparsed.
 */
package com.cms.service;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data request: the form fields of getParams() and the files of getByteData().
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    /**
     * The boundary is built from the creation time in milliseconds and kept in a final field, so
     * getBodyContentType and getBody always use the same value.
     */
    private final String boundary = "cms" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, each under its form field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // A null map makes getBody skip the file loop and send text fields only.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            // Each text part is a boundary line, a Content-Disposition with the field name, a
            // blank line and then the value. A null value is sent as an empty string.
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    write(out, "--" + boundary + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + LINE_END + LINE_END);
                    write(out, (e.getValue() == null ? "" : e.getValue()) + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> e : data.entrySet()) {
                    DataPart part = e.getValue();
                    write(out, "--" + boundary + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                            + part.getFileName() + "\"" + LINE_END);
                    // A part with a null type is sent as application/octet-stream.
                    write(out, "Content-Type: " + (part.getType() == null ? "application/octet-stream" : part.getType())
                            + LINE_END + LINE_END);
                    // The file bytes go in unchanged, followed by CRLF before the next boundary.
                    out.write(part.getContent());
                    write(out, LINE_END);
                }
            }
            // The final boundary ends with -- to close the body. If an IOException is thrown part
            // way, the bytes written so far are returned.
            write(out, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Volley's cache headers are parsed, but the response itself is passed on as it is.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // The listener gets the whole NetworkResponse, including its status code, headers and body
        // bytes.
        listener.onResponse(response);
    }

    /**
     * One file of the body: its name, its bytes and its MIME type.
     */
    public class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
