/*
 * Stand-in for the app's REST/JSON backend (concert schedules, app settings, seat file, skins,
 * images, poster page, firmware files and the statistics endpoints), which can't be had here.
 * A small HTTP server on the JDK's com.sun.net.httpserver that answers the app's paths from a
 * data folder (read on every request, so a test may change the files while it runs) and appends
 * each statistics post to statistics.log in that folder. In every JSON answer the literal text
 * ${SERVER} is replaced by this server's own url. Tests start it in-process on a free port;
 * main(port, dataDir) runs it until the process is killed.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String API = "/api/";
    /** GET path under /api/ -> JSON file in the data folder. */
    private static final Map<String, String> JSON_FILES = Map.of(
            "schedules/search/getConcertSchedules", "schedules.json",
            "version/search/currentVersion", "version.json",
            "firmwares/search/currentVersion", "firmware.json",
            "firmwares/search/firmwareInitializeVersion", "firmware_init.json",
            "skins/search/currentVersion", "skins.json",
            "mainImages/search/currentVersion", "main_images.json",
            "posters/search/currentVersion", "poster.json",
            "seats/search/current", "seats.json");
    /** POST path under /api/ -> kind written at the start of its statistics line. */
    private static final Map<String, String> STAT_KINDS = Map.of(
            "user/update/firmwareStatistics", "firmwareStatistics",
            "user/update/seatStatistics", "seatStatistics");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path dataDir;

    /** Starts on a free port over a fresh copy of the data folder, so that a run keeps its own statistics. */
    public static BackendServer startOnCopy(File dataDir) {
        try {
            Path source = dataDir.toPath();
            Path copy = Files.createTempDirectory("backend-data");
            try (var paths = Files.walk(source)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Path target = copy.resolve(source.relativize(path).toString());
                    if (Files.isDirectory(path)) Files.createDirectories(target);
                    else Files.copy(path, target);
                }
            }
            return start(0, copy.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.toPath().toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(port), 0); // any address: localhost may be ::1 or 127.0.0.1
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts serving dataDir on port (0 = a free port). */
    public static BackendServer start(int port, File dataDir) {
        try {
            return new BackendServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }
    public String url() { return "http://localhost:" + port(); }

    /** The data folder it answers from; a run may change its files. */
    public Path dataDir() {
        return dataDir;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The statistic lines stored so far in dataDir/statistics.log ("<kind> key=value&..."). */
    public synchronized List<String> statistics() {
        try {
            Path log = dataDir.resolve("statistics.log");
            return Files.exists(log) ? Files.readAllLines(log, StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            String api = path.startsWith(API) ? path.substring(API.length()) : null;
            if ("GET".equals(method) && api != null && JSON_FILES.containsKey(api)) {
                sendText(ex, dataDir.resolve(JSON_FILES.get(api)), JSON_TYPE);
            } else if ("POST".equals(method) && api != null && STAT_KINDS.containsKey(api)) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                store(STAT_KINDS.get(api) + " " + decodeForm(body));
                send(ex, 200, JSON_TYPE, "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && path.startsWith("/downloads/") && download(path.substring(11)) != null) {
                Path file = download(path.substring(11));
                send(ex, 200, contentType(file.toString()), Files.readAllBytes(file));
            } else if ("GET".equals(method) && (path.equals("/poster") || path.equals("/poster/"))) {
                sendText(ex, dataDir.resolve("poster.html"), "text/html; charset=utf-8");
            } else {
                send(ex, 404, "text/plain", ("no such path: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace(); // HttpServer would drop it silently
            throw e;
        } finally {
            ex.close();
        }
    }

    /** A text file with ${SERVER} replaced by url(), or 404 when it is missing. */
    private void sendText(HttpExchange ex, Path file, String type) throws IOException {
        if (!Files.isRegularFile(file)) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
        String text = Files.readString(file, StandardCharsets.UTF_8).replace("${SERVER}", url());
        send(ex, 200, type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The file dataDir/downloads/rel, or null when it is missing or rel leaves that folder. */
    private Path download(String rel) {
        if (rel.isEmpty() || rel.contains("..") || rel.contains("\\")) return null;
        Path root = dataDir.resolve("downloads");
        Path file = root.resolve(rel).normalize();
        return file.startsWith(root) && Files.isRegularFile(file) ? file : null;
    }

    private static String contentType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".json") ? JSON_TYPE : "application/octet-stream";
    }

    /** "a=1%2C2&b=x+y" -> "a=1,2&b=x y": each key and value decoded, the pairs kept in order. */
    private static String decodeForm(String body) {
        List<String> pairs = new ArrayList<>();
        for (String pair : body.split("&", -1)) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            pairs.add(URLDecoder.decode(key, StandardCharsets.UTF_8) + "=" + URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return String.join("&", pairs);
    }

    private synchronized void store(String line) throws IOException {
        Files.writeString(dataDir.resolve("statistics.log"), line.replace('\n', ' ') + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Usage: BackendServer PORT DATA_DIR (PORT 0 = a free port). Runs until killed. */
    public static void main(String[] args) {
        if (args.length != 2) { System.err.println("usage: java stubs.BackendServer PORT DATA_DIR"); System.exit(2); }
        BackendServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("BackendServer serving " + s.dataDir + " at " + s.url());
    }
}
