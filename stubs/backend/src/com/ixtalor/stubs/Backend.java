/*
 * Stand-in for the app's backend at api.example: app setup, site XML, new-document ids, the account
 * endpoint, the email gate, push-id registration and static files, all worked out from the files in
 * stubs/backend/data. Runs on 127.0.0.1:443 over HTTPS with the certificate in stubs/backend/backend.jks.
 */
package com.ixtalor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class Backend {

    // Paths are relative to the project folder, the working directory of Maven runs.
    private static final File DIR = new File("stubs/backend");
    private static final char[] STORE_PASS = "changeit".toCharArray();
    private static final String XML = "text/xml; charset=utf-8";
    private static final String JSON = "application/json";
    private static final String TEXT = "text/plain";
    private static final Map<String, String> FILE_TYPES = Map.of("png", "image/png", "pdf", "application/pdf",
            "html", "text/html; charset=utf-8", "mp3", "audio/mpeg", "mp4", "video/mp4");

    private static HttpsServer server;
    private static ExecutorService executor;

    // What the app sent while running, for tests to check.
    private static final Set<String> registeredEmails = ConcurrentHashMap.newKeySet();
    private static final Map<String, List<String>> gateEmails = new ConcurrentHashMap<>();
    private static final Map<String, String> pushIds = new ConcurrentHashMap<>();

    // Run-time changes to the served data: setup elements by name, and a whole site XML.
    private static final Map<String, String> setupOverrides = new ConcurrentHashMap<>();
    private static volatile String siteOverride;

    /** Starts the server; does nothing when it is already running. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(DIR, "backend.jks"))) {
            keyStore.load(in, STORE_PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASS);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", Backend::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /** Stops the server, so the app finds the backend down. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in on https://api.example/ (127.0.0.1:443), data in " + dataDir());
        Thread.currentThread().join();
    }

    public static File dataDir() {
        return new File(DIR, "data");
    }

    public static Set<String> registeredEmails() {
        return registeredEmails;
    }

    /** Emails the email gate accepted, by doc id. */
    public static Map<String, List<String>> gateEmails() {
        return gateEmails;
    }

    /** Push ids by user id. */
    public static Map<String, String> pushIds() {
        return pushIds;
    }

    /** Serves value as the text of the setup element; null serves the file's own value again. */
    public static void setSetupOverride(String element, String value) {
        if (value == null) {
            setupOverrides.remove(element);
        } else {
            setupOverrides.put(element, value);
        }
    }

    /** Serves this XML instead of the ticker's site.xml (also for newdocs and the email gate); null for the file again. */
    public static void setSiteXml(String xml) {
        siteOverride = xml;
    }

    private static void handle(HttpExchange exchange) {
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath();
            File file = new File(dataDir(), path.substring(1));
            File tickerDir = new File(dataDir(), String.valueOf(params.get("ticker")));
            if (path.startsWith("/files/") && file.isFile()) {
                String ext = path.substring(path.lastIndexOf('.') + 1);
                send(exchange, 200, FILE_TYPES.getOrDefault(ext, "application/octet-stream"), Files.readAllBytes(file.toPath()));
            } else if (path.equals("/alogin65/index.php")) {
                send(exchange, 200, JSON, account(params));
            } else if (path.equals("/v7/uareg.php")) {
                pushIds.put(params.get("s"), params.get("devid"));
                send(exchange, 200, JSON, "{\"success\":1}");
            } else if (!tickerDir.isDirectory()) {
                send(exchange, 404, TEXT, "Not found");
            } else if (path.equals("/v7/appsetup.php")) {
                send(exchange, 200, XML, appSetupXml(tickerDir));
            } else if (path.equals("/v7/site.php")) {
                send(exchange, 200, XML, siteXml(tickerDir));
            } else if (path.equals("/v7/newdocs.php")) {
                send(exchange, 200, XML, newDocsXml(tickerDir, params.get("dtime")));
            } else if (path.equals("/v7/cont.sec.add.php")) {
                send(exchange, 200, XML, "<site><comp><contadd>" + emailGate(tickerDir, params) + "</contadd></comp></site>");
            } else {
                send(exchange, 404, TEXT, "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, TEXT, String.valueOf(e));
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    /** Query and form-encoded body parameters together. */
    private static Map<String, String> params(HttpExchange exchange) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String all = (query == null ? "" : query) + "&" + new String(body, StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String appSetupXml(File tickerDir) throws Exception {
        Document doc = parse(read(new File(tickerDir, "appsetup.xml")));
        Element root = doc.getDocumentElement();
        for (Map.Entry<String, String> override : setupOverrides.entrySet()) {
            NodeList found = root.getElementsByTagName(override.getKey());
            if (found.getLength() > 0) {
                found.item(0).setTextContent(override.getValue());
            } else {
                root.appendChild(doc.createElement(override.getKey())).setTextContent(override.getValue());
            }
        }
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    private static String siteXml(File tickerDir) throws Exception {
        return siteOverride != null ? siteOverride : read(new File(tickerDir, "site.xml"));
    }

    /**
     * Ids of the pages whose timestamp (epoch seconds) is later than dtime (GMT), as comma lists per
     * kind: alerts, events, SEC filings and other documents.
     */
    private static String newDocsXml(File tickerDir, String dtime) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long since = format.parse(dtime).getTime() / 1000;

        Map<String, StringBuilder> ids = new LinkedHashMap<>();
        NodeList timestamps = parse(siteXml(tickerDir)).getElementsByTagName("timestamp");
        for (int i = 0; i < timestamps.getLength(); i++) {
            Element page = (Element) timestamps.item(i).getParentNode();
            if (Long.parseLong(timestamps.item(i).getTextContent().trim()) > since) {
                String dtype = text(page, "dtype");
                String kind = page.getParentNode().getNodeName().equals("alerts") ? "alertid"
                        : "3".equals(dtype) ? "eventid" : "7".equals(dtype) ? "secid" : "docid";
                StringBuilder list = ids.computeIfAbsent(kind, k -> new StringBuilder());
                list.append(list.length() > 0 ? "," : "").append(text(page, "docid"));
            }
        }
        StringBuilder xml = new StringBuilder("<newdocs>");
        for (Map.Entry<String, StringBuilder> kind : ids.entrySet()) {
            xml.append('<').append(kind.getKey()).append('>').append(kind.getValue()).append("</").append(kind.getKey()).append('>');
        }
        return xml.append("</newdocs>").toString();
    }

    /** YES, with the email recorded, for a valid email and a secure page of the ticker's site; else NO. */
    private static String emailGate(File tickerDir, Map<String, String> params) throws Exception {
        String email = params.get("Email");
        String docId = params.get("id");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "NO";
        }
        NodeList docIds = parse(siteXml(tickerDir)).getElementsByTagName("docid");
        for (int i = 0; i < docIds.getLength(); i++) {
            Element page = (Element) docIds.item(i).getParentNode();
            if (docIds.item(i).getTextContent().trim().equals(docId) && "YES".equals(text(page, "secure"))) {
                gateEmails.computeIfAbsent(docId, k -> new CopyOnWriteArrayList<>()).add(email);
                return "YES";
            }
        }
        return "NO";
    }

    /** tag login, devicereg or usercheck, against data/users.txt ("email|password|name|uid|grpsec|created"). */
    private static String account(Map<String, String> params) throws Exception {
        String tag = params.get("tag");
        String email = params.get("email");
        for (String line : Files.readAllLines(new File(dataDir(), "users.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] user = line.split("\\|");
            if ("login".equals(tag) && user[0].equals(email) && user[1].equals(params.get("password"))) {
                return "{\"success\":1,\"uid\":\"" + user[3] + "\",\"grpsec\":\"" + user[4] + "\",\"user\":{\"name\":\""
                        + user[2] + "\",\"email\":\"" + user[0] + "\",\"created\":\"" + user[5] + "\"}}";
            } else if ("devicereg".equals(tag) && user[0].equals(email)) {
                return "{\"success\":0}";
            } else if ("usercheck".equals(tag) && user[3].equals(params.get("uid"))) {
                return "{\"success\":1,\"uid\":\"" + user[3] + "\",\"grpsec\":\"" + user[4] + "\"}";
            }
        }
        if ("devicereg".equals(tag) && email != null && registeredEmails.add(email)) {
            return "{\"success\":1}";
        }
        return "{\"success\":0}";
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** Text of the page's child element with this name, or null. */
    private static String text(Element page, String name) {
        NodeList found = page.getElementsByTagName(name);
        return found.getLength() > 0 ? found.item(0).getTextContent().trim() : null;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws Exception {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
