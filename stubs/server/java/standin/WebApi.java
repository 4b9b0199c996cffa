package standin;

import com.bxdd.broker.EncryptionHelper;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Web pages the signed URLs point at (page/<kind>?...&Uid&t&sign), drawn from the state, with the
 * forms they post back; uploaded files; placeholder pictures (img/<kind>/<id>.png); the route-plan page.
 */
class WebApi extends Api {
    static final Map<String, Object[]> FILES = new ConcurrentHashMap<>();
    static final String[] STATUS = {"-2", "投保失败", "3", "待生效", "4", "保障中", "5", "已失效", "6", "投保失败", "7", "待续保", "8", "待续保"};

    @Override
    void register() {
        on("page/*", this::page);
        on("files/*", r -> {
            Object[] f = FILES.get(r.path.replaceAll("^/files/([^/.]+).*", "$1"));
            return f == null ? notFound() : new Reply((String) f[0], (byte[]) f[1]);
        });
        on("img/*", this::img);
        on("Act/BMap/index.html", r -> Reply.html(html("路线规划", "<div id=info></div><script>function show(j){document.getElementById('info')"
                + ".innerText=j;}function onSearchInfoChange(j){show(j);}if(window.bxdd_android){bxdd_android.mapQuerySearchInfo("
                + "'{\"callback\":\"show\"}');}</script>")));
    }

    static Reply notFound() {
        Reply r = Reply.html(html("页面不存在", "<p>页面不存在</p>"));
        r.status = 404;
        return r;
    }

    /** Keeps an uploaded file and returns the URL it is served at. */
    static String keepFile(Req r, String name, String type, byte[] data) {
        String id = Long.toHexString(InfraApi.RND.nextLong() & Long.MAX_VALUE);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        FILES.put(id, new Object[]{type == null || type.isEmpty() ? "image/jpeg" : type, data});
        return r.base() + "files/" + id + ext;
    }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#333}"
                + "td,th{border-bottom:1px solid #ddd;padding:4px;text-align:left}.warn{color:#c00}</style></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String date(long s) {
        return s <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(s * 1000));
    }

    static String status(String s) {
        for (int i = 0; i < STATUS.length; i += 2) {
            if (STATUS[i].equals(s)) {
                return STATUS[i + 1];
            }
        }
        return "处理中";
    }

    /** Agent of a signed page URL, or null when the signature does not hold for the agent's current session. */
    static JSONObject signer(Req r, String kind) {
        String q = r.ex.getRequestURI().getRawQuery();
        if (q == null || !q.contains("&sign=")) {
            return null;
        }
        JSONObject a = st().find("agents", "Uid", r.query.get("Uid"));
        String payload = q.substring(0, q.lastIndexOf("&sign="));
        return a != null && InfraApi.sign(a, kind + "?" + payload).equals(r.query.get("sign")) ? a : null;
    }

    private Object page(Req r) {
        String kind = r.path.replaceAll("^/page/", "").replaceAll("/.*", "");
        JSONObject a = signer(r, kind);
        if (a == null) {
            Reply x = Reply.html(html("链接无效", "<p class=warn>链接已失效，请重新打开。</p>"));
            x.status = 403;
            return x;
        }
        try {
            switch (kind) {
                case "sso":
                    Reply go = Reply.html(html("跳转中", ""));
                    go.status = 302;
                    go.headers.put("Location", java.util.Collections.singletonList(r.query.get("back")));
                    return go;
                case "open": {
                    JSONObject p = TodoApi.promotion(a, r.query.get("id"));
                    return Reply.html(html(p.optString("title"), "<p>" + esc(p.optString("contents")) + "</p><p>"
                            + date(p.optLong("addTime")) + "</p>"));
                }
                case "msg": {
                    JSONObject m = MessageApi.find("03_" + a.optString("Uid"), r.query.get("msgType"), r.query.get("msgId"));
                    if (m == null) {
                        return notFound();
                    }
                    String link = m.optString("url").isEmpty() ? "" : "<p><a href=\"" + esc(m.optString("url")) + "\">查看详情</a></p>";
                    return Reply.html(html(m.optString("title"), "<p>" + esc(m.optString("content")) + "</p><p>"
                            + date(m.optLong("add_time")) + "</p>" + link));
                }
                case "topage": {
                    JSONObject p = st().find("pages", "pageid", r.query.get("pageid"));
                    return p == null ? notFound() : Reply.html(html(p.optString("title"), p.optString("body")));
                }
                case "pview":
                case "userPview":
                    return review(r, a);
                case "xubaoMot":
                    return renew(r, a);
                case "claim":
                    return claim(r, a);
                case "operate":
                    return operate(r, a);
                default:
                    return notFound();
            }
        } catch (Fail f) {
            return notFound();
        }
    }

    /** Review of one insured (pview) or of every insured of the customer (userPview): policies and cover by kind. */
    private Object review(Req r, JSONObject a) {
        JSONObject c = ConsumerApi.own(a, r.query.get("CUid"), false);
        Map<String, StringBuilder> byInsured = new LinkedHashMap<>();
        Map<String, Map<String, Double>> cover = new LinkedHashMap<>();
        String only = r.query.get("Insured");
        for (JSONObject p : st().where("policies", "Uid", c.optString("Uid"))) {
            String who = p.optString("BInsured");
            if (only != null && !only.equals(who)) {
                continue;
            }
            if (!byInsured.containsKey(who)) {
                byInsured.put(who, new StringBuilder());
                Map<String, Double> m = new LinkedHashMap<>();
                for (String k : new String[]{"重疾", "医疗", "意外", "寿险"}) {
                    m.put(k, 0d);
                }
                cover.put(who, m);
            }
            byInsured.get(who).append("<tr><td>").append(esc(p.optString("Name"))).append("</td><td>").append(esc(p.optString("Company")))
                    .append("</td><td>").append(status(p.optString("Status"))).append("</td><td>").append(esc(p.optString("SecurityMoney")))
                    .append("</td><td>").append(date(p.optLong("StartDate"))).append("~").append(date(p.optLong("EndDate"))).append("</td></tr>");
            boolean inForce = p.optString("Status").equals("4") || p.optString("id").startsWith("xx_");
            JSONArray ls = p.optJSONArray("Liabilitys");
            for (int i = 0; inForce && ls != null && i < ls.length(); i++) {
                JSONObject l = ls.optJSONObject(i);
                JSONArray tags = l.optJSONArray("LiabilityTagInfo");
                for (int j = 0; tags != null && j < tags.length(); j++) {
                    String tag = tags.optJSONObject(j).optString("name");
                    Double old = cover.get(who).get(tag);
                    cover.get(who).put(tag, (old == null ? 0 : old) + Double.parseDouble("0" + l.optString("SecurityMoney").replaceAll("[^\\d.]", "")));
                }
            }
        }
        StringBuilder b = new StringBuilder("<p>客户：" + esc(c.optString("CName")) + "</p>");
        if (byInsured.isEmpty()) {
            b.append("<p class=warn>暂无保单</p>");
        }
        for (String who : byInsured.keySet()) {
            b.append("<h4>被保人：").append(esc(who)).append("</h4><table><tr><th>产品</th><th>公司</th><th>状态</th><th>保额</th><th>期间</th></tr>")
                    .append(byInsured.get(who)).append("</table><p>保障额度：");
            for (Map.Entry<String, Double> e : cover.get(who).entrySet()) {
                b.append(e.getValue() > 0 ? esc(e.getKey()) + " " + String.format("%.0f", e.getValue()) + "元；"
                        : "<span class=warn>缺少" + esc(e.getKey()) + "保障；</span>");
            }
            b.append("</p>");
        }
        return Reply.html(html(only != null ? "保障检视：" + only : "家庭保障检视", b.toString()));
    }

    private static String notify(String method, String json) {
        return "<script>if(window.bxdd_android){bxdd_android." + method + "('" + json + "');}</script>";
    }

    /** One renewal: due date and premium; the form records a premium paid. */
    private Object renew(Req r, JSONObject a) {
        JSONObject c = ConsumerApi.own(a, r.query.get("CUid"), false);
        JSONObject p = null;
        for (JSONObject x : st().where("policies", "Uid", c.optString("Uid"))) {
            if (x.optString("id").replaceAll("\\D", "").equals(r.query.get("motid"))) {
                p = x;
            }
        }
        if (p == null) {
            return notFound();
        }
        String done = "";
        if (r.method.equals("POST") && "pay".equals(r.s("action"))) {
            long now = now();
            put(p, "_paid", (p.has("_paid") ? p.optInt("_paid") : PolicyApi.elapsed(p.optLong("StartDate"), now) + 1) + 1);
            done = "<p>已登记缴费。</p>" + notify("notifyRenewChanged", "{\"cuid\":\"" + c.optString("Uid") + "\"}");
        }
        StringBuilder b = new StringBuilder("<p>" + esc(p.optString("Name")) + "，被保人 " + esc(p.optString("BInsured")) + "</p>");
        boolean due = false;
        for (int i = 0; i < PolicyApi.renewals(c).length(); i++) {
            JSONObject x = PolicyApi.renewals(c).optJSONObject(i);
            if (String.valueOf(x.optLong("motid")).equals(r.query.get("motid"))) {
                due = true;
                b.append("<p>应缴日期：").append(date(x.optLong("payTime"))).append(x.optBoolean("expired") ? "（已逾期）" : "")
                        .append("</p><p>应缴保费：").append(x.optDouble("premium")).append("元</p>")
                        .append("<form method=post><input type=hidden name=action value=pay><button type=submit>登记已缴费</button></form>");
            }
        }
        if (!due) {
            b.append("<p>近期无待缴保费。</p>");
        }
        return Reply.html(html("续保提醒", done + b));
    }

    /** Claim guide for a policy with the insurer's hotline; the form files a claim and tells the agent. */
    private Object claim(Req r, JSONObject a) {
        JSONObject c = ConsumerApi.own(a, r.query.get("Cuid"), false);
        JSONObject p = PolicyApi.policy(c, r.query.get("id"));
        String done = "";
        if (r.method.equals("POST") && !r.s("reason").isEmpty()) {
            st().add("claims", obj("id", st().nextId("claims", "id"), "policy", p.optString("id"), "Cuid", c.optString("Uid"),
                    "reason", r.s("reason"), "date", r.s("date"), "addTime", String.valueOf(now())));
            MessageApi.send(a, "理赔申请已提交", c.optString("CName") + "的" + p.optString("Name") + "理赔申请已提交：" + r.s("reason"), "0", "");
            done = "<p>理赔申请已提交。</p>";
        }
        JSONObject co = st().find("companies", "shortname", p.optString("Company"));
        if (co == null) {
            co = st().find("companies", "name", p.optString("Company"));
        }
        String tel = co == null ? "" : co.optString("phone");
        return Reply.html(html("保险理赔", done + "<p>" + esc(p.optString("Name")) + "（保单号 " + esc(p.optString("BXGSid")) + "）</p>"
                + (tel.isEmpty() ? "" : "<p>理赔电话：<a href=\"tel:" + esc(tel) + "\">" + esc(tel) + "</a></p>")
                + "<form method=post>出险日期 <input name=date type=date><br>出险经过 <input name=reason><br><button type=submit>提交理赔申请</button></form>"));
    }

    /** Edit of a policy's number, sum insured, status and remark; saving tells the app to reload the policy. */
    private Object operate(Req r, JSONObject a) {
        JSONObject c = ConsumerApi.own(a, r.query.get("Cuid"), false);
        JSONObject p = PolicyApi.policy(c, r.query.get("id"));
        String done = "";
        if (r.method.equals("POST")) {
            for (String k : new String[]{"BXGSid", "SecurityMoney", "Status", "remark"}) {
                if (r.params.has(k)) {
                    put(p, k, r.s(k));
                }
            }
            put(c, "_pv", c.optInt("_pv", 1) + 1);
            done = "<p>已保存。</p>" + notify("notifyPolicyChanged", "{\"cuid\":\"" + c.optString("Uid") + "\",\"pid\":\"" + p.optString("id") + "\"}");
        }
        StringBuilder sel = new StringBuilder("<select name=Status>");
        for (int i = 0; i < STATUS.length; i += 2) {
            sel.append("<option value=\"").append(STATUS[i]).append(STATUS[i].equals(p.optString("Status")) ? "\" selected>" : "\">")
                    .append(STATUS[i + 1]).append("</option>");
        }
        return Reply.html(html("编辑保单", done + "<p>" + esc(p.optString("Name")) + "</p><form method=post>保单号 <input name=BXGSid value=\""
                + esc(p.optString("BXGSid")) + "\"><br>保额 <input name=SecurityMoney value=\"" + esc(p.optString("SecurityMoney"))
                + "\"><br>状态 " + sel + "</select><br>备注 <input name=remark value=\"" + esc(p.optString("remark"))
                + "\"><br><button type=submit>保存</button></form>"));
    }

    /** img/<kind>/<id>.png: a plain placeholder, one solid colour per kind, labelled with the thing's name. */
    private Object img(Req r) {
        String[] seg = r.path.replaceAll("^/img/", "").replace(".png", "").split("/");
        String kind = seg[0], id = seg.length > 1 ? seg[1] : "";
        String label = id;
        int color = 0x9E9E9E;
        JSONObject o;
        if (kind.equals("product") && (o = st().find("products", "id", id)) != null) {
            label = o.optString("shortName");
            color = 0x3F7FBF;
        } else if (kind.equals("avatar") && ((o = st().find("agents", "Uid", id)) != null || (o = st().find("customers", "Uid", id)) != null)) {
            label = o.optString("CName").isEmpty() ? "?" : o.optString("CName").substring(0, 1);
            color = 0x4CAF50;
        } else if (kind.equals("promotion")) {
            color = 0xF0A030;
        }
        return Images.reply(Images.png(kind.equals("avatar") ? 96 : 240, 96, color, label, false));
    }

    /** Agent named by the encoded login info a page gets from the bridge (getLoginUserInfo "info"), or null. */
    static JSONObject fromInfo(String info) {
        try {
            JSONObject o = new JSONObject(EncryptionHelper.decodeString(info));
            JSONObject a = st().find("agents", "Uid", o.optString("uid"));
            return a != null && !a.optString("sKey").isEmpty() && a.optString("sKey").equals(o.optString("skey")) ? a : null;
        } catch (Exception e) {
            return null;
        }
    }
}
