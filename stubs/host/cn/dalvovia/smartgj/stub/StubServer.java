/*
 * Stand-in for the app's server (the REST paths of http/NetWorks.java and InterfaceBean.open, and
 * the STOMP status topics of DetailActivity), which cannot be reached from here. It runs on
 * 127.0.0.1: HTTP on the JDK's HttpServer, STOMP on StompHub, each on a free port, with its data in
 * memory, loaded from seed.json beside this file. StubData holds the data and answers the paths.
 */
package cn.dalvovia.smartgj.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {

    /** Base URL of the HTTP side, e.g. http://127.0.0.1:40123 (read by Logger.e). */
    public static final String HTTP_PROPERTY = "smartgj.server";
    /** Base URL of the websocket side, e.g. ws://127.0.0.1:40124 (read by Logger.e and DetailActivity). */
    public static final String WS_PROPERTY = "smartgj.server.ws";

    private static HttpServer http;
    private static StompHub hub;
    private static StubData data;
    private static final Map<String, Long> SLOW = new ConcurrentHashMap<>();

    /**
     * Starts both servers once and points the app at them; later calls only point the app at them again (each
     * Robolectric sandbox has its own copy of this class and its servers, while the properties are JVM-wide).
     */
    public static synchronized void start() {
        if (http == null) serve();
        System.setProperty(HTTP_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());
        System.setProperty(WS_PROPERTY, "ws://127.0.0.1:" + hub.getPort());
    }

    private static void serve() {
        try {
            data = StubData.load(seed());
            hub = new StompHub();
            hub.start();
            if (!hub.started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("STOMP server did not start");
            data.hub = hub;
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", new StubServer());
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reloads the seed: every write and every session since the start is forgotten. */
    public static synchronized void reset() {
        start();
        SLOW.clear();
        synchronized (data) {
            StubData fresh = StubData.load(seed());
            fresh.hub = hub;
            data = fresh;
        }
    }

    /** Publishes another latest Android version (e.g. "v2") on version/latest, until the next reset. */
    public static synchronized void setLatestVersion(String version) {
        start();
        synchronized (data) {
            data.versions.get(0).version = version;
        }
    }

    /** Answers a path (e.g. "district/find/all") only after the given milliseconds, as a slow network does, until the next reset. */
    public static void slow(String path, long millis) {
        SLOW.put(path, millis);
    }

    /** The data now served (read by the map search stand-ins). */
    static synchronized StubData data() {
        return data;
    }

    private static String seed() {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        StubData.Reply reply;
        try {
            StubData.Req r = new StubData.Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (SLOW.containsKey(r.path)) {
                Thread.sleep(SLOW.get(r.path));
            }
            form(ex.getRequestURI().getRawQuery(), r.q);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), r.q);
            } else if (type != null && type.startsWith("multipart/")) {
                multipart(body, type, r);
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            Matcher m = cookie == null ? null : Pattern.compile("SESSION=([^;\\s]+)").matcher(cookie);
            r.session = m != null && m.find() ? m.group(1) : null;
            StubData d;
            synchronized (StubServer.class) {
                d = data;
            }
            synchronized (d) {
                reply = d.answer(r);
            }
        } catch (StubData.Fail f) {
            reply = new StubData.Reply(f.code, new Gson().toJson(StubData.m("errorMessage", f.getMessage())));
        } catch (RuntimeException | InterruptedException e) {
            reply = new StubData.Reply(500, new Gson().toJson(StubData.m("errorMessage", String.valueOf(e))));
        }
        if (reply.cookie != null) ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
        ex.getResponseHeaders().add("Content-Type", reply.type);
        if (reply.code == 204) {
            ex.sendResponseHeaders(204, -1);
        } else {
            ex.sendResponseHeaders(reply.code, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Text parts go to r.q, file parts to r.files (field name, file name, bytes). */
    private static void multipart(byte[] body, String type, StubData.Req r) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(head, "name");
            String file = attribute(head, "filename");
            if (file != null) r.files.add(new StubData.Part(name, file, bytes));
            else if (name != null) r.q.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
