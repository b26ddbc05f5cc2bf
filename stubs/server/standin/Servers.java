/*
 * Stand-in for the servers the app talks to and that can't be had here: the backend
 * (signing.example:20080, ms_baseIp), the CA (ca-online.example:9001, ms_onlineUrl), the seal
 * server (BaseSEALURL, SEAL*), the identity service (interface_url_base), the log services and
 * the update checker. One in-process HTTP server on 127.0.0.1 at a free port; the app reaches it
 * through the JVM's http.proxyHost/http.proxyPort settings, so the URLs in the code and the
 * resources stay as written. Requests are routed on host and path; each endpoint keeps its
 * state in memory. The endpoints are registered by the classes of this package.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class Servers {

    /** One endpoint. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** What the app sent: host, path, query and form fields, multipart parts, headers, body. */
    public static final class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public Map<String, List<String>> headers;
        public byte[] body;

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** What goes back. */
    public static final class Response {
        public int status = 200;
        public String contentType = "application/json;charset=UTF-8";
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public static Response json(Object json) {
            Response r = new Response();
            r.body = String.valueOf(json).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Response bytes(byte[] data, String contentType) {
            Response r = new Response();
            r.body = data;
            r.contentType = contentType;
            return r;
        }

        public static Response status(int status, String text) {
            Response r = json(text);
            r.status = status;
            r.contentType = "text/plain;charset=UTF-8";
            return r;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;

    private Servers() {
    }

    /** Registers an endpoint: the host (with its port when not 80) and the path it answers, a trailing "*" for a prefix. */
    public static void route(String host, String path, Handler handler) {
        ROUTES.put(host + path, handler);
    }

    /** Starts the server once, registers every endpoint, and points the JVM's HTTP proxy at it. Returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Servers::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "server-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            Endpoints.registerAll();
        }
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        return server.getAddress().getPort();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = read(exchange);
            Handler handler = find(request.host + request.path);
            response = handler == null
                    ? Response.status(404, "no stand-in for http://" + request.host + request.path)
                    : handler.handle(request);
        } catch (Exception e) {
            response = Response.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(response.body);
        }
    }

    private static Handler find(String key) {
        Handler exact = ROUTES.get(key);
        if (exact != null) {
            return exact;
        }
        String best = null;
        for (String route : ROUTES.keySet()) {
            if (route.endsWith("*") && key.startsWith(route.substring(0, route.length() - 1))
                    && (best == null || route.length() > best.length())) {
                best = route;
            }
        }
        return best == null ? null : ROUTES.get(best);
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.headers = exchange.getRequestHeaders();
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() + (uri.getPort() > 0 && uri.getPort() != 80 ? ":" + uri.getPort() : "")
                : r.header("Host");
        r.host = host != null && host.endsWith(":80") ? host.substring(0, host.length() - 3) : host;
        r.path = uri.getRawPath().replaceAll("/{2,}", "/");
        parseForm(uri.getRawQuery(), r.params);
        r.body = readAll(exchange.getRequestBody());
        String type = r.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        } else if (type != null && type.startsWith("multipart/")) {
            parseMultipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        return r;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Request r, String boundary) {
        byte[] body = r.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName == null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                r.files.put(name, content);
                r.fileNames.put(name, fileName);
            }
            pos = next;
        }
    }

    private static String attribute(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
