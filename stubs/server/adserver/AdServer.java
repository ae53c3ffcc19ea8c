/*
 * Stand-in for the ad server, its trackers, the media-config and event endpoints, none of which
 * can be had. Every answer is computed from what the SDK sends and from an inventory file (see
 * stubs/inventory.json). Listens on http 80 and 90 and https 443 and 2443; stubs/hosts maps the
 * SDK's host names to this machine (-Djdk.net.hosts.file), and the certificate made here with
 * keytool is trusted through -Djavax.net.ssl.trustStore. Every request received is logged.
 */
package adserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer implements HttpHandler {
    public static final String DEFAULT_INVENTORY = "stubs/inventory.json";
    private static final String DIR = "target/stub-server";
    private static final String PASS = "changeit";
    private static final String TRACK = "http://track.ads.example";

    /** One request as received. */
    public static class Hit {
        public final String method, host, uri, body;

        Hit(String method, String host, String uri, String body) {
            this.method = method;
            this.host = host;
            this.uri = uri;
            this.body = body;
        }

        public String path() {
            int q = uri.indexOf('?');
            return q < 0 ? uri : uri.substring(0, q);
        }

        @Override
        public String toString() {
            return method + " " + host + uri + (body.isEmpty() ? "" : "  " + body);
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Hit> hits = Collections.synchronizedList(new ArrayList<Hit>());
    private final List<HttpServer> servers = new ArrayList<>();
    private JsonNode inventory;
    private int bidCount;

    /** Starts the server on an inventory file; a server this JVM started before is stopped. */
    public static AdServer start(String inventoryPath) throws Exception {
        Object previous = System.getProperties().get("adserver.running");
        if (previous instanceof HttpServer[]) {
            for (HttpServer s : (HttpServer[]) previous) {
                s.stop(0);
            }
        }
        AdServer server = new AdServer();
        server.setInventory(inventoryPath);
        SSLContext ssl = server.sslContext();
        for (int port : new int[]{80, 90, 443, 2443}) {
            HttpServer s;
            if (port == 443 || port == 2443) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(port), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                s = https;
            } else {
                s = HttpServer.create(new InetSocketAddress(port), 0);
            }
            s.createContext("/", server);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "adserver");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server.servers.add(s);
        }
        System.getProperties().put("adserver.running", server.servers.toArray(new HttpServer[0]));
        return server;
    }

    public void setInventory(String path) throws IOException {
        inventory = mapper.readTree(new File(path));
    }

    public List<Hit> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /** The hits whose path starts with the prefix, e.g. "/track/imp". */
    public List<Hit> hits(String pathPrefix) {
        List<Hit> out = new ArrayList<>();
        for (Hit h : hits()) {
            if (h.path().startsWith(pathPrefix)) {
                out.add(h);
            }
        }
        return out;
    }

    public void clearLog() {
        hits.clear();
    }

    public void printLog() {
        System.out.println("== ad server stand-in received " + hits.size() + " requests ==");
        for (Hit h : hits()) {
            System.out.println("  " + h);
        }
    }

    /** Makes the certificate for the SDK's host names with keytool, once per build folder. */
    private SSLContext sslContext() throws Exception {
        File dir = new File(DIR);
        File keys = new File(dir, "server.jks");
        if (!keys.exists()) {
            dir.mkdirs();
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            run(keytool, "-genkeypair", "-alias", "adserver", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=ads.example", "-ext",
                    "SAN=dns:ads.example,dns:*.ads.example,dns:adserver.example,dns:*.adserver.example,dns:localhost",
                    "-keystore", keys.getPath(), "-storepass", PASS, "-keypass", PASS);
            run(keytool, "-exportcert", "-alias", "adserver", "-keystore", keys.getPath(), "-storepass", PASS,
                    "-file", new File(dir, "server.cer").getPath());
            run(keytool, "-importcert", "-noprompt", "-alias", "adserver", "-file", new File(dir, "server.cer").getPath(),
                    "-keystore", new File(dir, "trust.jks").getPath(), "-storepass", PASS);
        }
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            String path = uri.getPath();
            Map<String, String> query = query(uri.getRawQuery());
            String logged = body;
            if (path.startsWith("/tad/v2")) {
                JsonNode request = mapper.readTree(body);
                JsonNode imp = request.path("imp").path(0);
                logged = "app=" + request.path("app").path("id").asText() + " slot_id=" + imp.path("ext").path("slot_id").asText()
                        + " ad_type=" + imp.path("ext").path("ad_type").asInt() + " ads=" + imp.path("ext").path("ads").asInt();
                hits.add(new Hit(ex.getRequestMethod(), host, uri.toString(), logged));
                send(ex, 200, "application/json", mapper.writeValueAsBytes(answerAds(query.get("sid"), request)));
                return;
            }
            hits.add(new Hit(ex.getRequestMethod(), host, uri.toString(), logged));
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(Integer.parseInt(query.get("w")), Integer.parseInt(query.get("h")), query.get("c")));
            } else if ("media-config/indexv1".equals(query.get("r"))) {
                send(ex, 200, "application/json", mapper.writeValueAsBytes(inventory.path("config")));
            } else if (path.startsWith("/redirect")) {
                ex.getResponseHeaders().add("Location", query.get("to"));
                send(ex, 302, "text/plain", new byte[0]);
            } else if (path.startsWith("/landing")) {
                send(ex, 200, "text/html", ("<html><body><h1>Landing " + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                // trackers, fill, skip, offline cache and event uploads
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Picks up to imp[0].ext.ads of the placement's ads and answers them as bids. */
    private ObjectNode answerAds(String sid, JsonNode request) {
        JsonNode placement = inventory.path("placements").path(sid == null ? "" : sid);
        JsonNode imp = request.path("imp").path(0);
        int wanted = Math.max(1, imp.path("ext").path("ads").asInt(1));
        ObjectNode answer = mapper.createObjectNode();
        answer.put("id", request.path("id").asText());
        ArrayNode bids = mapper.createArrayNode();
        for (JsonNode ad : placement.path("ads")) {
            if (bids.size() < wanted) {
                bids.add(bid(sid, ad, imp));
            }
        }
        if (bids.size() == 0) {
            answer.put("nbr", placement.path("nbr").asInt(placement.isMissingNode() ? 2 : 8));
            answer.put("customdata", placement.path("customdata").asText(placement.isMissingNode() ? "unknown placement " + sid : "no ads"));
            return answer;
        }
        answer.put("bidid", "bid-" + (++bidCount));
        answer.putArray("seatbid").addObject().set("bid", bids);
        answer.putObject("ext").put("offline", placement.path("offline").asInt(0));
        return answer;
    }

    private ObjectNode bid(String sid, JsonNode ad, JsonNode imp) {
        String cid = ad.path("cid").asText();
        int w = ad.path("w").asInt(320);
        int h = ad.path("h").asInt(50);
        String tag = "sid=" + sid + "&cid=" + cid;
        ObjectNode bid = mapper.createObjectNode();
        bid.put("id", ad.path("id").asText(cid));
        bid.put("cid", cid);
        bid.put("iurl", ad.has("iurl") ? ad.path("iurl").asText() : image(cid, "main", w, h, ad.path("color").asText("3366cc")));
        bid.put("w", w);
        bid.put("h", h);
        bid.put("price", ad.path("price").asDouble(0.5));
        boolean html = ad.has("html");
        if (html) {
            bid.put("adm", ad.path("html").asText());
        }
        ObjectNode ext = bid.putObject("ext");
        ext.put("source", 1);
        ext.put("mat_type", html ? 4 : 1);
        ext.put("html_flag", html ? 1 : 0);
        ext.put("img_fill_type", 0);
        ext.put("landing_url", "http://landing.ads.example/landing/" + cid);
        ext.put("webview", 0);
        ext.set("imptrackers", trackers("imp", tag, false));
        ext.set("clicktrackers", trackers("click", tag, true));
        ext.put("fill_url", TRACK + "/track/fill?" + tag);
        ext.put("pb_url", TRACK + "/track/pb?" + tag);
        ext.put("skipurl", TRACK + "/track/skip?" + tag);
        ext.put("starttime", 5);
        if (ad.path("ext").isObject()) {
            ext.setAll((ObjectNode) ad.get("ext"));
        }
        JsonNode assets = imp.path("native").path("assets");
        if (assets.size() > 0) {
            ObjectNode nat = bid.putObject("native");
            nat.put("ver", "1.1");
            nat.putObject("link").put("url", ext.path("landing_url").asText()).set("clicktrackers", ext.path("clicktrackers"));
            nat.set("imptrackers", ext.path("imptrackers"));
            ArrayNode answered = nat.putArray("assets");
            for (JsonNode asked : assets) {
                ObjectNode asset = mapper.createObjectNode();
                asset.put("id", asked.path("id").asInt());
                asset.put("required", asked.path("required").asInt());
                if (asked.has("img")) {
                    int type = asked.path("img").path("type").asInt();
                    String key = type == 1 ? "icon" : type == 3 ? "image" : "graphics";
                    JsonNode img = ad.path(key);
                    if (!img.isObject()) {
                        continue;
                    }
                    int iw = img.path("w").asInt(), ih = img.path("h").asInt();
                    ObjectNode out = asset.putObject("img");
                    out.put("url", image(cid, key, iw, ih, img.path("color").asText()));
                    out.put("w", iw);
                    out.put("h", ih);
                    out.putObject("ext").put("type", type);
                } else if (asked.has("title")) {
                    if (!ad.has("title")) {
                        continue;
                    }
                    asset.putObject("title").put("text", ad.path("title").asText());
                } else if (asked.has("data")) {
                    int type = asked.path("data").path("type").asInt();
                    JsonNode value = ad.path(type == 2 ? "desc" : "desc2");
                    if (value.isMissingNode()) {
                        continue;
                    }
                    ObjectNode data = asset.putObject("data");
                    data.put("value", value.asText());
                    data.putObject("ext").put("type", type);
                }
                answered.add(asset);
            }
        }
        return bid;
    }

    private ArrayNode trackers(String kind, String tag, boolean click) {
        ArrayNode list = mapper.createArrayNode();
        ObjectNode tracker = list.addObject();
        tracker.put("url", TRACK + "/track/" + kind + "?" + tag + "&ts=__TS__" + (click ? "&pos=xy" : ""));
        ArrayNode tags = tracker.putArray("tags");
        tags.addObject().put("key", "ts").put("value", "__TS__");
        if (click) {
            tags.addObject().put("key", "xy").put("value", "x,y");
        }
        return list;
    }

    private static String image(String cid, String key, int w, int h, String color) {
        return "http://img.ads.example/img/" + cid + "-" + key + ".png?w=" + w + "&h=" + h + "&c=" + color;
    }

    /** A solid-colour PNG of the given size. */
    private static byte[] png(int w, int h, String color) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(color, 16)).getRGB();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
