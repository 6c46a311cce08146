/*
 * Stand-in for the app's backend, which cannot be had. A small working replacement on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver): form POSTs under /api/, replies
 * {"code":"200","msg":...,"data":...} in the shapes the screens read. Every reply is computed
 * from the request and the state kept here; the seed data is in the *Api classes.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {
    public static final String OK = "200";
    public static final String FAIL = "400";
    /** The app's CommonUtil.TOKEN_INVALID: no token, or one that no login gave. */
    public static final String TOKEN_INVALID = "1001";

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    public Accounts accounts;
    public AccountApi account;
    public CardApi cards;
    public ProfileWalletApi profile;
    public StoreApi store;
    public HomeApi home;
    public TaskApi task;

    /** One server call: returns the reply, or throws Reply for an error. */
    public interface Route {
        Reply handle(Call call);
    }

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        reset();
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    /** Drops all state and seeds it again. */
    public synchronized void reset() {
        routes.clear();
        pages.clear();
        images.clear();
        accounts = new Accounts(this);
        account = new AccountApi(this);
        new MessageApi(this);
        cards = new CardApi(this);
        profile = new ProfileWalletApi(this);
        store = new StoreApi(this);
        home = new HomeApi(this);
        task = new TaskApi(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The route that serves this path, so that a test can put it back after replacing it. */
    public synchronized Route routeOf(String path) {
        return routes.get(path);
    }

    public void page(String path, String title, String body) {
        pages.put(path, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    /** Keeps an image and returns the URL that serves it. */
    public String image(String name, byte[] bytes) {
        images.put(name, bytes);
        return baseUrl() + "img/" + name;
    }

    /** A small PNG of one colour (0xRRGGBB): the stand-in's placeholder picture. */
    public static byte[] png(int rgb) {
        BufferedImage picture = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 48 * 48; i++) {
            picture.setRGB(i % 48, i / 48, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The last SMS code sent to a phone, as a user would read it off the phone. */
    public String lastCode(String phone) {
        return accounts.lastCode(phone);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        path = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
        byte[] out;
        String type;
        synchronized (this) {
            if (pages.containsKey(path)) {
                out = pages.get(path).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("img/") && images.containsKey(path.substring(4))) {
                out = images.get(path.substring(4));
                type = "image/png";
            } else if (routes.containsKey(path)) {
                Call call = new Call(this, form(ex));
                Reply reply;
                try {
                    reply = routes.get(path).handle(call);
                } catch (Reply error) {
                    reply = error;
                }
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("code", reply.code);
                body.put("msg", reply.msg);
                body.put("data", reply.data);
                out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
                System.out.println("[stub] " + path + " " + call.params + " -> " + reply.code + " " + reply.msg);
            } else {
                out = "not found".getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/plain");
                ex.sendResponseHeaders(404, out.length);
                ex.getResponseBody().write(out);
                ex.close();
                return;
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        parse(query, params);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            parse(buf.toString("UTF-8"), params);
        }
        return params;
    }

    private static void parse(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Runs the server alone, on the port that the property stub.port names (default 8080). */
    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.getInteger("stub.port", 8080));
        System.out.println("Server stand-in on " + server.baseUrl());
    }
}
