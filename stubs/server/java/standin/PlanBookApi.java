package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Products and plan books: product lists by company (with version / 304 unchanged), combined
 * plans, hot search, the agent's plan books (list, delete), the plan-book editor and show pages,
 * and the receipts of plan books that clients opened from a shared link.
 */
class PlanBookApi extends Api {

    @Override
    void register() {
        on("InquirePolicy/product", r -> products(r, "200", false));
        on("GroupPlanBook/getGroupPlanBookListApi", r -> products(r, "1", true));
        on("Product/getProducts", r -> {
            String v = version();
            if (r.s("version").equals(v)) {
                return fail(304, "未更新");
            }
            JSONArray all = new JSONArray();
            for (JSONObject p : st().where("products", null, null)) {
                if (!p.optString("_group").equals("1")) {
                    all.put(product(r, p));
                }
            }
            return put(ok("200", all), "version", v);
        });
        on("Product/getSearchHot", r -> {
            List<JSONObject> hot = new ArrayList<>(st().where("products", "ishot", "1"));
            Collections.sort(hot, (x, y) -> y.optInt("weight") - x.optInt("weight"));
            JSONArray ids = new JSONArray();
            for (JSONObject p : hot) {
                if (!p.optString("_group").equals("1")) {
                    ids.put(p.optString("id"));
                }
            }
            return put(ok(), "searchHot", ids);
        });
        on("PlanBook/newMyListApi", r -> {
            JSONObject a = auth(r);
            JSONArray data = new JSONArray();
            for (JSONObject p : st().where("planbooks", "_Aid", a.optString("Aid"))) {
                data.put(pub(p));
            }
            return put(ok(data), "version", ver(a, "planbook"));
        });
        on("PlanBook/removeApi", r -> remove(r, false));
        on("PlanBook/newRemoveApi", r -> remove(r, true));
        on("PlanBook/scanList", this::receipts);
        on("PlanBook/addApi", r -> editor(r, "1", r.query.get("pid")));
        on("GroupPlanBook/addApi", r -> editor(r, "2", r.query.get("gid")));
        on("PlanBookScan/showApi", this::show);
        on("PlanBook/index", r -> {
            StringBuilder b = new StringBuilder("<ul>");
            for (JSONObject p : st().where("products", null, null)) {
                b.append("<li><a href=\"").append(p.optString("_group").equals("1") ? "http://broker.example/GroupPlanBook/addApi?gid="
                        : "http://planbook-host.example/PlanBook/addApi?pid=").append(p.optString("id")).append("\">")
                        .append(WebApi.esc(p.optString("productName"))).append("</a>（").append(WebApi.esc(p.optString("shortName"))).append("）</li>");
            }
            return Reply.html(WebApi.html("计划书", b + "</ul>"));
        });
        on("GroupPlanBook/showApi", this::show);
    }

    static JSONObject ok(String code, Object data) {
        return put(ok(code), "data", data);
    }

    /** Version of the product catalogue: the seed's, raised by nothing at run time. */
    static String version() {
        return st().root.optString("productVersion", "1");
    }

    static JSONObject product(Req r, JSONObject p) {
        JSONObject v = pub(p);
        if (v.optString("image").isEmpty()) {
            put(v, "image", r.base() + "img/product/" + p.optString("id") + ".png");
        }
        return v;
    }

    /** Products (or combined plans) of one company, by its short name; 304 when the version sent is current. */
    private Object products(Req r, String okCode, boolean group) {
        String company = r.s("companyName");
        if (company.isEmpty()) {
            throw new Fail(4001, "保险公司简称不能为空");
        }
        JSONArray data = new JSONArray();
        for (JSONObject p : st().where("products", null, null)) {
            if (p.optString("_group").equals(group ? "1" : "") && (company.equals(p.optString("shortName")) || company.equals(p.optString("companyName")))) {
                data.put(product(r, p));
            }
        }
        if (data.length() == 0 && st().find("companies", "shortname", company) == null) {
            throw new Fail(4002, "不存在此保险公司");
        }
        String v = version();
        if (r.s("version").equals(v)) {
            return fail(304, "未更新");
        }
        return put(ok(okCode, data), "version", v);
    }

    /** Deletes plan books; status 0 = deleted (the callers accept any body and read status). */
    private Object remove(Req r, boolean idTypeObjects) {
        JSONObject a = auth(r);
        JSONArray ids;
        try {
            Object o = r.params.opt("ids");
            ids = o instanceof JSONArray ? (JSONArray) o : new JSONArray(String.valueOf(o));
        } catch (Exception e) {
            throw new Fail(50001, "非法参数");
        }
        List<JSONObject> gone = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject x = ids.optJSONObject(i);
            if (x == null) {
                continue;
            }
            String id = idTypeObjects ? x.optString("id") : x.keys().hasNext() ? x.keys().next() : "";
            JSONObject p = st().find("planbooks", "id", id);
            if (p == null || !a.optString("Aid").equals(p.optString("_Aid"))) {
                return put(put(fail(50002, "计划书不存在"), "status", 50002), "version", Integer.parseInt(ver(a, "planbook")));
            }
            gone.add(p);
        }
        for (JSONObject p : gone) {
            st().remove("planbooks", p);
        }
        JSONObject out = ok();
        put(out, "status", 0);
        return put(out, "version", Integer.parseInt(bump(a, "planbook")));
    }

    private Object receipts(Req r) {
        JSONObject a = auth(r);
        JSONArray data = new JSONArray();
        for (JSONObject s : st().where("scans", "_Aid", a.optString("Aid"))) {
            JSONObject p = st().find("planbooks", "id", s.optString("pb_id"));
            if (p != null) {
                data.put(obj("id", s.optString("id"), "pb_id", p.optString("id"), "type", p.optString("type"), "p_id", p.optString("p_id"),
                        "p_name", p.optString("p_name"), "p_img", p.optString("p_img"), "pay_fee", p.optString("pay_fee"),
                        "pay_sum", p.optString("pay_sum"), "cli_name", p.optString("cli_name"), "cli_sex", p.optString("cli_sex"),
                        "cli_age", p.optString("cli_age"), "scan_time", s.optString("scan_time"), "send_time", p.optString("addTime"),
                        "url", showUrl(r, p, false)));
            }
        }
        return put(ok(data), "version", ver(a, "receipt"));
    }

    static String showUrl(Req r, JSONObject p, boolean shared) {
        return "http://" + r.host + (p.optString("type").equals("2") ? "/GroupPlanBook/showApi?tid=" : "/PlanBookScan/showApi?tid=")
                + p.optString("id") + (shared ? "&s=1" : "");
    }

    /** Plan-book editor for a product (type 1) or combined plan (type 2); the agent comes from the bridge's login info. */
    private Object editor(Req r, String type, String pid) {
        JSONObject prod = st().find("products", "id", pid);
        if (prod == null) {
            return WebApi.notFound();
        }
        String done = "";
        if (r.method.equals("POST")) {
            JSONObject a = WebApi.fromInfo(r.s("info"));
            if (a == null) {
                done = "<p class=warn>请先登录后再制作计划书。</p>";
            } else if (r.s("cli_name").isEmpty() || r.i("cli_age", -1) < 0 || r.i("pay_fee", 0) <= 0) {
                done = "<p class=warn>请填写客户姓名、年龄和年缴保费。</p>";
            } else {
                JSONObject p = st().add("planbooks", obj("id", st().nextId("planbooks", "id"), "_Aid", a.optString("Aid"),
                        "c_id", prod.optString("companyId"), "c_name", prod.optString("shortName"), "cli_name", r.s("cli_name"),
                        "cli_sex", r.s("cli_sex").equals("0") ? "0" : "1", "cli_age", String.valueOf(r.i("cli_age", 0)),
                        "p_id", prod.optString("id"), "p_name", prod.optString("productName"), "p_img", product(r, prod).optString("image"),
                        "type", type, "isnew", prod.optString("isnew"), "ishot", prod.optString("ishot"), "p_desc", prod.optString("intro"),
                        "pay_fee", String.valueOf(r.i("pay_fee", 0)), "pay_sum", String.valueOf(r.i("pay_sum", 0)), "addTime", String.valueOf(now())));
                bump(a, "planbook");
                // The page asks the app to sync, so its plan-book list picks up the new one.
                done = "<p>计划书已生成：<a href=\"" + WebApi.esc(showUrl(r, p, false)) + "\">查看</a></p>"
                        + "<script>if(window.bxdd_android){bxdd_android.checkVersion();}</script>";
            }
        }
        return Reply.html(WebApi.html("制作计划书：" + prod.optString("productName"), done
                + "<p>" + WebApi.esc(prod.optString("intro")) + "</p><form method=post id=f><input type=hidden name=info id=info>"
                + "客户姓名 <input name=cli_name><br>性别 <select name=cli_sex><option value=1>男</option><option value=0>女</option></select><br>"
                + "年龄 <input name=cli_age type=number><br>年缴保费 <input name=pay_fee type=number><br>保额 <input name=pay_sum type=number><br>"
                + "<button type=submit>生成计划书</button></form><script>function onUser(j){try{document.getElementById('info').value=JSON.parse(j).info;}"
                + "catch(e){}}if(window.bxdd_android){bxdd_android.getLoginUserInfo('onUser');}</script>"));
    }

    /** A plan book's page; opened from a shared link (s=1) it records a receipt for the agent. */
    private Object show(Req r) {
        JSONObject p = st().find("planbooks", "id", r.query.get("tid"));
        if (p == null) {
            return WebApi.notFound();
        }
        if ("1".equals(r.query.get("s"))) {
            JSONObject a = st().find("agents", "Aid", p.optString("_Aid"));
            st().add("scans", obj("id", st().nextId("scans", "id"), "_Aid", p.optString("_Aid"), "pb_id", p.optString("id"),
                    "scan_time", String.valueOf(now())));
            if (a != null) {
                bump(a, "receipt");
            }
        }
        return Reply.html(WebApi.html(p.optString("p_name") + "计划书", "<p>客户：" + WebApi.esc(p.optString("cli_name")) + "，"
                + (p.optString("cli_sex").equals("1") ? "男" : "女") + "，" + WebApi.esc(p.optString("cli_age")) + "岁</p><p>年缴保费："
                + WebApi.esc(p.optString("pay_fee")) + "元；保额：" + WebApi.esc(p.optString("pay_sum")) + "元</p><p>"
                + WebApi.esc(p.optString("p_desc")) + "</p><p>分享链接：" + WebApi.esc(showUrl(r, p, true)) + "</p>"));
    }
}
