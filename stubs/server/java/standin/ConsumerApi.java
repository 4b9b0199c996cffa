package standin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Customers of the logged-in agent: list, add, edit one field, delete, policy-photo upload.
 * Customers are owned through the server field _Aid; counts (policyInfo, Family, P_version) are
 * computed from the policies.
 */
class ConsumerApi extends Api {

    @Override
    void register() {
        on("Customer/getList", r -> {
            JSONObject a = auth(r);
            JSONObject data = new JSONObject();
            for (JSONObject c : st().where("customers", "_Aid", a.optString("Aid"))) {
                put(data, c.optString("Uid"), view(c));
            }
            return ok(data);
        });
        on("Customer/add", this::add);
        on("Customer/editCustomerInfo", this::edit);
        on("Customer/delCustomer", r -> {
            JSONObject c = own(auth(r), r.s("Cuid"), false);
            st().remove("customers", c);
            for (JSONObject p : st().where("policies", "Uid", c.optString("Uid"))) {
                st().remove("policies", p);
            }
            return ok();
        });
        on("Customer/uploadPolicyImg", this::uploadPolicyImg);
    }

    /**
     * The agent's customer with this Uid (for reading, also a customer of an agent below it); 20001
     * when there is none, or when a change is asked for a sample or another agent's customer.
     */
    static JSONObject own(JSONObject agent, String cuid, boolean edit) {
        JSONObject c = st().find("customers", "Uid", cuid);
        boolean mine = c != null && agent.optString("Aid").equals(c.optString("_Aid"));
        JSONObject owner = c == null ? null : st().find("agents", "Aid", c.optString("_Aid"));
        if (c == null || (edit ? !mine || c.optInt("IsExample") == 1 : !mine && (owner == null || !MineApi.under(owner, agent)))) {
            throw new Fail(20001, "无权限修改");
        }
        return c;
    }

    /** ConsumerBean as the app reads it, with counts from the customer's policies. */
    static JSONObject view(JSONObject c) {
        JSONObject v = pub(c);
        Set<String> insured = new LinkedHashSet<>();
        int n = 0;
        for (JSONObject p : st().where("policies", "Uid", c.optString("Uid"))) {
            n++;
            if (!p.optString("BInsured").isEmpty()) {
                insured.add(p.optString("BInsured"));
            }
        }
        put(v, "policyInfo", obj("total", n));
        put(v, "Family", obj("total", insured.size()));
        put(v, "P_version", String.valueOf(c.optInt("_pv", 1)));
        if (!c.optString("BirthDate").isEmpty()) {
            put(v, "Age", String.valueOf(age(c.optString("BirthDate"))));
        }
        return v;
    }

    static boolean nameOk(String s) {
        return s.matches("[\\u4e00-\\u9fa5·]{2,7}");
    }

    static boolean mobileOk(String s) {
        return s.matches("1[3-9]\\d{9}");
    }

    static boolean emailOk(String s) {
        return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** 18-digit resident ID: date of birth and check digit. */
    static boolean idOk(String s) {
        if (!s.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(s.charAt(17))) {
            return false;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            return f.parse(s.substring(6, 14)).getTime() < System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }

    static int age(String birth) {
        try {
            Calendar b = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birth));
            Calendar n = Calendar.getInstance();
            int a = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            return n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? a - 1 : a;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Puts birth date, sex and age read from a valid ID number into o. */
    static void fromId(JSONObject o, String id) {
        String birth = id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14);
        put(o, "IDCard", id.toUpperCase());
        put(o, "BirthDate", birth);
        put(o, "Sexy", (id.charAt(16) - '0') % 2 == 1 ? "1" : "2");
        put(o, "Age", String.valueOf(age(birth)));
    }

    private Object add(Req r) {
        JSONObject a = auth(r);
        String mobile = r.s("Mobile"), name = r.s("CName"), id = r.s("IDCard"), email = r.s("Email");
        if (!nameOk(name)) {
            throw new Fail(20002, "姓名错误");
        }
        if (!mobileOk(mobile)) {
            throw new Fail(10020, "手机号错误");
        }
        if (!id.isEmpty() && !idOk(id)) {
            throw new Fail(10016, "身份证错误");
        }
        if (!email.isEmpty() && !emailOk(email)) {
            throw new Fail(10019, "邮箱错误");
        }
        if (mobile.equals(a.optString("Mobile"))) {
            throw new Fail(10021, "不允许添加自己");
        }
        for (JSONObject c : st().where("customers", "_Aid", a.optString("Aid"))) {
            if (mobile.equals(c.optString("Mobile"))) {
                throw new Fail(10040, "客户已存在");
            }
        }
        JSONObject c = newCustomer(a, mobile, name);
        for (String k : new String[]{"City", "Province", "Address", "Email", "Comment"}) {
            put(c, k, r.s(k));
        }
        if (!id.isEmpty()) {
            put(c, "cardType", "1");
            fromId(c, id);
        }
        return ok(view(c));
    }

    static JSONObject newCustomer(JSONObject agent, String mobile, String name) {
        String uid = st().nextId("customers", "Uid"), t = String.valueOf(now());
        return st().add("customers", obj("id", uid, "Uid", uid, "_Aid", agent.optString("Aid"), "CName", name,
                "Mobile", mobile, "BirthDate", "", "Sexy", "", "Age", "", "IDCard", "", "cardType", "", "City", "",
                "Province", "", "Address", "", "Email", "", "Comment", "", "IsExample", 0, "HeadImg", "",
                "AddTime", t, "UpdateTime", t, "linkTime", t));
    }

    private Object edit(Req r) {
        JSONObject c = own(auth(r), r.s("Cuid"), true);
        JSONObject changed = new JSONObject();
        if (r.params.has("CName")) {
            if (!nameOk(r.s("CName"))) {
                throw new Fail(10018, "姓名错误，须2到7位汉字");
            }
            put(changed, "CName", r.s("CName"));
        }
        if (r.params.has("Mobile")) {
            if (!mobileOk(r.s("Mobile"))) {
                throw new Fail(10020, "手机号错误");
            }
            put(changed, "Mobile", r.s("Mobile"));
        }
        if (r.params.has("IDCard")) {
            if (!idOk(r.s("IDCard"))) {
                throw new Fail(10016, "身份证错误");
            }
            put(changed, "cardType", "1");
            fromId(changed, r.s("IDCard"));
        }
        if (r.params.has("Email")) {
            if (!r.s("Email").isEmpty() && !emailOk(r.s("Email"))) {
                throw new Fail(10019, "邮箱错误");
            }
            put(changed, "Email", r.s("Email"));
        }
        for (String k : new String[]{"Address", "Comment", "Province", "City"}) {
            if (r.params.has(k)) {
                put(changed, k, r.s(k));
            }
        }
        if (changed.length() == 0) {
            throw new Fail(10014, "参数错误");
        }
        put(changed, "UpdateTime", String.valueOf(now()));
        for (java.util.Iterator<String> it = changed.keys(); it.hasNext(); ) {
            String k = it.next();
            put(c, k, changed.opt(k));
        }
        return ok(changed);
    }

    /**
     * Policy pages photographed by the agent: stored and served back, recorded as a pending upload
     * on the customer (found by Cuid, or by Cmobile among the agent's customers, or made new), and
     * the agent gets a message about it.
     */
    private Object uploadPolicyImg(Req r) {
        JSONObject a = auth(r);
        if (r.files.isEmpty()) {
            throw new Fail(10015, "图片上传失败");
        }
        JSONObject c;
        if (!r.s("Cuid").isEmpty()) {
            c = st().find("customers", "Uid", r.s("Cuid"));
            if (c == null || !a.optString("Aid").equals(c.optString("_Aid"))) {
                throw new Fail(20001, "未知客户");
            }
        } else {
            c = null;
            for (JSONObject x : st().where("customers", "_Aid", a.optString("Aid"))) {
                if (x.optString("Mobile").equals(r.s("Cmobile"))) {
                    c = x;
                }
            }
            if (c == null) {
                if (!mobileOk(r.s("Cmobile"))) {
                    throw new Fail(10020, "手机号错误");
                }
                c = newCustomer(a, r.s("Cmobile"), r.s("Cname"));
            }
        }
        JSONArray urls = new JSONArray();
        for (Object[] f : r.files) {
            urls.put(WebApi.keepFile(r, (String) f[1], (String) f[2], (byte[]) f[3]));
        }
        JSONObject up = st().add("policyUploads", obj("id", st().nextId("policyUploads", "id"), "_Aid", a.optString("Aid"),
                "Cuid", c.optString("Uid"), "images", urls, "isNotice", r.s("isNotice"), "addTime", String.valueOf(now()), "status", "0"));
        put(c, "linkTime", String.valueOf(now()));
        put(c, "_pv", c.optInt("_pv", 1) + 1);
        MessageApi.send(a, "保单照片已提交", "客户" + c.optString("CName", "") + "（" + c.optString("Mobile")
                + "）的" + urls.length() + "张保单照片已收到，录入后将通知您。", "0", "");
        return ok(obj("Cuid", c.optString("Uid"), "uploadId", up.optString("id"), "imagesUrl", urls));
    }
}
