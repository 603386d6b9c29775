// Stand-in for the course server at https://www.exam-portal.example/, which can't be had here. A
// JDK-only HTTPS server on 127.0.0.1:443 that answers each path from the data files under
// stubs/server/data (-Dportal.data) and records every request it gets:
//  - data/<path> is a file: its content is the answer;
//  - data/<path> is a folder: the path is per user or per key, and the answer is the file named
//    <param>=<value> after a query parameter (em=a@b.example, course_id=1, type=SMAT), else "default".
// It knows no customer and no owned course: only a test's answer(...) records one.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One instance owns the bound server and its thread pool; close releases both, which frees port
 * 443 for the next instance.
 */
public final class PortalStandIn implements AutoCloseable {
    /**
     * A relative path resolves against the working directory of the run.
     */
    private final File data = new File(System.getProperty("portal.data", "stubs/server/data"));
    /**
     * Answers recorded by answer, keyed "path/param=value"; for the same key they win over data
     * files. The map is concurrent because handlers on pool threads read it while a test writes.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpsServer server;
    /** "/path?query" of every request, decoded, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** Serves on 127.0.0.1:443 with the key store that the JVM trusts (-Djavax.net.ssl.trustStore). */
    public PortalStandIn() throws Exception {
        // One store serves as both the server's key store and the JVM's trust store, so the app's
        // HTTPS client accepts this server's certificate. Without -Djavax.net.ssl.trustStore the
        // constructor fails.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        managers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        // Only key managers are given; the two null arguments take the provider's default trust
        // managers and randomness.
        tls.init(managers.getKeyManagers(), null, null);
        // A backlog of 0 takes the system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The cached pool lets several requests be handled at once, which is why requests and
        // answers are concurrent collections.
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Records an answer for one key of a per-user path, e.g. answer("my_courses.json", "em=a@b.example", "[...]"). */
    public void answer(String path, String key, String body) {
        answers.put(path + "/" + key, body);
    }

    /** Whether a request came whose "/path?query" holds every one of parts. */
    public boolean saw(String... parts) {
        for (String request : requests) {
            boolean all = true;
            for (String part : parts) all &= request.contains(part);
            if (all) return true;
        }
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // getPath is already decoded; dropping the leading slash lets the path resolve under data.
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        // The whole query is decoded here, while find splits on & first and then decodes each
        // part. An encoded %26 inside a value therefore stays in one parameter for find but shows
        // as & in requests.
        requests.add("/" + path + (query == null ? "" : "?" + URLDecoder.decode(query, "UTF-8")));
        byte[] body = find(path, query == null ? new String[0] : query.split("&"));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // When nothing is found, the response is a 404 with length -1, which means no body;
        // otherwise the exact byte count is sent.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        // Closing the body stream ends the exchange, for 404s as well.
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    private byte[] find(String path, String[] params) throws IOException {
        File file = new File(data, path);
        // A plain file answers every query, while a path that is neither a file nor a folder gives
        // null, hence a 404.
        if (!file.isDirectory()) return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        // Parameters are tried in query order and the first match wins, so ?course_id=1&type=SMAT
        // is answered by course_id=1 when both have answers.
        for (String param : params) {
            String key = URLDecoder.decode(param, "UTF-8");
            String recorded = answers.get(path + "/" + key);
            // Within one parameter, a recorded answer beats a data file of the same name.
            if (recorded != null) return recorded.getBytes("UTF-8");
            File keyed = new File(file, key);
            if (keyed.isFile()) return Files.readAllBytes(keyed.toPath());
        }
        // With no match, the folder's default file is read; if that file is absent, the read
        // throws and no 404 is sent.
        return Files.readAllBytes(new File(file, "default").toPath());
    }

    @Override
    public void close() {
        // stop(0) closes at once without waiting for open exchanges, and the pool's threads are
        // then interrupted.
        server.stop(0);
        pool.shutdownNow();
    }
}
