package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push server and message centre: push aliases (success code "0"), message sync by version,
 * read/delete marks, message and push page URLs. Messages belong to an alias (03_<Uid>); every
 * change gets the alias's next version number, and a sync returns the changes after the version sent.
 */
class MessageApi extends Api {

    @Override
    void register() {
        on("Broker/addAlias", r -> {
            if (r.s("alias").isEmpty()) {
                throw new Fail(10001, "别名为空");
            }
            JSONObject d = r.obj("deviceInfo");
            JSONObject e = st().find("aliases", "deviceId", d.optString("ID"));
            if (e == null) {
                e = st().add("aliases", obj("deviceId", d.optString("ID")));
            }
            put(e, "alias", r.s("alias"));
            put(e, "Uid", r.s("Uid"));
            put(e, "time", now());
            return ok("0");
        });
        on("Broker/queryMsg", this::query);
        on("Broker/actMsg", this::act);
        on("Util/openMsgUrl", r -> {
            JSONObject a = auth(r);
            JSONObject m = find("03_" + a.optString("Uid"), r.s("msgType"), r.s("msgId"));
            if (m == null) {
                throw new Fail(10001, "发送用户不存在");
            }
            String url = InfraApi.signed(r, a, "msg", "msgType", m.optString("msg_type"), "msgId", m.optString("msg_id"));
            return put(put(ok(), "url", url), "data", obj("url", url));
        });
        on("ToUrl/getToUrl", r -> {
            JSONObject a = auth(r);
            if (st().find("pages", "pageid", r.s("pageid")) == null) {
                throw new Fail(50002, "页面不存在");
            }
            return put(ok(), "url", InfraApi.signed(r, a, "topage", "pageid", r.s("pageid")));
        });
    }

    static int counter(String alias, boolean next) {
        JSONObject v = st().root.optJSONObject("_msgv");
        if (v == null) {
            put(st().root, "_msgv", v = new JSONObject());
        }
        int n = v.optInt(alias, 1);
        if (!v.has(alias)) {
            for (JSONObject m : st().where("messages", "_alias", alias)) {
                n = Math.max(n, m.optInt("_rev", 1));
            }
        }
        put(v, alias, next ? ++n : n);
        return n;
    }

    static JSONObject find(String alias, String type, String id) {
        for (JSONObject m : st().where("messages", "_alias", alias)) {
            if (m.optString("msg_type").equals(type) && m.optString("msg_id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Adds a new message for the agent (op: page number, "0" none; url: optional link). */
    static JSONObject send(JSONObject agent, String title, String content, String op, String url) {
        String alias = "03_" + agent.optString("Uid");
        return st().add("messages", obj("msg_id", st().nextId("messages", "msg_id"), "msg_type", "1", "title", title,
                "content", content, "add_time", String.valueOf(now()), "act_type", "0", "act_time", "", "op", op,
                "uid", agent.optString("Uid"), "url", url, "_alias", alias, "_rev", counter(alias, true)));
    }

    private Object query(Req r) {
        String alias = r.s("alias");
        if (alias.isEmpty()) {
            throw new Fail(10001, "别名为空");
        }
        int since = r.i("version", 0);
        JSONArray data = new JSONArray();
        for (JSONObject m : st().where("messages", "_alias", alias)) {
            if (m.optInt("_rev", 1) > since) {
                data.put(pub(m));
            }
        }
        return put(put(ok(data), "version", String.valueOf(counter(alias, false))), "phrase", "成功");
    }

    /** Marks messages read (act_type 1) or deleted (2). */
    private Object act(Req r) {
        String alias = r.s("alias");
        Object d = r.params.opt("data");
        JSONArray acts;
        try {
            acts = d instanceof JSONArray ? (JSONArray) d : new JSONArray(String.valueOf(d));
        } catch (Exception e) {
            throw new Fail(50001, "非法参数");
        }
        if (alias.isEmpty()) {
            throw new Fail(10001, "别名为空");
        }
        boolean upToDate = r.i("version", 0) >= counter(alias, false);
        for (int i = 0; i < acts.length(); i++) {
            JSONObject x = acts.optJSONObject(i);
            JSONObject m = x == null ? null : find(alias, x.optString("msg_type"), x.optString("msg_id"));
            String t = x == null ? "" : x.optString("act_type");
            if (m != null && (t.equals("1") || t.equals("2")) && !m.optString("act_type").equals("2")) {
                put(m, "act_type", t);
                put(m, "act_time", String.valueOf(now()));
                put(m, "_rev", counter(alias, true));
            }
        }
        return put(ok(), "version", String.valueOf(upToDate ? counter(alias, false) : r.i("version", 0)));
    }
}
