package standin;

import com.bxdd.broker.EncryptionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start, login and sync calls: SMS gateway (the code is printed to the log), picture captcha,
 * SMS login, session check, user info, version check, asset bundles, hijack config, sign-on,
 * promotion entry URL, statistics uploads.
 */
class InfraApi extends Api {
    static final SecureRandom RND = new SecureRandom();
    static final String[] BUNDLES = {"companies", "companyIcons", "policyDetail", "policyAnalysis", "policyCardIcons"};
    static final String[] BUNDLE_DIRS = {"companies", "companyIcons", "policyDetail", "policyAnalyze", "label"};

    @Override
    void register() {
        on("util/sms", this::sms);
        on("util/image", this::captchaImage);
        on("user/verifyCode", this::verifyCode);
        on("user/loginByMsg", this::loginByMsg);
        on("user/checkLogin", r -> ok(userInfo(auth(r))));
        on("user/info", r -> ok(userInfo(auth(r))));
        on("user/checkVersion", r -> {
            JSONObject a = auth(r);
            return ok(obj("H_version", ver(a, "H"), "B_open_version", ver(a, "open"), "B_todo_version", ver(a, "todo")));
        });
        on("startup/check", this::startupCheck);
        on("startup/*", this::bundle);
        on("Util/checkQuery", r -> Reply.text("text/plain; charset=utf-8",
                EncryptionHelper.encodeString(st().root.optJSONObject("hijack").toString())));
        on("user/signOn", r -> {
            JSONObject a = auth(r);
            if (r.s("back").isEmpty()) {
                throw new Fail(50001, "非法参数");
            }
            return put(ok(), "url", signed(r, a, "sso", "back", r.s("back")));
        });
        on("Util/openUrl", r -> {
            JSONObject a = auth(r);
            JSONObject p = TodoApi.promotion(a, r.s("id"));
            return put(ok(), "url", signed(r, a, "open", "id", p.optString("id")));
        });
        on("Util/checkUpdate", r -> {
            // Newest release from the seed; data only when it is newer than the version sent.
            JSONObject rel = st().root.optJSONObject("appRelease");
            if (rel == null || cmpVersion(rel.optString("version"), r.s("appVersion")) <= 0) {
                return ok();
            }
            String url = rel.optString("url");
            return ok(obj("version", rel.optString("version"), "url", url.startsWith("files/") ? r.base() + url : url, "content", rel.optString("content")));
        });
        on("broker/index.php", r -> stats(r, "clicks"));
        on("device/broker/upload.php", r -> stats(r, "devices"));
    }

    // ---- SMS gateway and captcha ----

    static JSONObject smsState(String phone) {
        JSONObject all = st().root.optJSONObject("_sms");
        if (all == null) {
            put(st().root, "_sms", all = new JSONObject());
        }
        JSONObject s = all.optJSONObject(phone);
        if (s == null) {
            put(all, phone, s = obj("hourStart", 0, "hourCount", 0, "day", "", "dayCount", 0, "last", 0));
        }
        return s;
    }

    /**
     * Sends a login code: 60 s between sends (system property standin.smsInterval, in seconds), a
     * picture captcha after 3 sends in an hour, 10 a day; counted since the last login of the phone.
     */
    private Object sms(Req r) {
        String phone = r.s("phone");
        if (phone.isEmpty()) {
            throw new Fail(10001, "手机号为空");
        }
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(10006, "发送失败");
        }
        String action = r.s("action");
        if (!action.equals("loginMsg") && !action.equals("registerMsg") && st().find("agents", "Mobile", phone) == null) {
            throw new Fail(10013, "用户不存在");
        }
        JSONObject s = smsState(phone);
        long t = now();
        String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(t * 1000));
        if (!day.equals(s.optString("day"))) {
            put(s, "day", day);
            put(s, "dayCount", 0);
        }
        if (s.optInt("dayCount") >= 10) {
            throw new Fail(10205, "该操作短信发送次数超限（今天）");
        }
        if (t - s.optLong("last") < Integer.getInteger("standin.smsInterval", 60)) {
            throw new Fail(10005, "频繁发送");
        }
        if (t - s.optLong("hourStart") >= 3600) {
            put(s, "hourStart", t);
            put(s, "hourCount", 0);
        }
        if (s.optInt("hourCount") >= 3) {
            throw new Fail(10105, "需要图片验证码");
        }
        String code = String.format("%06d", RND.nextInt(1000000));
        put(s, "code", code);
        put(s, "codeAt", t);
        put(s, "action", action);
        put(s, "last", t);
        put(s, "hourCount", s.optInt("hourCount") + 1);
        put(s, "dayCount", s.optInt("dayCount") + 1);
        StandInServer.smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok();
    }

    /** A new 4-digit picture captcha for the phone given as username. */
    private Object captchaImage(Req r) {
        String phone = r.s("username");
        String code = String.format("%04d", RND.nextInt(10000));
        put(smsState(phone), "captcha", code);
        StandInServer.captchas.put(phone, code);
        System.out.println("Captcha for " + phone + ": " + code);
        return Images.reply(Images.png(160, 60, 0xE8EEF7, code, true));
    }

    /** Checks the captcha; a right one lifts the hourly SMS limit. */
    private Object verifyCode(Req r) {
        String phone = r.s("phone");
        if (!r.s("action").equals("loginMsg") && !r.s("action").equals("registerMsg")) {
            throw new Fail(10102, "操作码错误");
        }
        JSONObject s = smsState(phone);
        String want = s.optString("captcha", "");
        s.remove("captcha");
        StandInServer.captchas.remove(phone);
        if (want.isEmpty() || !want.equals(r.s("verifyCode"))) {
            throw new Fail(10101, "验证码错误");
        }
        put(s, "hourStart", now());
        put(s, "hourCount", 0);
        return ok();
    }

    // ---- login and user ----

    /** Logs in with the last SMS code sent to the phone (valid 10 minutes, once); a new phone becomes a new agent. */
    private Object loginByMsg(Req r) {
        String phone = r.s("Mobile");
        if (phone.isEmpty()) {
            throw new Fail(10001, "手机号为空");
        }
        JSONObject s = smsState(phone);
        String code = s.optString("code", "");
        if (code.isEmpty() || !code.equals(r.s("verifyCode")) || now() - s.optLong("codeAt") > 600) {
            throw new Fail(10100, "短信验证码错误");
        }
        s.remove("code");
        StandInServer.smsCodes.remove(phone);
        JSONObject a = st().find("agents", "Mobile", phone);
        if (a == null) {
            a = newAgent(phone, r.s("recommend"));
        }
        put(a, "sKey", hex(RND.nextLong()) + hex(RND.nextLong()));
        JSONObject reply = ok(userInfo(a));
        put(a, "IsFirstLogin", 0);
        return reply;
    }

    static JSONObject newAgent(String phone, String recommend) {
        String t = String.valueOf(now());
        JSONObject a = obj("Uid", st().nextId("agents", "Uid"), "Aid", st().nextId("agents", "Aid"), "Mobile", phone,
                "IsFirstLogin", 1, "CName", "", "Sexy", "", "Age", "", "BirthDate", "", "IDCard", "", "HeadImg", "",
                "company", "", "companyAddress", "", "position", "", "describe", "", "Email", "", "qq", "", "wx", "",
                "showTel", "1", "vip", "0", "cardNum", "", "authentication", "0", "level", "1", "score", "0",
                "revise", "0", "Fid", "", "Fids", "", "fCName", "", "pKey", "", "addTime", t, "updateTime", t,
                "CertificateImgUrls", new JSONArray());
        JSONObject rec = recommend.isEmpty() ? null : st().find("agents", "Mobile", recommend);
        if (rec != null) {
            put(a, "Fid", rec.optString("Uid"));
            put(a, "fCName", rec.optString("CName"));
            put(a, "Fids", MineApi.chain(a));
        }
        st().add("agents", a);
        // A new agent starts with the seed's sample customers (IsExample 1) and their policies.
        for (JSONObject c : st().where("customers", "_sample", "1")) {
            JSONObject copy = copy(c);
            copy.remove("_sample");
            String old = copy.optString("Uid");
            put(copy, "Uid", st().nextId("customers", "Uid"));
            put(copy, "id", copy.optString("Uid"));
            put(copy, "_Aid", a.optString("Aid"));
            st().add("customers", copy);
            for (JSONObject p : st().where("policies", "Uid", old)) {
                if (p.optString("_sample").equals("1")) {
                    JSONObject pc = copy(p);
                    pc.remove("_sample");
                    put(pc, "Uid", copy.optString("Uid"));
                    put(pc, "id", st().nextId("policies", "id"));
                    st().add("policies", pc);
                }
            }
        }
        return a;
    }

    static JSONObject userInfo(JSONObject a) {
        JSONObject d = pub(a);
        if (d.optJSONArray("CertificateImgUrls") == null) {
            put(d, "CertificateImgUrls", new JSONArray());
        }
        return d;
    }

    /** Compares dotted version numbers: more than 0 when a is newer than b. */
    static int cmpVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0)
                    - (i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static String hex(long v) {
        return String.format("%016x", v);
    }

    // ---- signed pages ----

    static String sign(JSONObject agent, String payload) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest((agent.optString("sKey") + "|" + payload).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** URL of a page this server serves for the agent: page/<kind>?<args>&Uid=..&t=..&sign=.. */
    static String signed(Req r, JSONObject agent, String kind, String... args) {
        StringBuilder q = new StringBuilder();
        try {
            for (int i = 0; i + 1 < args.length; i += 2) {
                q.append(args[i]).append('=').append(java.net.URLEncoder.encode(args[i + 1], "UTF-8")).append('&');
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        q.append("Uid=").append(agent.optString("Uid")).append("&t=").append(now());
        return r.base() + "page/" + kind + "?" + q + "&sign=" + sign(agent, kind + "?" + q);
    }

    // ---- asset bundles ----

    static File assets() {
        return new File(System.getProperty("standin.assets", "src/main/assets"));
    }

    /** Server version of each bundle: the app's assets/config/version.json if present, else the seed's. */
    static int bundleVersion(String name) {
        try {
            File f = new File(assets(), "config/version.json");
            if (f.isFile()) {
                return new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")).optInt(name, 0);
            }
        } catch (Exception ignored) {
        }
        JSONObject b = st().root.optJSONObject("bundles");
        return b == null ? 0 : b.optInt(name, 0);
    }

    /** Offers every bundle newer than the version the app sent, when the server has its files. */
    private Object startupCheck(Req r) {
        JSONObject items = r.obj("items");
        JSONObject reply = ok();
        for (int i = 0; i < BUNDLES.length; i++) {
            int have;
            try {
                have = Integer.parseInt(items.optString(BUNDLES[i], "0").trim());
            } catch (NumberFormatException e) {
                have = 0;
            }
            int v = bundleVersion(BUNDLES[i]);
            File dir = new File(assets(), BUNDLE_DIRS[i]);
            String[] files = dir.list();
            if (v > have && files != null && files.length > 0) {
                put(reply, BUNDLES[i], obj("version", String.valueOf(v), "url", r.base() + "startup/bundle/" + BUNDLES[i] + ".zip"));
            }
        }
        return reply;
    }

    /** startup/bundle/<name>.zip: the bundle's folder zipped, entries relative to the folder. */
    private Object bundle(Req r) throws Exception {
        String name = r.path.replaceAll(".*/", "").replace(".zip", "");
        for (int i = 0; i < BUNDLES.length; i++) {
            if (BUNDLES[i].equals(name)) {
                File dir = new File(assets(), BUNDLE_DIRS[i]);
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try (ZipOutputStream zo = new ZipOutputStream(bo)) {
                    zip(zo, dir, "");
                }
                return new Reply("application/zip", bo.toByteArray());
            }
        }
        Reply nf = Reply.text("text/plain", "no such bundle");
        nf.status = 404;
        return nf;
    }

    private static void zip(ZipOutputStream zo, File dir, String prefix) throws Exception {
        File[] fs = dir.listFiles();
        if (fs == null) {
            return;
        }
        for (File f : fs) {
            if (f.isDirectory()) {
                zip(zo, f, prefix + f.getName() + "/");
            } else {
                zo.putNextEntry(new ZipEntry(prefix + f.getName()));
                zo.write(Files.readAllBytes(f.toPath()));
                zo.closeEntry();
            }
        }
    }

    /** Statistics uploads: kept in the state, answered with code 200. */
    private Object stats(Req r, String list) {
        st().add(list, put(copy(r.params), "_at", now()));
        return obj("code", "200", "msg", "ok");
    }
}
