package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** An HTTP reply of the stand-in server. */
public class Reply {
    int status = 200;
    String type;
    byte[] body;
    final Map<String, List<String>> headers = new HashMap<>();

    Reply(String type, byte[] body) {
        this.type = type;
        this.body = body;
    }

    static Reply json(JSONObject o) {
        return text("application/json; charset=utf-8", o.toString());
    }

    static Reply text(String type, String s) {
        return new Reply(type, s.getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String s) {
        return text("text/html; charset=utf-8", s);
    }

    String summary() {
        if (type.startsWith("application/json") || type.startsWith("text/plain")) {
            String s = new String(body, StandardCharsets.UTF_8);
            return s.length() > 300 ? s.substring(0, 300) + "..." : s;
        }
        return type + " " + body.length + " bytes";
    }
}
