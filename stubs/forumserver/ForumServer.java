/*
 * Stand-in for the forum's servers (the *.example hosts and the other hosts the app names), which
 * can't be had here. It listens on 127.0.0.1 at the URLs' ports, 80 (HTTP) and 443 (HTTPS, with
 * the certificate that build/build.xml makes in target/), and stubs/hosts, given to the JVM as
 * -Djdk.net.hosts.file, points every host at it. Its data lives in memory, seeded from
 * stubs/forum-data.json; the endpoints are in ForumRoutes, one handler per host and path.
 * A request that no route knows is logged with its host, method and path and answered 404.
 *
 * From a test: ForumServer.start() (idempotent). From a shell: java ... forumserver.ForumServer
 */
package forumserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ForumServer {

    /** One endpoint: computes the reply to a call from the call and the data. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    public static final String DATA_FILE = "stubs/forum-data.json";
    public static final String PLACEHOLDER_IMAGE = "stubs/placeholder.png";
    public static final String KEY_STORE = "target/forum-server.p12";
    public static final String STORE_PASSWORD = "forumstub";

    private static ForumServer instance;

    /** The data, changed by the handlers; guarded by its own lock. */
    public final JsonObject data;
    /** host ("*" for any) + " " + path prefix -> handler, in the order they were added. */
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** path prefix -> directory whose files are served under it, on any host. */
    private final Map<String, File> dirs = new LinkedHashMap<>();
    /** Every request received, "METHOD host path", so tests can see what reached the server. */
    public final List<String> log = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    private ForumServer(JsonObject data) {
        this.data = data;
    }

    /** Starts the server once in this class loader and returns it; later calls return the same one. */
    public static synchronized ForumServer start() {
        if (instance == null) {
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
                ForumServer server = new ForumServer(new JsonParser().parse(in).getAsJsonObject());
                ForumRoutes.register(server);
                server.listen(80, 443);
                instance = server;
            } catch (Exception e) {
                throw new IllegalStateException("forum server stand-in did not start", e);
            }
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.https.stop(0);
            instance = null;
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("forum server stand-in on 127.0.0.1:80 and :443");
    }

    /** Adds an endpoint. hosts: one or more host names separated by spaces, or "*". */
    public void on(String hosts, String path, Handler handler) {
        for (String host : hosts.split(" ")) {
            routes.put(host + " " + path, handler);
        }
    }

    /** The endpoint added for this host and path, or null. */
    public Handler handler(String host, String path) {
        return routes.get(host + " " + path);
    }

    /** Serves the files of a directory under a path prefix, on any host (e.g. the plug-in packages). */
    public void serveDirectory(String pathPrefix, File dir) {
        dirs.put(pathPrefix, dir);
    }

    private void listen(int httpPort, int httpsPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::exchange);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        Call call = null;
        try {
            call = new Call(ex);
            synchronized (log) {
                log.add(call.method + " " + call.host + " " + call.path);
            }
            Handler handler = find(call);
            if (handler != null) {
                synchronized (data) {
                    reply = handler.handle(call);
                }
            } else {
                reply = file(call);
                if (reply == null) {
                    System.err.println("forum server stand-in: no endpoint for " + call.method + " " + call.host + " " + call.path);
                    reply = Reply.json(404, Json.error(404, "unknown request " + call.path));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Json.error(500, String.valueOf(e)));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = call != null && "HEAD".equals(call.method);
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
    }

    /** The route of this host (or "*") whose path is the longest prefix of the call's path. */
    private Handler find(Call call) {
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            int space = route.getKey().indexOf(' ');
            String host = route.getKey().substring(0, space);
            String path = route.getKey().substring(space + 1);
            if ((host.equals("*") || host.equalsIgnoreCase(call.host))
                    && (call.path.equals(path) || call.path.startsWith(path.endsWith("/") ? path : path + "/"))
                    && path.length() > bestLength) {
                best = route.getValue();
                bestLength = path.length();
            }
        }
        return best;
    }

    /** A file of a served directory, or the placeholder image for any image path. */
    private Reply file(Call call) throws IOException {
        for (Map.Entry<String, File> dir : dirs.entrySet()) {
            if (call.path.startsWith(dir.getKey())) {
                File f = new File(dir.getValue(), call.path.substring(dir.getKey().length()));
                if (f.isFile() && f.getCanonicalPath().startsWith(dir.getValue().getCanonicalPath())) {
                    return new Reply(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                }
            }
        }
        String lower = call.path.toLowerCase();
        if (lower.matches(".*\\.(png|jpe?g|gif|webp|bmp)$")) {
            return new Reply(200, "image/png", Files.readAllBytes(new File(PLACEHOLDER_IMAGE).toPath()));
        }
        return null;
    }

    /** One request: host, method, path, and its parameters from the query, the path and the body. */
    public static final class Call {
        public final String host;
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new LinkedHashMap<>();
        /** The file parts of a multipart/form-data body: form field name -> bytes. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Call(HttpExchange ex) throws IOException {
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            headers = ex.getRequestHeaders();
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
            pathParams(path);
            form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                multipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String header : cookieHeaders) {
                    for (String pair : header.split(";")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) cookies.put(pair.substring(0, eq).trim(), decode(pair.substring(eq + 1).trim()));
                    }
                }
            }
        }

        /** The app puts parameters into the path as key/value segments after /v/N/ (model.api.ParamBuilder). */
        private void pathParams(String path) {
            int v = path.indexOf("/v/");
            if (v < 0) return;
            String[] segments = path.substring(v + 3).split("/", -1);
            for (int i = 1; i + 1 < segments.length; i += 2) {
                if (segments[i].isEmpty()) { // a doubled slash ("op/count//miid/1"): the pairs go on after it
                    i--;
                    continue;
                }
                params.put(decode(segments[i]), decode(segments[i + 1]));
            }
        }

        /** Each part of a multipart body: a text field goes to params; a file part's bytes go to files and its file name to params. */
        private void multipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            for (int start = text.indexOf(delimiter); start >= 0; ) {
                int headersStart = start + delimiter.length() + 2;
                int next = text.indexOf("\r\n" + delimiter, headersStart);
                int headersEnd = text.indexOf("\r\n\r\n", headersStart);
                if (next < 0 || headersEnd < 0 || headersEnd > next) break;
                String partHeaders = text.substring(headersStart, headersEnd);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(partHeaders);
                if (name.find()) {
                    byte[] value = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                    java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(partHeaders);
                    if (file.find()) {
                        files.put(name.group(1), value);
                        params.put(name.group(1), file.group(1));
                    } else params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
                start = next + 2;
            }
        }

        private void form(String encoded) {
            if (encoded == null || encoded.isEmpty()) return;
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                else if (!pair.isEmpty()) params.put(decode(pair), "");
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /**
         * The signed-in user: found by the serviceToken cookie, or by the signature "s" of an
         * encrypted request (MD5 of path + p + security, as model.api.EncryptParam makes it).
         * Encrypted parameters "p" are decrypted into params. Null when nobody is signed in (a request
         * with no token is nobody's); the user found is active now (their "lastactivity", in seconds).
         */
        public JsonObject user(JsonObject data) throws Exception {
            JsonObject found = null;
            for (com.google.gson.JsonElement e : data.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                String security = Json.str(u, "security");
                // the seeded token, or one the sign-in stand-in (MiAccountManager) made: "uid/service-n"
                String token = cookies.getOrDefault("serviceToken", "");
                boolean byToken = !token.isEmpty() && (Json.str(u, "serviceToken").equals(token) || token.startsWith(Json.str(u, "uid") + "/"));
                boolean bySign = params.containsKey("s") && params.containsKey("p")
                        && md5(path + params.get("p") + security).equals(params.get("s"));
                if (byToken || bySign) {
                    found = u;
                    u.addProperty("lastactivity", System.currentTimeMillis() / 1000); // the user's last visit
                    if (params.containsKey("p") && bySign) decrypt(params.get("p"), security);
                    break;
                }
            }
            return found;
        }

        /** network.AESEncryption.hexEncrypt's inverse: hex text, AES/ECB/PKCS5Padding, key the bytes of MD5_32(security). */
        private void decrypt(String hex, String security) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(security).getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            JsonObject json = new JsonParser().parse(new String(cipher.doFinal(bytes), StandardCharsets.UTF_8)).getAsJsonObject();
            for (String key : json.keySet()) {
                params.put(key, json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : json.get(key).toString());
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A reply: status, content type, body, extra headers. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply ok(Object json) {
            return json(200, json);
        }
    }
}
