// Stand-in for the app's remote servers: the content server (home feed, video descriptions, articles, language list, splash messages, images, messaging token), the signup service and the referral tracker. Answers are computed from the request and the data files in stubs/data.
package com.ixnonor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server for all stand-in hosts, routed by path. HTTP on port 80, HTTPS on 443 with the key
 * store stubs/data/stub-server.p12 (password in stubs/data/stub-server.password). The data
 * directory is "stubs/data" relative to the working directory.
 *
 * /feed.php                 the videos of feed.json without "description"; with rurl=&lt;videoId&gt;
 *                           ["&lt;description&gt;"] of that video, [] for an unknown id
 * /articles.php             articles.json
 * /languages.php?package=p  {"languages": packages[p] of languages.json, or its "default"}
 * /splash.php?apppage=p     {"splashes": splash.json[p]}, [] for an unknown page. A message with
 *                           "firstLaunchOnly": true is included only when pass=1; that field is
 *                           not part of the answer.
 * /images/&lt;name&gt;.png        images/&lt;name&gt;.png
 * /otherapps/videoFeeds/makeup_json.php   records a signup (form fields and the "bolton" header)
 * /referral/referral.php    records a referral (devid, src and every other parameter)
 * /token.php                records a token (token and every other parameter)
 * While set down, every request is answered 503 Service Unavailable.
 */
public class ContentServer {

    private static final Pattern IMAGE = Pattern.compile("/images/([A-Za-z0-9_-]+)\\.png");

    private final File data;
    private final List<Map<String, String>> signups = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> referrals = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> tokens = new ArrayList<Map<String, String>>();
    private final List<String> requests = new ArrayList<String>();
    private ExecutorService executor;
    private HttpServer http;
    private HttpsServer https;
    private volatile boolean down;

    private ContentServer(File data) {
        this.data = data;
    }

    public static ContentServer start() {
        ContentServer server = new ContentServer(new File("stubs/data"));
        try {
            server.bind();
        } catch (Exception e) {
            server.stop();
            throw new IllegalStateException("content server could not start", e);
        }
        return server;
    }

    private void bind() throws Exception {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
                } finally {
                    exchange.close();
                }
            }
        };
        executor = Executors.newCachedThreadPool();

        http = HttpServer.create(new InetSocketAddress(80), 0);
        http.createContext("/", handler);
        http.setExecutor(executor);

        char[] password = new String(Files.readAllBytes(new File(data, "stub-server.password").toPath()), StandardCharsets.UTF_8).trim().toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(new File(data, "stub-server.p12"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(executor);

        http.start();
        https.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /** Down, the server answers every request 503, as one under maintenance does. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public List<Map<String, String>> signups() {
        return copy(signups);
    }

    public List<Map<String, String>> referrals() {
        return copy(referrals);
    }

    public List<Map<String, String>> tokens() {
        return copy(tokens);
    }

    public List<String> requests() {
        return copy(requests);
    }

    private static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return Collections.unmodifiableList(new ArrayList<T>(list));
        }
    }

    private void record(List<Map<String, String>> list, String kind, Map<String, String> fields) {
        synchronized (list) {
            list.add(Collections.unmodifiableMap(fields));
        }
        System.out.println("ContentServer recorded " + kind + " " + fields);
    }

    private void answer(HttpExchange exchange) throws Exception {
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        String request = exchange.getRequestMethod() + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        synchronized (requests) {
            requests.add(request);
        }
        Map<String, String> params = parseForm(uri.getRawQuery());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (exchange.getRequestMethod().equals("POST")) {
            params.putAll(parseForm(body));
        }
        System.out.println("ContentServer <- " + exchange.getRequestHeaders().getFirst("Host") + " " + request + (body.isEmpty() ? "" : " body " + body));
        if (down) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_UNAVAILABLE, -1);
            return;
        }

        JsonElement json;
        Matcher image = IMAGE.matcher(path);
        if (path.equals("/feed.php")) {
            JsonArray answer = new JsonArray();
            String rurl = params.get("rurl");
            for (JsonElement item : readJson("feed.json").getAsJsonArray()) {
                JsonObject video = item.getAsJsonObject().deepCopy();
                JsonElement description = video.remove("description");
                if (rurl == null) {
                    answer.add(video);
                } else if (rurl.equals(video.get("videoId").getAsString())) {
                    answer.add(description);
                }
            }
            json = answer;
        } else if (path.equals("/articles.php")) {
            json = readJson("articles.json");
        } else if (path.equals("/languages.php")) {
            JsonObject languages = readJson("languages.json").getAsJsonObject();
            JsonElement list = languages.getAsJsonObject("packages").get(String.valueOf(params.get("package")));
            JsonObject answer = new JsonObject();
            answer.add("languages", list != null ? list : languages.get("default"));
            json = answer;
        } else if (path.equals("/splash.php")) {
            JsonArray splashes = new JsonArray();
            JsonElement page = readJson("splash.json").getAsJsonObject().get(String.valueOf(params.get("apppage")));
            if (page != null) {
                for (JsonElement item : page.getAsJsonArray()) {
                    JsonObject splash = item.getAsJsonObject().deepCopy();
                    JsonElement firstLaunchOnly = splash.remove("firstLaunchOnly");
                    if (firstLaunchOnly != null && firstLaunchOnly.getAsBoolean() && !"1".equals(params.get("pass"))) {
                        continue;
                    }
                    splashes.add(splash);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("splashes", splashes);
            json = answer;
        } else if (image.matches()) {
            File file = new File(new File(data, "images"), image.group(1) + ".png");
            if (!file.isFile()) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                return;
            }
            send(exchange, "image/png", Files.readAllBytes(file.toPath()));
            return;
        } else if (path.equals("/otherapps/videoFeeds/makeup_json.php")) {
            Map<String, String> signup = new LinkedHashMap<String, String>(params);
            signup.put("bolton", exchange.getRequestHeaders().getFirst("bolton"));
            record(signups, "signup", signup);
            json = status();
        } else if (path.equals("/referral/referral.php")) {
            record(referrals, "referral", params);
            json = status();
        } else if (path.equals("/token.php")) {
            record(tokens, "token", params);
            json = status();
        } else {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            return;
        }
        send(exchange, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject status() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        return answer;
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** "a=1&b=x%20y" to {a=1, b=x y}; pieces without "=" get an empty value, empty pieces are skipped. */
    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (form == null) {
            return fields;
        }
        for (String piece : form.split("&")) {
            if (piece.isEmpty()) {
                continue;
            }
            int eq = piece.indexOf('=');
            String name = eq < 0 ? piece : piece.substring(0, eq);
            String value = eq < 0 ? "" : piece.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }
}
