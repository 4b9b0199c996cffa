package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mine tab: profile edits (user/editInfo by type, avatar upload), practitioner-certificate lookup,
 * real-name verification, joining a superior's team, feedback, broker-firm list.
 */
class MineApi extends Api {

    @Override
    void register() {
        on("user/editInfo", this::editInfo);
        on("user/getCertifiedInfo", r -> {
            auth(r);
            if (!ConsumerApi.idOk(r.s("card"))) {
                throw new Fail(10016, "身份证号码错误");
            }
            JSONObject c = st().find("certificates", "card", r.s("card").toUpperCase());
            if (c == null) {
                return ok();
            }
            JSONObject d = pub(c);
            d.remove("card");
            return ok(d);
        });
        on("auth/uploadImg", r -> {
            auth(r);
            if (r.files.isEmpty()) {
                throw new Fail(10015, "图片上传失败");
            }
            JSONArray paths = new JSONArray(), names = new JSONArray();
            for (Object[] f : r.files) {
                paths.put(WebApi.keepFile(r, (String) f[1], (String) f[2], (byte[]) f[3]));
                names.put(f[1]);
            }
            return ok(obj("pathArr", paths, "fileArr", names));
        });
        on("auth/uploadFile", this::uploadFile);
        on("team/joinTeam", this::joinTeam);
        on("user/feedback", r -> {
            JSONObject a = auth(r);
            if (r.s("contents").trim().isEmpty()) {
                throw new Fail(10021, "内容为空");
            }
            st().add("feedback", obj("id", st().nextId("feedback", "id"), "Uid", a.optString("Uid"), "contents", r.s("contents"),
                    "addTime", String.valueOf(now())));
            return ok();
        });
        on("EconomyCompany/queryCompanyInfo", r -> {
            auth(r);
            JSONObject e = st().root.optJSONObject("economyCompanies");
            return put(put(ok(e.optJSONArray("data")), "hotList", e.optJSONArray("hotList")), "version", e.optString("version"));
        });
    }

    /** Changes one field of the agent's profile (type/value) and returns the changed fields in data. */
    private Object editInfo(Req r) {
        JSONObject a = auth(r);
        String type = r.s("type"), v = r.s("value");
        JSONObject d = new JSONObject();
        switch (type) {
            case "":
                throw new Fail(10005, "type为空");
            case "img":
                if (r.files.isEmpty()) {
                    throw new Fail(10015, "图片上传失败");
                }
                Object[] f = r.files.get(0);
                put(d, "HeadImg", WebApi.keepFile(r, (String) f[1], (String) f[2], (byte[]) f[3]));
                put(d, "H_version", bump(a, "H"));
                break;
            case "sexy":
                if (!v.equals("1") && !v.equals("2")) {
                    throw new Fail(10014, "参数错误（type错误）");
                }
                put(d, "Sexy", v);
                break;
            case "name":
                if (!ConsumerApi.nameOk(v)) {
                    throw new Fail(10018, "姓名错误，须2到7位汉字");
                }
                put(d, "CName", v);
                break;
            case "position":
                if (!v.matches("[\\u4e00-\\u9fa5]{1,10}")) {
                    throw new Fail(10021, "公司职位，控制在1到10位汉字");
                }
                JSONArray bad = st().root.optJSONArray("sensitiveWords");
                for (int i = 0; bad != null && i < bad.length(); i++) {
                    if (v.contains(bad.optString(i))) {
                        throw new Fail(10022, "公司职位包含敏感关键字");
                    }
                }
                put(d, "position", v);
                break;
            case "describe":
                if (v.length() > 200) {
                    throw new Fail(10020, "个人简介太长");
                }
                put(d, "describe", v);
                break;
            case "card":
                if (!ConsumerApi.idOk(v)) {
                    throw new Fail(10016, "身份证号码错误");
                }
                JSONObject other = st().find("agents", "IDCard", v.toUpperCase());
                if (other != null && other != a) {
                    throw new Fail(10017, "身份证已被绑定");
                }
                ConsumerApi.fromId(d, v);
                break;
            case "company":
                put(d, "company", v);
                break;
            case "showTel":
            case "companyAddress":
            case "qq":
            case "wx":
                put(d, type, v);
                break;
            default:
                throw new Fail(10014, "参数错误（type错误）");
        }
        for (java.util.Iterator<String> it = d.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.startsWith("H_")) {
                put(a, k, d.opt(k));
            }
        }
        put(a, "updateTime", String.valueOf(now()));
        return ok(d);
    }

    /**
     * Real-name verification: name and ID with the certificate images uploaded before. Verified
     * (revise 1) when the practitioner register holds that ID under that name, else failed (3).
     */
    private Object uploadFile(Req r) {
        JSONObject a = auth(r);
        String name = r.s("name"), id = r.s("idcard");
        if (a.optString("revise").equals("1")) {
            throw new Fail(10010, "已上传或已审核");
        }
        if (!ConsumerApi.nameOk(name)) {
            throw new Fail(20002, "姓名格式错误");
        }
        if (!ConsumerApi.idOk(id)) {
            throw new Fail(10016, "身份证号格式错误");
        }
        JSONObject reg = st().find("certificates", "card", id.toUpperCase());
        JSONArray imgs = r.obj("imgInfo").optJSONArray("pathArr");
        String revise = reg != null && name.equals(reg.optString("name")) ? "1" : "3";
        ConsumerApi.fromId(a, id);
        put(a, "CName", name);
        put(a, "revise", revise);
        if (!r.s("company").isEmpty()) {
            put(a, "company", r.s("company"));
        }
        put(a, "CertificateImgUrls", imgs == null ? new JSONArray() : imgs);
        MessageApi.send(a, "实名认证结果", revise.equals("1") ? "您的实名认证已通过。" : "未找到与您的姓名和身份证号相符的执业证记录，认证未通过。", "0", "");
        return ok(obj("revise", revise, "CName", name, "IDCard", a.optString("IDCard"), "AddTime", String.valueOf(now()),
                "company", a.optString("company"), "CertificateImgUrls", a.optJSONArray("CertificateImgUrls")));
    }

    /** The chain of superiors of an agent, nearest last, as Uids joined by ",". */
    static String chain(JSONObject a) {
        String out = "";
        JSONObject up = st().find("agents", "Uid", a.optString("Fid"));
        for (int guard = 0; up != null && guard < 50; guard++) {
            out = out.isEmpty() ? up.optString("Uid") : up.optString("Uid") + "," + out;
            up = st().find("agents", "Uid", up.optString("Fid"));
        }
        return out;
    }

    /** True when sub is below boss in the team tree. */
    static boolean under(JSONObject sub, JSONObject boss) {
        return ("," + chain(sub) + ",").contains("," + boss.optString("Uid") + ",");
    }

    private Object joinTeam(Req r) {
        JSONObject a = auth(r);
        JSONObject boss = st().find("agents", "Mobile", r.s("phone"));
        if (boss == null) {
            if (!st().where("customers", "Mobile", r.s("phone")).isEmpty()) {
                throw new Fail(30003, "手机号关联用户非经纪人");
            }
            throw new Fail(30002, "手机号错误，无此手机号关联用户");
        }
        if (boss == a) {
            throw new Fail(30004, "加入组织失败");
        }
        if (boss.optString("Uid").equals(a.optString("Fid"))) {
            throw new Fail(30010, "已在其团队中");
        }
        if (under(boss, a)) {
            throw new Fail(30000, "添加失败（已存在直系组织关系");
        }
        put(a, "Fid", boss.optString("Uid"));
        put(a, "fCName", boss.optString("CName"));
        for (JSONObject x : st().where("agents", null, null)) {
            if (x == a || under(x, a)) {
                put(x, "Fids", chain(x));
            }
        }
        return ok(obj("Fid", a.optString("Fid"), "Fids", a.optString("Fids"), "fCName", a.optString("fCName")));
    }
}
