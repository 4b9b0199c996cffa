package standin;

import com.bxdd.broker.EncryptionHelper;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One request as the app sends it: JSON params, usually encoded with EncryptionHelper (Volley JSON
 * requests), or a multipart form whose text part carries the encoded params and whose file parts
 * carry images (image uploads), or a query string / url-encoded form (plain GETs and pages).
 */
public class Req {
    final HttpExchange ex;
    final String method, host, path, key, url;
    final Map<String, String> query = new LinkedHashMap<>();
    JSONObject params = new JSONObject();
    /** Uploaded files: name of the part, file name, content type, bytes. */
    final List<Object[]> files = new ArrayList<>();

    Req(HttpExchange ex) throws Exception {
        this.ex = ex;
        method = ex.getRequestMethod();
        URI u = ex.getRequestURI();
        String h = u.getHost() != null ? u.getHost() : ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
        path = u.getRawPath() == null ? "/" : u.getPath();
        url = u.getHost() != null ? u.toString() : "https://" + host + u;
        form(u.getRawQuery(), query);
        String k = StandInServer.key(path);
        if (k.endsWith("index.php") && query.containsKey("c") && query.containsKey("a")) {
            k = StandInServer.key(query.get("c") + "/" + query.get("a"));
        }
        key = k;
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.contains("x-www-form-urlencoded") && !decode(text)) {
                Map<String, String> f = new LinkedHashMap<>();
                form(text, f);
                for (Map.Entry<String, String> e : f.entrySet()) {
                    if (!"postdata".equals(e.getKey()) || !decode(e.getValue())) {
                        Api.put(params, e.getKey(), e.getValue());
                    }
                }
            } else {
                decode(text);
            }
        }
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (!params.has(e.getKey())) {
                Api.put(params, e.getKey(), e.getValue());
            }
        }
    }

    /** Takes text that is a JSON object, encoded or plain, into params; false if it is neither. */
    private boolean decode(String text) {
        String t = text.trim();
        if (!t.startsWith("{")) {
            try {
                t = EncryptionHelper.decodeString(t).trim();
            } catch (Exception e) {
                return false;
            }
        }
        try {
            JSONObject o = new JSONObject(t);
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Api.put(params, k, o.get(k));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void multipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) {
                continue;
            }
            String head = part.substring(0, sep);
            String data = part.substring(sep + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                String fname = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                String ct = head.matches("(?is).*content-type:\\s*([^\\r\\n]+).*")
                        ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : "";
                files.add(new Object[]{name, fname, ct, data.getBytes(StandardCharsets.ISO_8859_1)});
            } else {
                String text = new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                if (!decode(text)) {
                    Api.put(params, name, text);
                }
            }
        }
    }

    static void form(String raw, Map<String, String> into) {
        if (raw == null) {
            return;
        }
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int i = kv.indexOf('=');
            try {
                into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    String s(String k) {
        Object o = params.opt(k);
        return o == null || o == JSONObject.NULL ? "" : String.valueOf(o).trim();
    }

    int i(String k, int def) {
        try {
            return Integer.parseInt(s(k));
        } catch (Exception e) {
            return def;
        }
    }

    /** A param sent as a JSON object, or as text holding one. */
    JSONObject obj(String k) {
        Object o = params.opt(k);
        if (o instanceof JSONObject) {
            return (JSONObject) o;
        }
        try {
            return new JSONObject(String.valueOf(o));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Base of absolute URLs for things this server serves, on the host the request came to. */
    String base() {
        return "http://" + host + "/";
    }
}
