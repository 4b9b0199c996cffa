package standin;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Policies of the agent's customers (or of a subordinate agent's customers), renewals computed
 * from each policy's start date, pay period and premiums paid, and signed page URLs for reviews,
 * renewals, claims and policy edits.
 */
class PolicyApi extends Api {

    @Override
    void register() {
        on("policy/getPolicyInfo", this::policyInfo);
        on("policy/single", r -> {
            JSONObject c = ConsumerApi.own(auth(r), r.s("Cuid"), false);
            return ok(pub(policy(c, r.s("ipnId"))));
        });
        on("Remind/policy", r -> {
            JSONObject c = ConsumerApi.own(auth(r), r.s("CUid"), false);
            return ok(renewals(c));
        });
        on("user/authCli", this::authCli);
        on("PolicyClaims/sign", r -> sso(r, "claim"));
        on("PolicyOperate/sign", r -> sso(r, "operate"));
    }

    static JSONObject policy(JSONObject customer, String id) {
        for (JSONObject p : st().where("policies", "Uid", customer.optString("Uid"))) {
            if (p.optString("id").equals(id)) {
                return p;
            }
        }
        throw new Fail(50002, "保单不存在");
    }

    /** Customers' policies by Uid (with their uploaded pages); cAid must be the agent's own Aid or that of an agent below it (10004). */
    private Object policyInfo(Req r) {
        JSONObject a = auth(r);
        String cAid = r.s("cAid").isEmpty() ? a.optString("Aid") : r.s("cAid");
        if (!cAid.equals(a.optString("Aid"))) {
            JSONObject sub = st().find("agents", "Aid", cAid);
            if (sub == null || !MineApi.under(sub, a)) {
                throw new Fail(10004, "该经纪人，不是您的下属");
            }
        }
        JSONArray ids;
        try {
            Object o = r.params.opt("customers");
            ids = o instanceof JSONArray ? (JSONArray) o : new JSONArray(String.valueOf(o));
        } catch (Exception e) {
            throw new Fail(50001, "非法参数");
        }
        JSONObject data = new JSONObject();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject c = st().find("customers", "Uid", ids.optString(i));
            if (c != null && cAid.equals(c.optString("_Aid"))) {
                JSONArray info = new JSONArray();
                for (JSONObject p : st().where("policies", "Uid", c.optString("Uid"))) {
                    info.put(pub(p));
                }
                for (JSONObject up : st().where("policyUploads", "Cuid", c.optString("Uid"))) {
                    info.put(uploaded(c, up));
                }
                put(data, c.optString("Uid"), obj("P_version", String.valueOf(c.optInt("_pv", 1)), "info", info));
            }
        }
        return ok(data);
    }

    /** Policy pages photographed for the customer and not yet entered: an "xx_" policy holding the pages. */
    private static JSONObject uploaded(JSONObject c, JSONObject up) {
        JSONObject pay = obj("payPeriod", "", "CostPrice", "", "travelTax", "", "payType", "");
        return obj("id", "xx_" + up.optString("id"), "Pid", "", "Uid", c.optString("Uid"), "Name", "保单照片（待录入）",
                "Company", "", "BXGSid", "", "Applicant", c.optString("CName"), "BInsured", c.optString("CName"),
                "BIDCard", c.optString("IDCard"), "CurrencyType", "0", "StartDate", "", "EndDate", "", "AddTime", up.optString("addTime"),
                "SpecilType", "0", "Status", up.optString("status"), "SecurityMoney", "0", "imagesUrl", up.optJSONArray("images"),
                "imagesUrlThumb", up.optJSONArray("images"), "SpecilInfo", obj("paymentInformation", pay), "Liabilitys", new JSONArray());
    }

    /**
     * Premiums due: for a policy paid yearly, payment k falls k years after StartDate; _paid (payments
     * made, default all due so far) gives the next one. Listed when due within 15 days or overdue (expired).
     */
    static JSONArray renewals(JSONObject customer) {
        JSONArray out = new JSONArray();
        long now = now();
        for (JSONObject p : st().where("policies", "Uid", customer.optString("Uid"))) {
            JSONObject pay = p.optJSONObject("SpecilInfo") == null ? null : p.optJSONObject("SpecilInfo").optJSONObject("paymentInformation");
            String s = p.optString("Status");
            if (pay == null || !pay.optString("payType").contains("年") || !(s.equals("4") || s.equals("7") || s.equals("8"))) {
                continue;
            }
            int years = Integer.parseInt("0" + pay.optString("payPeriod").replaceAll("\\D", ""));
            long start = p.optLong("StartDate");
            int paid = p.has("_paid") ? p.optInt("_paid") : elapsed(start, now) + 1;
            if (paid >= years) {
                continue;
            }
            long due = addYears(start, paid);
            if (due <= now + 15 * 86400L) {
                out.put(obj("policyName", p.optString("Name"), "payTime", due, "insuredName", p.optString("BInsured"),
                        "expired", due < now, "motid", Long.parseLong("0" + p.optString("id").replaceAll("\\D", "")),
                        "premium", Double.parseDouble("0" + pay.optString("CostPrice").replaceAll("[^\\d.]", "")),
                        "securityMoney", Double.parseDouble("0" + p.optString("SecurityMoney").replaceAll("[^\\d.]", ""))));
            }
        }
        return out;
    }

    static long addYears(long t, int years) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t * 1000);
        c.add(Calendar.YEAR, years);
        return c.getTimeInMillis() / 1000;
    }

    /** Number of whole years from t to now. */
    static int elapsed(long t, long now) {
        int n = 0;
        while (addYears(t, n + 1) <= now) {
            n++;
        }
        return n;
    }

    /** Signed page URL (top-level "url") for: pview (one insured), userPview (customer), xubaoMot (one renewal). */
    private Object authCli(Req r) {
        JSONObject a = auth(r);
        JSONObject ext = r.obj("extends");
        JSONObject c = ConsumerApi.own(a, ext.optString("CUid"), false);
        String type = r.s("type");
        String url;
        if (type.equals("pview")) {
            url = InfraApi.signed(r, a, "pview", "CUid", c.optString("Uid"), "Insured", ext.optString("Insured"));
        } else if (type.equals("xubaoMot")) {
            url = InfraApi.signed(r, a, "xubaoMot", "CUid", c.optString("Uid"), "motid", ext.optString("motid"));
        } else if (type.equals("userPview")) {
            url = InfraApi.signed(r, a, "userPview", "CUid", c.optString("Uid"));
        } else {
            throw new Fail(10014, "参数错误");
        }
        return put(ok(), "url", url);
    }

    private Object sso(Req r, String kind) {
        JSONObject a = auth(r);
        JSONObject p = policy(ConsumerApi.own(a, r.s("Cuid"), false), r.s("id"));
        return ok(obj("url", InfraApi.signed(r, a, kind, "Cuid", r.s("Cuid"), "id", p.optString("id"))));
    }
}
