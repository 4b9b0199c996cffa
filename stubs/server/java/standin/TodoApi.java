package standin;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * To-do tab: weather by city, phone-number area, promotions (a new agent gets copies of the shared
 * samples, Aid "0"), personal schedules. Each change of promotions or schedules raises the agent's
 * version of that kind, which replies carry.
 */
class TodoApi extends Api {

    @Override
    void register() {
        on("ApiWheather/index", r -> {
            String city = r.s("city").replaceAll("市$", "");
            JSONObject w = st().root.optJSONObject("weather").optJSONObject(city);
            if (w == null) {
                return put(put(fail(50002, "暂无该城市天气"), "wendu", ""), "type", "");
            }
            return put(put(put(ok(), "city", city), "wendu", w.optString("wendu")), "type", w.optString("type"));
        });
        on("util/mobileArea", r -> {
            String m = r.s("mobile");
            JSONObject areas = st().root.optJSONObject("phoneAreas");
            for (int n = Math.min(7, m.length()); n >= 3; n--) {
                JSONObject x = areas.optJSONObject(m.substring(0, n));
                if (x != null) {
                    return ok(put(copy(x), "mobile", m));
                }
            }
            throw new Fail(50002, "未知号段");
        });
        on("open/getAll", r -> {
            JSONObject a = auth(r);
            return put(ok(pub(arr(promotions(a)))), "version", ver(a, "open"));
        });
        on("open/del", r -> {
            JSONObject a = auth(r);
            st().remove("promotions", promotion(a, r.s("id")));
            return put(ok(), "version", bump(a, "open"));
        });
        on("Open/setIsRead", r -> {
            JSONObject a = auth(r);
            put(promotion(a, r.s("id")), "isRead", r.s("isRead").isEmpty() ? "1" : r.s("isRead"));
            return put(ok(), "version", bump(a, "open"));
        });
        on("todo/getAll", r -> {
            JSONObject a = auth(r);
            return put(ok(pub(arr(st().where("todos", "Aid", a.optString("Aid"))))), "version", ver(a, "todo"));
        });
        on("todo/addTodo", r -> {
            JSONObject a = auth(r);
            check(r);
            String t = String.valueOf(now());
            JSONObject td = st().add("todos", obj("id", st().nextId("todos", "id"), "Aid", a.optString("Aid"), "Uid", a.optString("Uid"),
                    "title", "", "contents", r.s("contents"), "notice_tel", "0", "notice_app", "1", "notice_msg", "0",
                    "warnTime", r.s("warnTime"), "addTime", t, "updateTime", t, "status", "0", "remark", ""));
            return put(ok(pub(td)), "version", bump(a, "todo"));
        });
        on("todo/editTodo", r -> {
            JSONObject a = auth(r);
            JSONObject td = todo(a, r.s("id"));
            check(r);
            put(td, "contents", r.s("contents"));
            put(td, "warnTime", r.s("warnTime"));
            put(td, "updateTime", String.valueOf(now()));
            return put(ok(pub(td)), "version", bump(a, "todo"));
        });
        on("todo/doneTodo", r -> {
            JSONObject a = auth(r);
            JSONObject td = todo(a, r.s("id"));
            put(td, "status", "1");
            put(td, "remark", r.s("remark"));
            put(td, "updateTime", String.valueOf(now()));
            return put(ok(pub(td)), "version", bump(a, "todo"));
        });
        on("todo/delTodo", r -> {
            JSONObject a = auth(r);
            st().remove("todos", todo(a, r.s("id")));
            return put(ok(), "version", bump(a, "todo"));
        });
    }

    static JSONArray arr(List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) {
            a.put(o);
        }
        return a;
    }

    private static void check(Req r) {
        if (r.s("contents").isEmpty()) {
            throw new Fail(51002, "添加失败");
        }
        try {
            if (Long.parseLong(r.s("warnTime")) <= 0) {
                throw new Fail(51001, "提醒时间有误");
            }
        } catch (NumberFormatException e) {
            throw new Fail(51001, "提醒时间有误");
        }
    }

    static JSONObject todo(JSONObject a, String id) {
        JSONObject t = st().find("todos", "id", id);
        if (t == null || !a.optString("Aid").equals(t.optString("Aid"))) {
            throw new Fail(50002, "事项不存在");
        }
        return t;
    }

    /** The agent's promotions; the first call gives the agent its own copies of the shared samples. */
    static List<JSONObject> promotions(JSONObject a) {
        if (!a.optBoolean("_openInit")) {
            put(a, "_openInit", true);
            for (JSONObject p : st().where("promotions", "Aid", "0")) {
                st().add("promotions", put(put(copy(p), "id", st().nextId("promotions", "id")), "Aid", a.optString("Aid")));
            }
        }
        return st().where("promotions", "Aid", a.optString("Aid"));
    }

    static JSONObject promotion(JSONObject a, String id) {
        for (JSONObject p : promotions(a)) {
            if (p.optString("id").equals(id)) {
                return p;
            }
        }
        throw new Fail(51002, "事项不存在");
    }
}
