// Stand-in for the app's server (api.example), which can't be had here: serves the config, the
// category, issue and advert lists, tokens, login, purchases, search and the files, from the data
// in stubs/server/data, over HTTPS on 127.0.0.1:443.
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;

public class StubServer {

    public static final String HOST = "https://api.example";
    private static final String DATA = "stubs/server/data/";
    private static final ObjectMapper JSON = new ObjectMapper();

    public final ObjectNode config;
    public final ArrayNode categories, issues, adverts, users;
    /** The bodies posted to /gcm/register, each behind its content type. */
    public final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());
    /** Every request path with its query, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, String> mUserOfToken = new HashMap<>();
    private final Map<String, String> mUserOfInstallation = new HashMap<>();
    private final Random mRandom = new Random();
    private HttpsServer mServer;

    public StubServer() throws IOException {
        config = (ObjectNode) read("config.json");
        categories = (ArrayNode) read("categories.json");
        issues = (ArrayNode) read("issues.json");
        adverts = (ArrayNode) read("adverts.json");
        users = (ArrayNode) read("users.json");
    }

    /** Back to the data in the files, with no installation, token or request known. */
    public synchronized void reset() throws IOException {
        config.setAll((ObjectNode) read("config.json"));
        categories.removeAll().addAll((ArrayNode) read("categories.json"));
        issues.removeAll().addAll((ArrayNode) read("issues.json"));
        adverts.removeAll().addAll((ArrayNode) read("adverts.json"));
        users.removeAll().addAll((ArrayNode) read("users.json"));
        mUserOfToken.clear();
        mUserOfInstallation.clear();
        requests.clear();
        registrations.clear();
    }

    private static com.fasterxml.jackson.databind.JsonNode read(String name) throws IOException {
        return JSON.readTree(new File(DATA + name));
    }

    public static void main(String[] args) throws Exception {
        new StubServer().start();
        System.out.println("Stub server on " + HOST + " (127.0.0.1:443)");
    }

    public StubServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server/keystore.p12")) {
            keyStore.load(in, "stubserver".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "stubserver".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/", this::handle);
        mServer.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
        ((java.util.concurrent.ExecutorService) mServer.getExecutor()).shutdownNow();
    }

    /** Marks an item as changed now, so the next sync gets it. */
    public static void touch(ArrayNode list, int id) {
        long latest = latest(list);
        for (com.fasterxml.jackson.databind.JsonNode item : list) {
            if (item.get("id").asInt() == id) {
                ((ObjectNode) item).put("updated_at", latest + 1);
            }
        }
    }

    /** Removes an item, so it is no longer valid. */
    public static void remove(ArrayNode list, int id) {
        for (Iterator<com.fasterxml.jackson.databind.JsonNode> it = list.iterator(); it.hasNext(); ) {
            if (it.next().get("id").asInt() == id) {
                it.remove();
            }
        }
    }

    private static long latest(ArrayNode list) {
        long latest = 0;
        for (com.fasterxml.jackson.databind.JsonNode item : list) {
            latest = Math.max(latest, item.get("updated_at").asLong());
        }
        return latest;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        Map<String, String> params = params(query);
        String[] p = path.substring(1).split("/");
        try {
            if (p[0].equals("config") && p.length == 3) {
                if (!p[1].equals("tablamagazin")) {
                    send(exchange, 404, "text/plain", "unknown token");
                } else if (config.get("version").asText().equals(params.get("current"))) {
                    send(exchange, 304, null, (byte[]) null);
                } else {
                    send(exchange, 200, "application/json", config.toString());
                }
            } else if (p[0].equals("gcm") && exchange.getRequestMethod().equals("POST")) {
                registrations.add(exchange.getRequestHeaders().getFirst("Content-Type") + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(exchange, 200, "text/plain", "0");
            } else if (p[0].equals("appversion")) {
                send(exchange, 200, "application/json", "{}");
            } else if (p[0].equals("api")) {
                api(exchange, p, params);
            } else if (p[0].equals("files")) {
                files(exchange, p, params);
            } else if (p[0].equals("signup") || p[0].equals("buy") || p[0].equals("more")) {
                send(exchange, 200, "text/html", "<html><body>" + p[0] + "</body></html>");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void api(HttpExchange exchange, String[] p, Map<String, String> params) throws Exception {
        long since = params.containsKey("since") ? Long.parseLong(params.get("since")) : 0;
        switch (p[1]) {
            case "categories":
                send(exchange, 200, "application/json", list(categories, "categories", "category_ids", since).toString());
                break;
            case "issues":
                send(exchange, 200, "application/json", list(issues, "issues", "issue_ids", since).toString());
                break;
            case "adverts":
                send(exchange, 200, "application/json", list(adverts, "adverts", "advert_ids", since).toString());
                break;
            case "register": {
                String user = mUserOfInstallation.get(p[2]);
                int digit = mRandom.nextInt(5) * 2 + (user == null ? 1 : 0);
                String token = digit + Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
                mUserOfToken.put(token, p[2]);
                send(exchange, 200, "text/plain", token);
                break;
            }
            case "login": {
                String installation = mUserOfToken.get(p[4]);
                ObjectNode user = user(p[2]);
                boolean ok = installation != null && user != null
                        && md5(user.get("password").asText()).equals(p[3]);
                if (ok) {
                    mUserOfInstallation.put(installation, p[2]);
                }
                send(exchange, 200, "text/plain", ok ? "0" : "1");
                break;
            }
            case "logout":
                mUserOfInstallation.remove(mUserOfToken.get(p[2]));
                send(exchange, 200, "text/plain", "0");
                break;
            case "purchased": {
                ObjectNode user = userOfToken(p[2]);
                send(exchange, 200, "application/json",
                        user == null ? "[]" : user.get("purchases").toString());
                break;
            }
            case "search":
                send(exchange, 200, "application/json", search(params.get("q")).toString());
                break;
            default:
                send(exchange, 404, "text/plain", "not found");
        }
    }

    private void files(HttpExchange exchange, String[] p, Map<String, String> params) throws Exception {
        if (p[1].equals("adverts")) {
            ObjectNode advert = find(adverts, Integer.parseInt(p[2].replace(".zip", "")));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("index.html"));
                zip.write(advert.get("html").asText().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            send(exchange, 200, "application/zip", bytes.toByteArray());
            return;
        }
        ObjectNode issue = find(issues, Integer.parseInt(p[1]));
        if (issue == null) {
            send(exchange, 404, "text/plain", "not found");
        } else if (p[2].equals("thumb.png")) {
            send(exchange, 200, "image/png", thumbnail(issue.get("id").asInt()));
        } else if (p[2].equals("preview.pdf")) {
            send(exchange, 200, "application/pdf", pdf(issue, 2));
        } else if (p[2].equals("full.pdf")) {
            ObjectNode user = userOfToken(params.get("token"));
            boolean bought = user != null && contains(user.get("purchases"), issue.get("id").asInt());
            if (!issue.get("preview").asBoolean() || bought) {
                send(exchange, 200, "application/pdf", pdf(issue, Integer.MAX_VALUE));
            } else {
                send(exchange, 403, "text/plain", "not bought");
            }
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /** The items changed since the given time, the ids of all valid items and the list's time. */
    private ObjectNode list(ArrayNode list, String itemsKey, String idsKey, long since) throws IOException {
        ObjectNode answer = JSON.createObjectNode();
        answer.put("timestamp", latest(list));
        ArrayNode items = answer.putArray(itemsKey);
        ArrayNode ids = answer.putArray(idsKey);
        long now = System.currentTimeMillis() / 1000;
        for (com.fasterxml.jackson.databind.JsonNode item : list) {
            if (item.has("end_ts") && (item.get("start_ts").asLong() > now || item.get("end_ts").asLong() < now)) {
                continue;
            }
            ids.add(item.get("id").asInt());
            if (item.get("updated_at").asLong() > since) {
                items.add(forApp((ObjectNode) item));
            }
        }
        return answer;
    }

    /** An item as the app reads it: its own fields, "categories" first, then "id". */
    private ObjectNode forApp(ObjectNode item) throws IOException {
        ObjectNode out = JSON.createObjectNode();
        if (item.has("categories")) {
            out.set("categories", item.get("categories"));
        }
        out.set("id", item.get("id"));
        for (Iterator<String> names = item.fieldNames(); names.hasNext(); ) {
            String name = names.next();
            if (!name.matches("id|categories|updated_at|pages|html|preview")) {
                out.set(name, item.get(name));
            }
        }
        int id = item.get("id").asInt();
        if (item.has("html")) {
            out.set("pages", item.get("pages"));
            out.put("zip", HOST + "/files/adverts/" + id + ".zip");
        } else if (item.has("pages")) {
            out.set("preview_pdf", item.get("preview").asBoolean() ? content(id, "preview.pdf", pdf(item, 2).length) : null);
            out.set("full_pdf", content(id, "full.pdf", pdf(item, Integer.MAX_VALUE).length));
        }
        return out;
    }

    private ObjectNode content(int id, String file, int size) {
        ObjectNode meta = JSON.createObjectNode();
        meta.put("thumbnail", HOST + "/files/" + id + "/thumb.png");
        meta.put("url", HOST + "/files/" + id + "/" + file);
        meta.put("size", size);
        return meta;
    }

    private ArrayNode search(String query) {
        ArrayNode results = JSON.createArrayNode();
        String q = query == null ? "" : query.toLowerCase();
        for (com.fasterxml.jackson.databind.JsonNode issue : issues) {
            ArrayNode pages = JSON.createArrayNode();
            for (int i = 0; i < issue.get("pages").size(); i++) {
                if (!q.isEmpty() && issue.get("pages").get(i).asText().toLowerCase().contains(q)) {
                    pages.add(i);
                }
            }
            if (pages.size() > 0) {
                ObjectNode result = results.addObject();
                result.put("issue_id", issue.get("id").asInt());
                result.set("pages", pages);
            }
        }
        return results;
    }

    /** Each PDF is built once: it depends only on the page texts and how many are kept. */
    private final Map<String, byte[]> mPdfs = new java.util.concurrent.ConcurrentHashMap<>();

    private byte[] pdf(com.fasterxml.jackson.databind.JsonNode issue, int maxPages) throws IOException {
        String key = maxPages + issue.get("pages").toString();
        if (!mPdfs.containsKey(key)) {
            mPdfs.put(key, render(issue, maxPages));
        }
        return mPdfs.get(key);
    }

    /**
     * The issue's PDF: one page a text, the first page linking to the last one and to a web page.
     */
    private static byte[] render(com.fasterxml.jackson.databind.JsonNode issue, int maxPages) throws IOException {
        try (PDDocument document = new PDDocument()) {
            int count = Math.min(maxPages, issue.get("pages").size());
            for (int i = 0; i < count; i++) {
                PDPage page = new PDPage(PDRectangle.A5);
                document.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA, 12);
                    text.newLineAtOffset(40, 500);
                    text.showText(issue.get("pages").get(i).asText());
                    text.endText();
                }
            }
            PDPage first = document.getPage(0);
            PDAnnotationLink internal = new PDAnnotationLink();
            internal.setRectangle(new PDRectangle(40, 40, 150, 60));
            PDPageFitDestination destination = new PDPageFitDestination();
            destination.setPage(document.getPage(count - 1));
            PDActionGoTo goTo = new PDActionGoTo();
            goTo.setDestination(destination);
            internal.setAction(goTo);
            PDAnnotationLink external = new PDAnnotationLink();
            external.setRectangle(new PDRectangle(220, 40, 150, 60));
            PDActionURI uri = new PDActionURI();
            uri.setURI(HOST + "/more");
            external.setAction(uri);
            first.getAnnotations().add(internal);
            first.getAnnotations().add(external);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            document.save(bytes);
            return bytes.toByteArray();
        }
    }

    private static byte[] thumbnail(int id) throws IOException {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(id * 0.17f, 0.6f, 0.8f);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 80; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private ObjectNode userOfToken(String token) {
        String user = token == null ? null : mUserOfInstallation.get(mUserOfToken.get(token));
        return user == null ? null : user(user);
    }

    private ObjectNode user(String name) {
        for (com.fasterxml.jackson.databind.JsonNode user : users) {
            if (user.get("user").asText().equals(name)) {
                return (ObjectNode) user;
            }
        }
        return null;
    }

    private static ObjectNode find(ArrayNode list, int id) {
        for (com.fasterxml.jackson.databind.JsonNode item : list) {
            if (item.get("id").asInt() == id) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    private static boolean contains(com.fasterxml.jackson.databind.JsonNode array, int id) {
        for (com.fasterxml.jackson.databind.JsonNode value : array) {
            if (value.asInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? "; charset=utf-8" : ""));
        }
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
