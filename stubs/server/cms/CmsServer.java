/*
 * Stand-in for the CMS that the app talks to, which can't be had here: a small working server on
 * the JDK's HttpServer. It keeps the members in memory and serves the settings, lists, pages and
 * images described by the data file beside it (cms.properties). Form-encoded POSTs (and query
 * strings) in, UTF-8 JSON out, in the shapes that the app's parsers read.
 *
 * On its own: java stubs/server/cms/CmsServer.java [port]   (prints its base URL)
 */
package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CmsServer {
    public static final Path DATA = Paths.get("stubs", "server", "cms", "cms.properties");
    private static final Pattern IMAGE = Pattern.compile("/img/([0-9a-fA-F]{6})(?:-(\\d+)x(\\d+))?\\.png");
    private static final String[] USER_FIELDS = {"memberid", "name", "birth", "approval", "part"};

    /** A list endpoint: the JSON key the app reads, the data table, and for a category level the path of its items. */
    private static final String[][] LISTS = {
            {"/json/getNews.php", "news", "news", null},
            {"/json/getCoupon.php", "coupon", "coupon", null},
            {"/json/getMenuCategory.php", "menu", "menucate", "/json/getMenu.php"},
            {"/json/getMenu.php", "menu", "menu", null},
            {"/json/getFaqCategory.php", "faq", "faqcate", "/json/getFaq.php"},
            {"/json/getFaq.php", "faq", "faq", null},
            {"/json/getGalleryCategory.php", "gallery", "gallerycate", "/json/getGallery.php"},
            {"/json/getGallery.php", "gallery", "gallery", null},
    };

    private final Properties data = new Properties();
    private final HttpServer server;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    /** Members by member id: each a map of the user fields. */
    private final Map<String, Map<String, String>> members = new ConcurrentHashMap<>();
    /** The member id that each registered token belongs to. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The last parameters that each path received, for a look at what the app sent. */
    private final Map<String, Map<String, String>> lastRequests = new ConcurrentHashMap<>();

    private CmsServer(Path dataFile, int port) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public static CmsServer start(Path dataFile, int port) throws IOException {
        return new CmsServer(dataFile, port);
    }

    public static void main(String[] args) throws IOException {
        CmsServer cms = start(DATA, args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(cms.baseUrl());
    }

    public String baseUrl() {
        return base;
    }

    public Map<String, String> lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** The member with that id, as getSetting's user shows it (with its passcode as "approval"). */
    public Map<String, String> member(String id) {
        return members.get(id);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            lastRequests.put(path, params);
            Matcher image = IMAGE.matcher(path);
            if (image.matches()) {
                send(ex, 200, "image/png", png(image));
            } else if (path.startsWith("/page/") && data.containsKey("page." + name(path) + ".title")) {
                String page = "page." + name(path);
                html(ex, data.getProperty(page + ".title"), absolute(data.getProperty(page + ".body", "")));
            } else if (path.equals("/regist.php") && members.containsKey(params.getOrDefault("mno", ""))) {
                Map<String, String> m = members.get(params.get("mno"));
                html(ex, "会員登録", "<p>アプリ会員証番号: " + m.get("memberid") + "</p><p>引き継ぎ暗証番号: "
                        + m.get("approval") + "</p><p><a href=\"app://index\">はじめる</a></p>");
            } else if (path.equals("/json/postToken.php")) {
                json(ex, obj("next", base + "/regist.php?mno=" + register(params.get("token"))));
            } else if (path.equals("/json/postInvite.php")) {
                json(ex, obj("regist", members.containsKey(params.getOrDefault("approval", "")) ? "OK" : "NG"));
            } else if (path.equals("/json/postContinue.php")) {
                json(ex, obj("regist", takeOver(params) ? "OK" : "NG"));
            } else if (path.equals("/json/getSetting.php") && data.getProperty("client").equals(params.get("client"))) {
                json(ex, setting(params.get("token")));
            } else {
                for (String[] list : LISTS) {
                    if (list[0].equals(path)) {
                        json(ex, "{" + str(list[1]) + ":" + list(list[2], list[3], params) + "}");
                        return;
                    }
                }
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** A token that no member has yet becomes a new member with its own id and passcode. */
    private synchronized String register(String token) {
        String id = tokens.get(token);
        if (id == null) {
            id = String.valueOf(100001 + members.size());
            Map<String, String> member = new HashMap<>();
            member.put("memberid", id);
            member.put("name", "");
            member.put("birth", "");
            member.put("approval", String.format("%04d", random.nextInt(10000)));
            member.put("part", data.getProperty("member.part", "f"));
            members.put(id, member);
            tokens.put(token, id);
        }
        return id;
    }

    /** The member with that id and passcode now has the token. */
    private boolean takeOver(Map<String, String> params) {
        Map<String, String> member = members.get(params.getOrDefault("mno", ""));
        if (member == null || !member.get("approval").equals(params.get("approval"))) {
            return false;
        }
        tokens.put(params.get("token"), member.get("memberid"));
        return true;
    }

    private String setting(String token) {
        StringBuilder sb = new StringBuilder("{\"setting\":{");
        String sep = "";
        for (String key : new String[]{"hbcolor", "hfcolor", "iccolor", "sbcolor", "sfcolor", "cbcolor", "cfcolor", "htitle", "himage"}) {
            sb.append(sep).append(str(key)).append(':').append(str(absolute(data.getProperty("setting." + key, ""))));
            sep = ",";
        }
        sb.append("},\"menulist\":").append(list("menulist", null, Map.of()));
        sb.append(",\"imagelist\":").append(list("imagelist", null, Map.of()));
        sb.append(",\"index\":").append(list("index", null, Map.of()));
        Map<String, String> member = token == null || !tokens.containsKey(token) ? Map.of() : members.get(tokens.get(token));
        sb.append(",\"user\":{");
        sep = "";
        for (String key : USER_FIELDS) {
            sb.append(sep).append(str(key)).append(':').append(str(member.getOrDefault(key, key.equals("part") ? "f" : "")));
            sep = ",";
        }
        return sb.append("}}").toString();
    }

    /**
     * The rows of a data table as a JSON array. "cate" limits the rows to one category, select=part
     * to the rows for members' parts; a category row's "next" links to its items.
     */
    private String list(String table, String itemsPath, Map<String, String> params) {
        TreeSet<Integer> rows = new TreeSet<>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith(table + ".")) {
                rows.add(Integer.parseInt(key.split("\\.")[1]));
            }
        }
        List<String> out = new ArrayList<>();
        for (int row : rows) {
            String prefix = table + "." + row + ".";
            if (params.containsKey("cate") && !params.get("cate").equals(data.getProperty(prefix + "cate"))) {
                continue;
            }
            if ("part".equals(params.get("select")) && !"t".equals(data.getProperty(prefix + "part"))) {
                continue;
            }
            StringBuilder sb = new StringBuilder("{");
            for (String key : new TreeSet<>(data.stringPropertyNames())) {
                if (key.startsWith(prefix) && !key.endsWith(".cate") && !key.endsWith(".part")) {
                    sb.append(sb.length() > 1 ? "," : "").append(str(key.substring(prefix.length())))
                            .append(':').append(str(absolute(data.getProperty(key))));
                }
            }
            if (itemsPath != null) {
                sb.append(",\"next\":").append(str(base + itemsPath + "?cate=" + row));
            }
            out.add(sb.append('}').toString());
        }
        return "[" + String.join(",", out) + "]";
    }

    /** Paths in the data ("/img/..", "/page/..") become URLs of this server. */
    private String absolute(String value) {
        return value.startsWith("/") ? base + value : value.replace("href=\"/", "href=\"" + base + "/");
    }

    private static String name(String path) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        return file.endsWith(".html") ? file.substring(0, file.length() - 5) : file;
    }

    private static byte[] png(Matcher m) throws IOException {
        int w = m.group(2) == null ? 120 : Integer.parseInt(m.group(2));
        int h = m.group(3) == null ? 90 : Integer.parseInt(m.group(3));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(m.group(1), 16)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String obj(String key, String value) {
        return "{" + str(key) + ":" + str(value) + "}";
    }

    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
