// Stand-in for the outside hosts the app calls: the maker's site (ship matrix, pledge-store prices, images), the 3D
// model host, Google Sheets API v4 values, Google's OAuth token endpoint and FCM's legacy send endpoint. One HTTP
// server on 127.0.0.1 that answers from the data files in stubs/data; the app reaches it through the Java system
// property jpgexplore.server, which start() sets.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class StandInServer {
    public static final String PROPERTY = "jpgexplore.server";

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Path dataDir;
    private final ShipCatalog catalog;
    private final SheetStore sheets;
    private final TokenService tokens = new TokenService();
    private final FcmEndpoint fcm = new FcmEndpoint();
    private int failCount, failStatus;

    private StandInServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        catalog = new ShipCatalog(readJson(dataDir.resolve("ship_matrix.json")));
        sheets = new SheetStore(readJson(dataDir.resolve("sheets.json")), baseUrl, tokens);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts on a free port with the data of ./stubs/data and sets the jpgexplore.server property. */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(Paths.get("stubs", "data"), port);
        server.http.start();
        System.setProperty(PROPERTY, server.baseUrl);
        return server;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Stops the server and clears the property while it still points here. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (baseUrl.equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
    }

    /** The JSON bodies received at /fcm/send and accepted, oldest first. */
    public List<String> fcmMessages() {
        return fcm.messages();
    }

    /** Current cells of an A1 range or named range (String, BigDecimal or Boolean; formulas as text). */
    public List<List<Object>> sheetValues(String spreadsheetId, String range) {
        return sheets.values(spreadsheetId, range);
    }

    /** Changes cells on the server side, as an update with USER_ENTERED values does. */
    public void putSheetValues(String spreadsheetId, String range, List<List<Object>> rows) {
        sheets.put(spreadsheetId, range, rows);
    }

    /** The next count requests, whatever their path, answer with httpStatus. */
    public synchronized void failNext(int count, int httpStatus) {
        failCount = count;
        failStatus = httpStatus;
    }

    private synchronized int takeFailure() {
        if (failCount <= 0) return 0;
        failCount--;
        return failStatus;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (RuntimeException e) {
            reply = Reply.googleError(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            exchange.getResponseBody().write(reply.body);
        }
        exchange.close();
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String body = readBody(exchange);
        int failure = takeFailure();
        if (failure != 0) {
            return Reply.googleError(failure, "Stand-in failure");
        }
        boolean get = method.equals("GET") || method.equals("HEAD");
        if (path.equals("/ship-matrix/index") && get) {
            return Reply.json(200, catalog.matrix());
        } else if (path.equals("/pledge-store/api/upgrade") && method.equals("POST")) {
            return catalog.graphql(body);
        } else if (path.endsWith(".ctm") && get) {
            Path file = dataDir.resolve("models").resolve(path.substring(path.lastIndexOf('/') + 1));
            return Files.isRegularFile(file) ? new Reply(200, "application/octet-stream", Files.readAllBytes(file))
                    : Reply.text(404, "Not Found");
        } else if (path.startsWith("/media/") && path.endsWith(".png") && get) {
            return new Reply(200, "image/png", PlaceholderPng.draw(path));
        } else if (path.startsWith("/v4/spreadsheets/")) {
            return sheets.handle(method, path.substring("/v4/spreadsheets/".length()), query(exchange),
                    exchange.getRequestHeaders().getFirst("Authorization"), body);
        } else if ((path.equals("/oauth2/v4/token") || path.equals("/token")) && method.equals("POST")) {
            return tokens.handle(formParams(body));
        } else if (path.equals("/fcm/send") && method.equals("POST")) {
            return fcm.handle(exchange.getRequestHeaders().getFirst("Authorization"),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body);
        }
        return Reply.text(404, "Not Found");
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Query parameters; a repeated name keeps all its values in order. */
    private static Map<String, List<String>> query(HttpExchange exchange) {
        return formParams(exchange.getRequestURI().getRawQuery());
    }

    static Map<String, List<String>> formParams(String encoded) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    /** Data files are JSON with // comments at the top. */
    private static JsonObject readJson(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(new JsonReader(reader)).getAsJsonObject();
        }
    }

    /** Starts the server on its own: args[0] is the port (default: a free one); runs until killed. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + server.baseUrl() + " (run the app with -D" + PROPERTY + "="
                + server.baseUrl() + ")");
        new CountDownLatch(1).await();
    }

    /** One HTTP answer. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** The error body of Google's APIs, which google-api-client reads into GoogleJsonResponseException. */
        static Reply googleError(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("code", status);
            error.addProperty("message", message);
            error.addProperty("status", status == 400 ? "INVALID_ARGUMENT" : status == 401 ? "UNAUTHENTICATED"
                    : status == 403 ? "PERMISSION_DENIED" : status == 404 ? "NOT_FOUND" : status == 500 ? "INTERNAL"
                    : "UNAVAILABLE");
            JsonObject root = new JsonObject();
            root.add("error", error);
            return json(status, root);
        }
    }
}
