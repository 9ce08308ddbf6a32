/*
 * Stands in for the city's web services and the payment gateway that the app calls by host name
 * (see stubs/server/hosts). A plain HTTP/HTTPS server on 127.0.0.1 ports 80 and 443 that answers
 * by Host header and path from handlers registered in one table, keeping what the app sends in
 * memory and answering with it later. Seed data: plain files in stubs/server/data.
 */
package standin;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in server. Tests and the start call {@link #start()} and {@link #stop()}; on its own it
 * runs from {@link #main(String[])}. Paths are taken relative to the project folder (the working
 * directory of maven, surefire and exec:java).
 */
public class StandInServer implements AutoCloseable {

    /** Folder of the seed data files. */
    public static final File DATA = new File("stubs/server/data");
    /** Key store made by stubs/server/make-cert.sh (password "standin"). */
    public static final File KEY_STORE = new File("target/standin/server.p12");
    /** System property holding the running server, shared by every class loader of the JVM. */
    static final String RUNNING = "standin.server";

    /** Answers one request. */
    public interface Handler {
        /** The answer to the request; an exception gives a 500 answer. */
        Reply handle(Request request) throws Exception;
    }

    /** One request: host (without port), path, headers, form and query fields, raw body. */
    public static class Request {
        public String method;
        public Headers headers;
        public String host;
        public String path;
        public Map<String, String> fields = new HashMap<String, String>();
        public byte[] body;

        /** The field's value, or "" when it was not sent. */
        public String field(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }
    }

    /** One answer: status, content type and body. */
    public static class Reply {
        public int status = 200;
        public String type;
        public byte[] body;

        /** The body as it is, with its content type. */
        public static Reply bytes(String type, byte[] body) {
            Reply reply = new Reply();
            reply.type = type;
            reply.body = body;
            return reply;
        }

        /** Plain UTF-8 text. */
        public static Reply text(String text) {
            return bytes("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** Maps, lists, strings and numbers written as JSON. */
        public static Reply json(Object value) {
            String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(value);
            return bytes("application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        /** A 404 naming what was not found. */
        public static Reply notFound(String what) {
            Reply reply = text("not found: " + what);
            reply.status = 404;
            return reply;
        }
    }

    /** A handler that hands a request on by the value of one field (e.g. "method" or "option"). */
    public static class Methods implements Handler {
        final String field;
        final Map<String, Handler> handlers = new HashMap<String, Handler>();

        /** Hands on by the value of the given field. */
        public Methods(String field) {
            this.field = field;
        }

        /** Adds the handler for one value of the field; returns this for chaining. */
        public Methods on(String name, Handler handler) {
            handlers.put(name, handler);
            return this;
        }

        @Override
        public Reply handle(Request request) throws Exception {
            Handler handler = handlers.get(request.field(field));
            return handler == null ? Reply.notFound(field + "=" + request.field(field)) : handler.handle(request);
        }
    }

    private static StandInServer running;

    /** Handlers by "host/path"; a path also serves the paths below it that have no handler of their own. */
    final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    /** What the app has sent, by table name, then by key. */
    final Map<String, Map<String, Map<String, String>>> tables = new ConcurrentHashMap<String, Map<String, Map<String, String>>>();
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private HttpServer http;
    private HttpsServer https;

    /**
     * Starts the server once and returns it; later calls return the same one. A server that
     * another class loader of this JVM started (another Robolectric sandbox) is stopped first, so
     * that this one gets the ports.
     */
    public static synchronized StandInServer start() throws Exception {
        if (running != null) {
            return running;
        }
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof AutoCloseable) {
            ((AutoCloseable) other).close();
        }
        StandInServer server = new StandInServer();
        try {
            // Each part of the stand-in adds its handlers here.
            CivicApi.register(server);
            GatewayApi.register(server);
            TaxApi.register(server);
            ShellApi.register(server);
            MapsApi.register(server);
            CityInfoApi.register(server);
            ComplaintsApi.register(server);
            server.listen();
        } catch (Exception ex) {
            server.close();
            throw ex;
        }
        System.getProperties().put(RUNNING, server);
        running = server;
        return server;
    }

    /** Stops the server if it runs. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
        }
    }

    /** Runs the server until the process is ended. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    /** Adds a handler for a host and path, e.g. "api.civicportal.example/webservices". */
    public void route(String hostAndPath, Handler handler) {
        routes.put(hostAndPath, handler);
    }

    /**
     * The {@link Methods} handler at a host and path, added on first use, e.g.
     * {@code methods(CivicApi.WEBSERVICES, "method").on("get_messages", handler)}.
     */
    public Methods methods(String hostAndPath, String field) {
        Handler handler = routes.get(hostAndPath);
        if (!(handler instanceof Methods)) {
            handler = new Methods(field);
            routes.put(hostAndPath, handler);
        }
        return (Methods) handler;
    }

    /** The named table of records kept by key, made empty on first use. */
    public Map<String, Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, n -> new ConcurrentHashMap<String, Map<String, String>>());
    }

    /** An ordered map of the given names and values (name, value, name, value, ...), e.g. for JSON answers. */
    public static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    void listen() throws Exception {
        if (!KEY_STORE.isFile()) {
            throw new IllegalStateException(KEY_STORE + " is missing: run stubs/server/make-cert.sh");
        }
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        http = open(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50));
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        https = open(secure);
    }

    /** Starts serving on the server right away: only a started server lets go of its port on stop. */
    <T extends HttpServer> T open(T server) {
        server.createContext("/", this::serve);
        server.setExecutor(workers);
        server.start();
        return server;
    }

    @Override
    public void close() {
        synchronized (StandInServer.class) {
            for (HttpServer server : new HttpServer[] {http, https}) {
                if (server != null) {
                    server.stop(0);
                }
            }
            http = https = null;
            workers.shutdownNow();
            System.getProperties().remove(RUNNING, this);
            if (running == this) {
                running = null;
            }
        }
    }

    void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            String key = request.host + request.path;
            Handler handler = routes.get(key);
            while (handler == null && key.lastIndexOf('/') > 0) {
                key = key.substring(0, key.lastIndexOf('/'));
                handler = routes.get(key);
            }
            reply = handler == null ? Reply.notFound(request.host + request.path) : handler.handle(request);
        } catch (Exception ex) {
            ex.printStackTrace();
            reply = Reply.text("error: " + ex);
            reply.status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.headers = exchange.getRequestHeaders();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        request.path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        request.body = body.toByteArray();
        addFields(request.fields, exchange.getRequestURI().getRawQuery(), "UTF-8");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            // Without a charset the form is ISO-8859-1, as Apache HttpClient sends it.
            String charset = type.replaceFirst("(?i).*charset=([^;\\s]+).*|.*", "$1");
            addFields(request.fields, new String(request.body, StandardCharsets.ISO_8859_1),
                    charset.isEmpty() ? "ISO-8859-1" : charset);
        }
        return request;
    }

    static void addFields(Map<String, String> fields, String encoded, String charset) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
        }
    }
}
