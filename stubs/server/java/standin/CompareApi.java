package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product compare: one product's conditions, premium and benefits for the insured conditions
 * sent (InquirePolicy/liability), priced from the product's "rate" in the seed; and nearby
 * branches of an insurer (distance from the point sent).
 */
class CompareApi extends Api {

    @Override
    void register() {
        on("InquirePolicy/liability", this::liability);
        on("GeographicalPosition/findInsuranceCompany", this::branches);
    }

    static JSONObject cond(String editable, String val, String title, Object list) {
        JSONObject c = obj("editable", editable, "val", val, "title", title);
        return list == null ? c : put(c, "list", list);
    }

    /** Key sent for a condition, or def when absent or not one of the allowed keys. */
    static int pick(String sent, JSONObject allowed, int def) {
        return allowed.has(sent) ? Integer.parseInt(sent) : def;
    }

    /**
     * Premium P = coverage/1000 * rate * age factor * sex factor * pay-years factor * term factor
     * (* smoker factor), plus the ticked riders; the benefit by age grows by the product's yearly bonus from the coverage.
     */
    private Object liability(Req r) {
        JSONObject p = st().find("products", "id", r.s("Pid"));
        if (p == null || p.optJSONObject("_compare") == null) {
            throw new Fail(50002, "产品不存在");
        }
        JSONObject cmp = p.optJSONObject("_compare");
        JSONObject ages = new JSONObject(), sexes = obj("1", "男", "2", "女");
        for (int a = cmp.optInt("minAge", 18); a <= cmp.optInt("maxAge", 60); a++) {
            put(ages, String.valueOf(a), a + "岁");
        }
        JSONObject pays = cmp.optJSONObject("pay"), keeps = cmp.optJSONObject("keep");
        int age = pick(r.s("age"), ages, 30), sex = pick(r.s("sex"), sexes, 1);
        int pay = pick(r.s("payYears"), pays, Integer.parseInt(pays.keys().next()));
        int keep = pick(r.s("keep"), keeps, Integer.parseInt(keeps.keys().next()));
        JSONObject ext = r.obj("extend");
        boolean smoke = "1".equals(ext.optString("smoke"));
        JSONObject risk = r.obj("info").optJSONObject(p.optString("id"));
        String cov = risk != null && !risk.optString("coverage").isEmpty() ? risk.optString("coverage") : r.s("coverage");
        long coverage;
        try {
            coverage = Math.max(cmp.optLong("minCoverage", 10000), Math.min(cmp.optLong("maxCoverage", 5000000), Long.parseLong(cov)));
        } catch (NumberFormatException e) {
            coverage = cmp.optLong("coverage", 100000);
        }
        double factor = (1 + cmp.optDouble("ageSlope", 0.04) * (age - 30)) * (sex == 2 ? cmp.optDouble("female", 0.9) : 1)
                * Math.pow(20.0 / pay, 0.8) * (keep >= 100 ? 1 : 0.5 + keep / 200.0) * (smoke ? cmp.optDouble("smoker", 1.2) : 1);
        long premium = Math.max(1, Math.round(coverage / 1000.0 * cmp.optDouble("rate", 1) * Math.max(0.2, factor)));
        JSONObject compareList = new JSONObject();
        double bonus = cmp.optDouble("bonus", 0);
        for (int a = age; a <= Math.min(keep, 105); a += 5) {
            put(compareList, String.valueOf(a), String.valueOf(Math.round(coverage * (1 + bonus * (a - age)))));
        }
        JSONArray lias = new JSONArray();
        JSONArray spec = cmp.optJSONArray("liabilities");
        StringBuilder ids = new StringBuilder(), names = new StringBuilder();
        for (int i = 0; spec != null && i < spec.length(); i++) {
            JSONObject l = spec.optJSONObject(i);
            lias.put(obj("id", l.optString("id"), "shortName", l.optString("shortName"), "instruction", l.optString("instruction"),
                    "period_observation", l.optString("period_observation"), "payMoney", String.valueOf(Math.round(coverage * l.optDouble("ratio", 1))),
                    "tags", l.optJSONArray("tags") == null ? new JSONArray() : l.optJSONArray("tags")));
            ids.append(i > 0 ? "," : "").append(l.optString("id"));
            names.append(i > 0 ? "," : "").append(l.optString("shortName"));
        }
        // Riders: a ticked one costs its share of the main premium, an unticked one nothing; the product's premium is the sum.
        JSONArray riders = new JSONArray();
        long total = premium;
        JSONArray riderSpec = cmp.optJSONArray("riders");
        for (int i = 0; riderSpec != null && i < riderSpec.length(); i++) {
            JSONObject s = riderSpec.optJSONObject(i);
            JSONObject sent = r.obj("info").optJSONObject(s.optString("id"));
            boolean ticked = "1".equals(sent != null && sent.has("checked") ? sent.optString("checked") : s.optString("checked"));
            long cost = ticked ? Math.max(1, Math.round(premium * s.optDouble("share"))) : 0;
            total += cost;
            riders.put(obj("id", s.optString("id"), "productName", s.optString("productName"), "isShow", "1",
                    "coverageFlag", cond("3", "", "", null), "premiumFlag", cond("0", String.valueOf(cost), "保费", null),
                    "checkedFlag", cond("2", ticked ? "1" : "0", "投保", null), "numList", cond("3", "", "", null),
                    "occupationCateFlag", cond("3", "", "", null), "extend", new JSONObject()));
        }
        JSONObject coverageFlag = cond("1", String.valueOf(coverage), "保额", null);
        JSONObject premiumFlag = cond("0", String.valueOf(premium), "保费", null);
        JSONArray groups = new JSONArray().put(obj("id", "1", "item", "保障责任", "liability_ids", ids.toString(), "liability", lias));
        JSONObject main = obj("id", p.optString("id"), "productName", p.optString("productName"), "productShortName", p.optString("productName"),
                "companyName", p.optString("companyName"), "companyId", p.optString("companyId"), "liability", names.toString(),
                "liabilityIds", ids.toString(), "shortNames", names.toString(), "clauses", "", "groups", groups, "coverageFlag", coverageFlag,
                "premiumFlag", premiumFlag, "checkedFlag", cond("0", "1", "投保", null), "numList", cond("3", "", "", null),
                "occupationCateFlag", cond("3", "", "", null), "isShow", "1", "extend", new JSONObject());
        JSONObject extend = new JSONObject();
        if (cmp.has("smoker")) {
            // A yes/no row: the app reads the list as [no, yes] labels and sends "0"/"1" back.
            put(extend, "smoke", cond("2", smoke ? "是" : "否", "是否吸烟", new JSONArray().put("否").put("是")));
        }
        JSONObject tag = copy(main);
        tag.remove("coverageFlag");
        tag.remove("premiumFlag");
        JSONObject d = obj("id", p.optString("id"), "productName", p.optString("productName"), "ShortName", p.optString("shortName"),
                "image", PlanBookApi.product(r, p).optString("image"), "intro", p.optString("intro"), "companyName", p.optString("companyName"),
                "companyId", p.optString("companyId"), "avstract", p.optString("intro"), "premium", total, "compareList", compareList,
                "productTags", new JSONArray().put(tag), "ageList", cond("2", age + "岁", "投保年龄", ages),
                "sexList", cond("2", sexes.optString(String.valueOf(sex)), "性别", sexes),
                "payList", cond(pays.length() > 1 ? "2" : "0", pays.optString(String.valueOf(pay)), "缴费期间", pays),
                "keepList", cond(keeps.length() > 1 ? "2" : "0", keeps.optString(String.valueOf(keep)), "保障期间", keeps),
                "numList", cond("3", "", "", null), "getList", cond("3", "", "", null), "coverageFlag", coverageFlag,
                "premiumFlag", cond("0", String.valueOf(total), "保费", null), "optionalLia", cond("3", "", "", null), "hasAddRiskFlag", cond("3", "", "", null),
                "socialSecurityList", cond("3", "", "", null), "mainRisk", new JSONArray().put(main), "additionalRisk", riders,
                "extend", extend, "cbmd", new JSONArray());
        return ok(d);
    }

    /** Branches of the insurer (placeName) in the city within distance km of the point, nearest first. */
    private Object branches(Req r) {
        double lng = Double.parseDouble("0" + r.s("longitude")), lat = Double.parseDouble("0" + r.s("latitude"));
        double km = r.i("distance", 20);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : st().where("branches", "placeName", r.s("placeName"))) {
            double d = dist(lat, lng, b.optDouble("latitude"), b.optDouble("longitude"));
            if ((r.s("city").isEmpty() || b.optString("city").startsWith(r.s("city"))) && d <= km * 1000) {
                out.add(put(pub(b), "distance", Math.round(d)));
            }
        }
        Collections.sort(out, (x, y) -> Double.compare(x.optDouble("distance"), y.optDouble("distance")));
        return ok(TodoApi.arr(out));
    }

    /** Great-circle distance in metres. */
    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
