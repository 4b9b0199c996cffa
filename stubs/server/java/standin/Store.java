package standin;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's state, in memory, from seed.json (system property standin.seed, else the
 * class path resource /seed.json, else stubs/server/resources/seed.json under the working folder).
 * Lists of JSON objects by name (agents, customers, policies, messages, todos, promotions,
 * planbooks, products, ...); fields starting with "_" are the server's own and never sent.
 */
class Store {
    final JSONObject root;

    private Store(JSONObject root) {
        this.root = root;
    }

    static Store load() throws Exception {
        String text = null;
        String path = System.getProperty("standin.seed");
        if (path == null) {
            try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
                if (in != null) {
                    text = new String(Req.readAll(in), StandardCharsets.UTF_8);
                }
            }
            path = "stubs/server/resources/seed.json";
        }
        if (text == null) {
            text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        }
        JSONObject root = new JSONObject(text);
        dates(root);
        // Insurers as the app knows them (its companies bundle), when that file is at hand.
        File companies = new File(InfraApi.assets(), "companies/companies.json");
        if (companies.isFile()) {
            root.put("companies", new JSONObject(new String(Files.readAllBytes(companies.toPath()), StandardCharsets.UTF_8))
                    .getJSONArray("companies"));
        }
        return new Store(root);
    }

    /** Seed text "@now+Nd" / "@now-Nd" becomes epoch seconds N days from the start, so dates stay current. */
    private static void dates(Object o) throws Exception {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            for (java.util.Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = j.get(k);
                if (v instanceof String && ((String) v).matches("@now[+-]\\d+d")) {
                    j.put(k, String.valueOf(Api.now() + 86400L * Long.parseLong(((String) v).substring(4, ((String) v).length() - 1).replace("+", ""))));
                } else {
                    dates(v);
                }
            }
        } else if (o instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) o).length(); i++) {
                dates(((JSONArray) o).get(i));
            }
        }
    }

    JSONArray list(String name) {
        JSONArray a = root.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            Api.put(root, name, a);
        }
        return a;
    }

    JSONObject find(String list, String field, String value) {
        JSONArray a = list(list);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && value != null && value.equals(o.optString(field, null))) {
                return o;
            }
        }
        return null;
    }

    /** Objects of a list whose field equals value (all of them when field is null). */
    List<JSONObject> where(String list, String field, String value) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = list(list);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && (field == null || String.valueOf(value).equals(o.optString(field, null)))) {
                out.add(o);
            }
        }
        return out;
    }

    boolean remove(String list, JSONObject o) {
        JSONArray a = list(list);
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i) == o) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    JSONObject add(String list, JSONObject o) {
        list(list).put(o);
        return o;
    }

    /** Next number for new ids of one kind: one more than any given before or held in the list. */
    String nextId(String list, String field) {
        JSONObject seq = root.optJSONObject("_seq");
        if (seq == null) {
            Api.put(root, "_seq", seq = new JSONObject());
        }
        long max = seq.optLong(list + "." + field, 0);
        JSONArray a = list(list);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                try {
                    max = Math.max(max, Long.parseLong(o.optString(field, "0").replaceAll("\\D", "")));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        Api.put(seq, list + "." + field, max + 1);
        return String.valueOf(max + 1);
    }
}
