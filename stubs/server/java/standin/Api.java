package standin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared parts of the stand-in's call handlers: reply shapes (BaseBean status/code/msg/version,
 * "1" = success on the app's main hosts), the login check on the common params and state access.
 */
abstract class Api {

    /** A call refused with one of the app's error codes (the app reads it from "status"). */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    abstract void register();

    static Store st() {
        return StandInServer.store;
    }

    static void on(String path, StandInServer.Handler h) {
        StandInServer.on(path, h);
    }

    static JSONObject ok() {
        return ok("1");
    }

    static JSONObject ok(String code) {
        JSONObject o = new JSONObject();
        put(o, "status", code);
        put(o, "code", code);
        put(o, "msg", "成功");
        return o;
    }

    static JSONObject ok(Object data) {
        return put(ok(), "data", data);
    }

    static JSONObject fail(int code, String msg) {
        JSONObject o = new JSONObject();
        put(o, "status", String.valueOf(code));
        put(o, "code", String.valueOf(code));
        put(o, "msg", msg == null ? "" : msg);
        return o;
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v == null ? JSONObject.NULL : v);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, String.valueOf(kv[i]), kv[i + 1]);
        }
        return o;
    }

    /** Shallow copy of o holding only the keys that do not start with "_" (server-side fields). */
    static JSONObject pub(JSONObject o) {
        JSONObject c = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.startsWith("_")) {
                put(c, k, o.opt(k));
            }
        }
        return c;
    }

    static JSONArray pub(JSONArray a) {
        JSONArray c = new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            c.put(pub(a.optJSONObject(i)));
        }
        return c;
    }

    /** Deep copy. */
    static JSONObject copy(JSONObject o) {
        return parse(o.toString());
    }

    static JSONObject parse(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The logged-in agent named by the common params: 10001 no client key, 10002 no session, 10003 not an agent. */
    static JSONObject auth(Req r) {
        if (r.s("cKey").isEmpty()) {
            throw new Fail(10001, "客户端校验失败");
        }
        JSONObject a = st().find("agents", "Uid", r.s("Uid"));
        if (a == null || r.s("sKey").isEmpty() || !r.s("sKey").equals(a.optString("sKey"))) {
            throw new Fail(10002, "登录校验失败");
        }
        if (!r.s("Aid").equals(a.optString("Aid"))) {
            throw new Fail(10003, "无效经纪人");
        }
        return a;
    }

    /** The agent's counter for one kind of data (todo, open, planbook, H); starts at 1. */
    static String ver(JSONObject agent, String kind) {
        return String.valueOf(agent.optInt("_v_" + kind, 1));
    }

    /** Marks a change of one kind of the agent's data and returns the new version. */
    static String bump(JSONObject agent, String kind) {
        put(agent, "_v_" + kind, agent.optInt("_v_" + kind, 1) + 1);
        return ver(agent, kind);
    }
}
