package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The stand-in's https side: the JVM's https proxy. It accepts CONNECT host:port, answers
 * "200 Connection established", speaks TLS on the tunnel with a self-signed certificate made at start
 * (keytool), and relays the decrypted bytes to the stand-in's HttpServer, so https URLs reach the same
 * routes (by the Host header). The certificate names the code's https hosts; the JVM's HttpsURLConnection
 * trusts that certificate only.
 */
class TlsFront {
    private static final char[] PASS = "standin".toCharArray();
    /** The https hosts the code names are one label below these. */
    private static final String HOSTS = "SAN=dns:*.insurer.example,dns:*.insure-app.example,dns:*.broker-app.example,dns:*.example";

    private static SSLSocketFactory factory;

    /** Makes HttpsURLConnection trust this front (again: another test sandbox may have its own). */
    static void trust() {
        HttpsURLConnection.setDefaultSSLSocketFactory(factory);
    }

    /** Starts the front on a free loopback port, makes HttpsURLConnection trust it, returns the port. */
    static int start(int httpPort) throws Exception {
        File file = File.createTempFile("standin", ".p12");
        file.delete();
        file.deleteOnExit();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stand-in", "-storetype", "PKCS12", "-ext", HOSTS,
                "-keystore", file.getPath(), "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
        String out = new String(Req.readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool: " + out);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASS);
        }
        Certificate cert = keys.getCertificate("standin");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASS);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trusted);
        // All of it is the JDK's (SunJSSE): Robolectric's Conscrypt cannot work on the JDK's sessions. The JDK's
        // TLS reads the EC curves of the first provider once and Conscrypt fails on some, so that is done here without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        context.createSSLEngine();
        if (conscrypt != null) {
            Security.insertProviderAt(conscrypt, 1);
        }
        factory = context.getSocketFactory();
        trust();
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    daemon(() -> tunnel(context, s, httpPort));
                } catch (Exception e) {
                    return;
                }
            }
        }, "stand-in https");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    private static void tunnel(SSLContext context, Socket s, int httpPort) {
        try (Socket raw = s) {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            InputStream in = raw.getInputStream();
            for (int c; !head.toString("ISO-8859-1").endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) {
                head.write(c);
            }
            String[] line = head.toString("ISO-8859-1").split(" ");
            OutputStream out = raw.getOutputStream();
            if (line.length < 2 || !"CONNECT".equals(line[0])) {
                out.write("HTTP/1.1 405 Only CONNECT\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            String host = line[1].replaceAll(":\\d+$", "");
            SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(raw, host, raw.getPort(), true);
            tls.setUseClientMode(false);
            try (Socket http = new Socket(InetAddress.getLoopbackAddress(), httpPort)) {
                daemon(() -> pipe(http, tls));
                pipe(tls, http);
            }
        } catch (Exception ignored) {
        }
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (Exception ignored) {
        } finally {
            try {
                from.close();
                to.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in tunnel");
        t.setDaemon(true);
        t.start();
    }
}
