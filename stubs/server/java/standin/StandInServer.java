package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the app's servers (every host the code names). One HttpServer on 127.0.0.1 is made
 * the JVM's plain-http proxy, so a request arrives with its absolute URL; it is answered by host and
 * path from the in-memory state loaded from seed.json. Requests are handled one at a time.
 * In a test: StandInServer.start() once (returns the port, sets http.proxyHost/http.proxyPort, and
 * https.proxyHost/https.proxyPort to its https front, TlsFront, whose certificate the JVM then trusts);
 * SMS codes are printed ("SMS code for <phone>: <code>") and readable with lastSmsCode(phone).
 * Alone: java standin.StandInServer [seed.json] (-Dstandin.port=N for a fixed port), then run the
 * app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N.
 */
public class StandInServer {

    /** One call of the app's API: computes a reply from the request and the state. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static HttpServer server;
    private static int port, httpsPort;
    static Store store;
    static final Map<String, Handler> routes = new HashMap<>();
    static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    static final Map<String, String> captchas = new ConcurrentHashMap<>();

    /** Starts the server once (later calls return the same port) and points the JVM's http proxy at it. */
    public static synchronized int start() throws Exception {
        if (server == null) {
            store = Store.load();
            new InfraApi().register();
            new MessageApi().register();
            new ConsumerApi().register();
            new PolicyApi().register();
            new MineApi().register();
            new TodoApi().register();
            new PlanBookApi().register();
            new CompareApi().register();
            new WebApi().register();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("standin.port", 0)), 50);
            server.createContext("/", StandInServer::serve);
            server.start();
            port = server.getAddress().getPort();
            httpsPort = TlsFront.start(port);
            log("stand-in server on 127.0.0.1:" + port + ", https " + httpsPort + " (" + routes.size() + " calls)");
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(httpsPort));
        TlsFront.trust();
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            routes.clear();
        }
    }

    /** The last SMS code "sent" to this phone, or null. */
    public static String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Forgets this phone's codes and send counts, as a new day does (a test run logs one agent in many times). */
    public static synchronized void forgetSms(String phone) {
        smsCodes.remove(phone);
        JSONObject all = store.root.optJSONObject("_sms");
        if (all != null) {
            all.remove(phone);
        }
    }

    /** The text of the last picture captcha made for this phone, or null. */
    public static String lastCaptcha(String phone) {
        return captchas.get(phone);
    }

    /** Adds a message for the agent with this Uid, as the push server would before a push; returns its msg_id. */
    public static synchronized String sendMessage(String uid, String title, String content, String op) {
        JSONObject a = store.find("agents", "Uid", uid);
        return a == null ? null : MessageApi.send(a, title, content, op, "").optString("msg_id");
    }

    /** Publishes a newer release of the app, its file served under files/, as the release server would. */
    public static synchronized void release(String version, String content, byte[] apk) {
        String id = "release" + version.replace('.', '_');
        WebApi.FILES.put(id, new Object[]{"application/vnd.android.package-archive", apk});
        Api.put(store.root, "appRelease", Api.obj("version", version, "url", "files/" + id + ".apk", "content", content));
    }

    public static int port() {
        return port;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (args.length > 0) {
            System.setProperty("standin.seed", args[0]);
        }
        start();
        log("state from seed loaded; press Ctrl-C to stop");
    }

    static void log(String s) {
        System.out.println("[stand-in] " + s);
    }

    static void on(String path, Handler h) {
        routes.put(key(path), h);
    }

    /** Route key: lower-case path without slashes at the ends; ?c=X&a=Y scripts become X/Y. */
    static String key(String path) {
        String p = path.replaceAll("/+", "/").replaceAll("^/|/$", "").toLowerCase();
        return p;
    }

    private static void serve(HttpExchange ex) {
        Reply reply;
        Req r = null;
        try {
            r = new Req(ex);
            Handler h = routes.get(r.key);
            if (h == null && r.key.contains("/")) {
                h = routes.get(r.key.substring(0, r.key.indexOf('/')) + "/*");
            }
            if (h == null) {
                log("no call " + r.method + " " + r.url);
                reply = Reply.json(Api.fail(404, "no such call"));
                reply.status = 404;
            } else {
                Object o;
                synchronized (StandInServer.class) {
                    try {
                        o = h.handle(r);
                    } catch (Api.Fail f) {
                        o = Api.fail(f.code, f.getMessage());
                    }
                }
                reply = o instanceof Reply ? (Reply) o : Reply.json((JSONObject) o);
            }
            log(r.method + " " + r.url + " " + r.params + " -> " + reply.status + " " + reply.summary());
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Reply.json(Api.fail(500, String.valueOf(t)));
            reply.status = 500;
        }
        try {
            JSONObject hijack = store == null ? null : store.root.optJSONObject("hijack");
            if (hijack != null) {
                ex.getResponseHeaders().set(hijack.optString("checkKey"), hijack.optString("checkValue"));
            }
            ex.getResponseHeaders().putAll(reply.headers);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            byte[] body = "HEAD".equals(ex.getRequestMethod()) ? new byte[0] : reply.body;
            ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }
}
