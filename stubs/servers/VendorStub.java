/*
 * VendorStub: a local stand-in for the vendor's alert, store-link and ad-check services, which
 * cannot be reached from here. It answers the requests that AlertController makes, in the formats
 * that code parses, from the data it is given (a data file and/or the in-process API):
 *
 *   GET <base>/android/alert.php?...      (checkAlerts)
 *       md5hex(alerts) + "{$$$$}" + alerts + "{$$$$}" + "end", where alerts = the configured
 *       entries joined by "{$$$}", each entry its elements joined by "{$$}":
 *       key, id, maxUses, title, message, buttons (buttons = text0{$}link0{$}text1{$}link1).
 *       No alerts configured: empty body. Every query string is recorded (e.g. "&a=<id>&b=<0|1>").
 *   GET <base>/android/market2.php?p=<appId>&as=..&st=..&do=..   (MarketLaunchThread)
 *       payload + "{$$$}" + md5hex("bla" + payload) for a configured appId (the hash can be set
 *       to a wrong value on purpose); unknown appId: empty body.
 *   GET <base>/aac/?app=<name>&hid_sha1=..                       (JumpTapCheckThread)
 *       "xxxok!" when <name> is in the approved set, else "xxxno!".
 * md5hex = lowercase hex MD5 of the string's default-charset bytes (as the client's md5Hex on
 * String.getBytes()); run with -Dfile.encoding=UTF-8 when the data is not ASCII and the client
 * is a device (UTF-8).
 *
 * Data file (UTF-8 text, one entry per line; blank lines and lines starting with # ignored;
 * fields split on '|'; in a field \| is a literal |, \\ a backslash, \n a newline, \t a tab):
 *   alert|key|id|maxUses|title|message|text0|link0|text1|link1
 *   alertraw|element0|element1|...      an alert entry with exactly these elements (malformed ok)
 *   alerthash|HASH                      send HASH instead of md5hex(alerts) (bad-hash tests)
 *   store|appId|payload                 e.g. store|com.x|uri:market://details?id=com.x
 *                                       or   store|com.y|android.intent.action.VIEW{$$}k{$}v
 *   storebadhash|appId|payload          same, but answered with a deliberately wrong hash
 *   storehash|appId|payload|HASH        same, answered with the given hash
 *   adapproved|appName
 *
 * Start by hand (JDK 17+, nothing else):
 *   java stubs/servers/VendorStub.java --port 8092 --data stubs/servers/vendor-data.example.txt
 * (--port 0 or no --port picks a free port; the chosen one is printed; --data is optional).
 * It binds 127.0.0.1 only and runs until killed.
 *
 * In-process (e.g. JUnit):
 *   VendorStub stub = VendorStub.start(0);            // or start(0, dataFile)
 *   stub.addAlert("7", "42", "1", "Title", "Text", "No", "", "Yes", "app:com.x");
 *   stub.putStoreLink("com.x", "uri:market://details?id=com.x");
 *   stub.addApprovedApp("MyApp");
 *   String base = stub.baseUrl();                     // "http://127.0.0.1:" + stub.port()
 *   List<String> q = stub.alertQueries();             // raw query strings, oldest first
 *   stub.stop();
 *
 * The HTTP layer is a small socket server rather than com.sun.net.httpserver.HttpServer, so that
 * raw (unescaped) bytes and spaces that the client may put into a URL do not get refused with 400.
 */
package stubs;


import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class VendorStub {

    public static final String ALERT_PATH = "/android/alert.php";
    public static final String MARKET_PATH = "/android/market2.php";
    public static final String AD_CHECK_PATH = "/aac/";

    private record StoreLink(String payload, String hash) {}

    private final MiniHttpServer http;
    private final Object lock = new Object();
    private final List<List<String>> alerts = new ArrayList<>();
    private String alertHash;                       // null = computed
    private final Map<String, StoreLink> storeLinks = new LinkedHashMap<>();
    private final Set<String> approvedApps = new LinkedHashSet<>();
    private final List<String> alertQueries = Collections.synchronizedList(new ArrayList<>());
    private final List<String> marketQueries = Collections.synchronizedList(new ArrayList<>());
    private final List<String> adCheckQueries = Collections.synchronizedList(new ArrayList<>());

    private VendorStub(int port, Path dataFile) throws IOException {
        if (dataFile != null) loadData(dataFile);
        http = new MiniHttpServer(port, this::handle, "VendorStub");
    }

    /** Binds 127.0.0.1:port (0 = any free port) with no data and starts serving. */
    public static VendorStub start(int port) throws IOException { return new VendorStub(port, null); }

    /** Same, first loading the data file (format at the top of this file). */
    public static VendorStub start(int port, Path dataFile) throws IOException {
        return new VendorStub(port, dataFile);
    }

    /** The bound port. */
    public int port() { return http.port(); }

    /** "http://127.0.0.1:<port>"; the services are under /android/... and /aac/. */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** Stops serving and releases the port. */
    public void stop() { http.stop(); }

    // ------------------------------------------------------------------ data API

    /** Adds an alert: key, id, maxUses, title, message and the two buttons (text, link each). */
    public void addAlert(String key, String id, String maxUses, String title, String message,
                         String text0, String link0, String text1, String link1) {
        addAlertEntry(key, id, maxUses, title, message,
                String.join("{$}", text0, link0, text1, link1));
    }

    /** Adds an alert with ints for key, id and maxUses. */
    public void addAlert(int key, int id, int maxUses, String title, String message,
                         String text0, String link0, String text1, String link1) {
        addAlert(String.valueOf(key), String.valueOf(id), String.valueOf(maxUses), title, message,
                text0, link0, text1, link1);
    }

    /** Adds an alert entry made of exactly these elements (joined by "{$$}"); may be malformed. */
    public void addAlertEntry(String... elements) {
        synchronized (lock) { alerts.add(List.of(elements)); }
    }

    public void clearAlerts() { synchronized (lock) { alerts.clear(); } }

    /** Answers alert.php with this hash instead of md5hex(alerts); null restores the real one. */
    public void setAlertHash(String hash) { synchronized (lock) { alertHash = hash; } }

    /** market2.php?p=appId answers payload{$$$}md5hex("bla"+payload). */
    public void putStoreLink(String appId, String payload) {
        putStoreLinkWithHash(appId, payload, md5hex("bla" + payload));
    }

    /** market2.php?p=appId answers payload{$$$}hash, whatever hash is. */
    public void putStoreLinkWithHash(String appId, String payload, String hash) {
        synchronized (lock) { storeLinks.put(appId, new StoreLink(payload, hash)); }
    }

    /** market2.php?p=appId answers payload with a hash that does not match it. */
    public void putStoreLinkBadHash(String appId, String payload) {
        putStoreLinkWithHash(appId, payload, md5hex("not-bla" + payload));
    }

    public void removeStoreLink(String appId) { synchronized (lock) { storeLinks.remove(appId); } }

    public void addApprovedApp(String appName) { synchronized (lock) { approvedApps.add(appName); } }

    public void removeApprovedApp(String appName) { synchronized (lock) { approvedApps.remove(appName); } }

    /** Forgets all alerts, store links and approved apps (recorded requests stay). */
    public void clearData() {
        synchronized (lock) {
            alerts.clear();
            alertHash = null;
            storeLinks.clear();
            approvedApps.clear();
        }
    }

    /** Adds the entries of a data file (format at the top of this file). */
    public void loadData(Path file) throws IOException {
        loadData(Files.newBufferedReader(file, StandardCharsets.UTF_8), file.toString());
    }

    /** Adds the entries of data-file text (format at the top of this file). */
    public void loadData(String text) throws IOException {
        loadData(new StringReader(text), "<text>");
    }

    private void loadData(Reader reader, String source) throws IOException {
        try (BufferedReader r = new BufferedReader(reader)) {
            String line;
            int no = 0;
            while ((line = r.readLine()) != null) {
                no++;
                if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
                if (line.isBlank() || line.stripLeading().startsWith("#")) continue;
                List<String> f = splitFields(line);
                String kind = f.get(0).trim();
                int n = f.size() - 1;
                String where = source + ":" + no + ": ";
                switch (kind) {
                    case "alert" -> {
                        need(n == 9, where, "alert needs 9 fields: key|id|maxUses|title|message|text0|link0|text1|link1");
                        addAlert(f.get(1), f.get(2), f.get(3), f.get(4), f.get(5), f.get(6), f.get(7), f.get(8), f.get(9));
                    }
                    case "alertraw" -> {
                        need(n >= 1, where, "alertraw needs at least 1 element");
                        addAlertEntry(f.subList(1, f.size()).toArray(new String[0]));
                    }
                    case "alerthash" -> { need(n == 1, where, "alerthash needs 1 field"); setAlertHash(f.get(1)); }
                    case "store" -> { need(n == 2, where, "store needs appId|payload"); putStoreLink(f.get(1), f.get(2)); }
                    case "storebadhash" -> {
                        need(n == 2, where, "storebadhash needs appId|payload");
                        putStoreLinkBadHash(f.get(1), f.get(2));
                    }
                    case "storehash" -> {
                        need(n == 3, where, "storehash needs appId|payload|hash");
                        putStoreLinkWithHash(f.get(1), f.get(2), f.get(3));
                    }
                    case "adapproved" -> { need(n == 1, where, "adapproved needs appName"); addApprovedApp(f.get(1)); }
                    default -> throw new IllegalArgumentException(where + "unknown entry kind '" + kind + "'");
                }
            }
        }
    }

    private static void need(boolean ok, String where, String what) {
        if (!ok) throw new IllegalArgumentException(where + what);
    }

    /** Splits on unescaped '|' and resolves \| \\ \n \t. */
    static List<String> splitFields(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length()) {
                char n = line.charAt(++i);
                switch (n) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case '|', '\\' -> b.append(n);
                    default -> b.append('\\').append(n);
                }
            } else if (c == '|') {
                out.add(b.toString());
                b.setLength(0);
            } else {
                b.append(c);
            }
        }
        out.add(b.toString());
        return out;
    }

    // ------------------------------------------------------------------ recorded requests

    /** Raw query strings (not percent-decoded) of the alert.php requests, oldest first. */
    public List<String> alertQueries() { synchronized (alertQueries) { return new ArrayList<>(alertQueries); } }

    /** Raw query strings of the market2.php requests, oldest first. */
    public List<String> marketQueries() { synchronized (marketQueries) { return new ArrayList<>(marketQueries); } }

    /** Raw query strings of the /aac/ requests, oldest first. */
    public List<String> adCheckQueries() { synchronized (adCheckQueries) { return new ArrayList<>(adCheckQueries); } }

    public void clearRequests() { alertQueries.clear(); marketQueries.clear(); adCheckQueries.clear(); }

    /** Percent-decoded value of the first name=value in a raw query string, or null. */
    public static String queryParam(String rawQuery, String name) {
        Map<String, String> p = MiniHttpServer.params(MiniHttpServer.bytesOf(rawQuery));
        return p == null ? null : p.get(name);
    }

    // ------------------------------------------------------------------ services

    private MiniHttpServer.Response handle(MiniHttpServer.Request req) {
        String path = MiniHttpServer.percentDecode(req.rawPath());
        String rawQuery = req.rawQuery() == null ? "" : req.rawQuery();
        Map<String, String> params = MiniHttpServer.params(rawQuery);
        if (params == null) params = Map.of();
        String recorded = MiniHttpServer.text(rawQuery);
        boolean get = req.method().equals("GET") || req.method().equals("HEAD");

        if (ALERT_PATH.equals(path)) {
            if (!get) return new MiniHttpServer.Response(405, "only GET");
            alertQueries.add(recorded);
            return ok(alertAnswer());
        }
        if (MARKET_PATH.equals(path)) {
            if (!get) return new MiniHttpServer.Response(405, "only GET");
            marketQueries.add(recorded);
            String appId = params.get("p");
            StoreLink link;
            synchronized (lock) { link = appId == null ? null : storeLinks.get(appId); }
            return ok(link == null ? "" : link.payload() + "{$$$}" + link.hash());
        }
        if (AD_CHECK_PATH.equals(path) || "/aac".equals(path)) {
            if (!get) return new MiniHttpServer.Response(405, "only GET");
            adCheckQueries.add(recorded);
            String app = params.get("app");
            boolean approved;
            synchronized (lock) { approved = app != null && approvedApps.contains(app); }
            return ok(approved ? "xxxok!" : "xxxno!");
        }
        return new MiniHttpServer.Response(404, "not found");
    }

    private String alertAnswer() {
        synchronized (lock) {
            if (alerts.isEmpty()) return "";
            List<String> entries = new ArrayList<>();
            for (List<String> e : alerts) entries.add(String.join("{$$}", e));
            String joined = String.join("{$$$}", entries);
            String hash = alertHash != null ? alertHash : md5hex(joined);
            return hash + "{$$$$}" + joined + "{$$$$}" + "end";
        }
    }

    private static MiniHttpServer.Response ok(String body) { return new MiniHttpServer.Response(200, body); }

    /** Lowercase hex MD5 of the string's default-charset bytes (as the client's md5Text). */
    public static String md5hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes());
            StringBuilder b = new StringBuilder(32);
            for (byte x : d) b.append(String.format("%02x", x & 0xFF));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Inverse of the client's AlertController.encode (used for the d= and do= device-id values);
     * null when the text is not such an encoding.
     */
    public static String decodeParam(String encoded) {
        if (encoded == null || encoded.length() % 2 != 0) return null;
        byte[] out = new byte[encoded.length() / 2];
        int key = 0xA9;
        for (int i = 0; i < out.length; i++, key++) {
            int hi = encoded.charAt(2 * i) - 0x67;
            int lo = 0x75 - encoded.charAt(2 * i + 1);
            if (hi < 0 || lo < 0 || lo > 15) return null;
            int b = ((hi << 4) | lo) ^ key;
            if (b < 0 || b > 0xFF) return null;
            out[i] = (byte) b;
        }
        return MiniHttpServer.strictUtf8(out);
    }

    // ------------------------------------------------------------------ command line

    public static void main(String[] args) throws Exception {
        int port = 0;
        Path data = null;
        try {
            for (int i = 0; i < args.length; i++) {
                switch (args[i]) {
                    case "--port" -> port = Integer.parseInt(args[++i]);
                    case "--data" -> data = Paths.get(args[++i]);
                    case "-h", "--help" -> { usage(); return; }
                    default -> throw new IllegalArgumentException("unknown argument: " + args[i]);
                }
            }
            if (port < 0 || port > 65535) throw new IllegalArgumentException("bad --port");
        } catch (RuntimeException e) {
            System.err.println("VendorStub: " + e.getMessage());
            usage();
            System.exit(2);
        }
        VendorStub stub;
        try {
            stub = start(port, data);
        } catch (IllegalArgumentException e) {
            System.err.println("VendorStub: bad data file: " + e.getMessage());
            System.exit(2);
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        int a, s, ap;
        synchronized (stub.lock) { a = stub.alerts.size(); s = stub.storeLinks.size(); ap = stub.approvedApps.size(); }
        System.out.println("VendorStub listening on " + stub.baseUrl() + " (" + a + " alerts, " + s
                + " store links, " + ap + " approved apps; md5 over "
                + java.nio.charset.Charset.defaultCharset() + " bytes)");
        Thread.currentThread().join();
    }

    private static void usage() {
        System.err.println("usage: java stubs/servers/VendorStub.java [--port N] [--data FILE]");
    }

    // ------------------------------------------------------------------ HTTP

    /**
     * A minimal HTTP/1.1 server bound to 127.0.0.1: one request per connection, GET-style requests
     * (any request body is ignored), plain-text UTF-8 answers. The request target is kept as its
     * raw bytes (as ISO-8859-1 chars), so raw UTF-8, spaces and percent-encoding all survive.
     */
    static final class MiniHttpServer {
        interface Handler { Response handle(Request req) throws Exception; }

        /** rawPath and rawQuery hold the bytes received, one char per byte; rawQuery may be null. */
        record Request(String method, String rawPath, String rawQuery) {}

        record Response(int status, String body) {}

        private static final int MAX_LINE = 1 << 22;
        private static final int MAX_HEADERS = 200;

        private final ServerSocket socket;
        private final ExecutorService pool;
        private final Thread acceptor;
        private final Handler handler;
        private final String name;
        private volatile boolean running = true;

        MiniHttpServer(int port, Handler handler, String name) throws IOException {
            this.handler = handler;
            this.name = name;
            socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 50);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, name + "-worker");
                t.setDaemon(true);
                return t;
            });
            acceptor = new Thread(this::acceptLoop, name + "-acceptor");
            acceptor.setDaemon(true);
            acceptor.start();
        }

        int port() { return socket.getLocalPort(); }

        void stop() {
            running = false;
            try { socket.close(); } catch (IOException ignored) { }
            pool.shutdownNow();
            try { acceptor.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }

        private void acceptLoop() {
            while (running) {
                Socket s;
                try {
                    s = socket.accept();
                } catch (IOException e) {
                    if (!running) return;
                    try { Thread.sleep(50); } catch (InterruptedException ie) { return; }
                    continue;
                }
                try {
                    pool.execute(() -> serve(s));
                } catch (RejectedExecutionException e) {
                    try { s.close(); } catch (IOException ignored) { }
                }
            }
        }

        private void serve(Socket s) {
            try (s) {
                s.setSoTimeout(30000);
                InputStream in = new BufferedInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                String line;
                do {
                    line = readLine(in);
                    if (line == null) return;
                } while (line.isEmpty());
                for (int n = 0; ; n++) {
                    String h = readLine(in);
                    if (h == null || h.isEmpty()) break;
                    if (n > MAX_HEADERS) { write(out, "GET", new Response(431, "too many headers")); return; }
                }
                int sp1 = line.indexOf(' ');
                int sp2 = line.lastIndexOf(' ');
                if (sp1 <= 0 || sp2 <= sp1 || !line.startsWith("HTTP/", sp2 + 1)) {
                    write(out, "GET", new Response(400, "bad request"));
                    return;
                }
                String method = line.substring(0, sp1);
                String target = line.substring(sp1 + 1, sp2);
                if (target.matches("(?s)[A-Za-z][A-Za-z0-9+.-]*://.*")) {
                    int slash = target.indexOf('/', target.indexOf("://") + 3);
                    target = slash < 0 ? "/" : target.substring(slash);
                }
                int hash = target.indexOf('#');
                if (hash >= 0) target = target.substring(0, hash);
                int q = target.indexOf('?');
                Request req = new Request(method, q < 0 ? target : target.substring(0, q),
                        q < 0 ? null : target.substring(q + 1));
                Response resp;
                try {
                    resp = handler.handle(req);
                } catch (Exception e) {
                    System.err.println(name + ": handler failed: " + e);
                    resp = new Response(500, "internal error");
                }
                write(out, method, resp);
            } catch (IOException e) {
                // client went away, timed out or sent a line that is too long
            }
        }

        /** Reads one line (ISO-8859-1, CR/LF stripped); null at end of stream. */
        private static String readLine(InputStream in) throws IOException {
            StringBuilder b = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    int n = b.length();
                    if (n > 0 && b.charAt(n - 1) == '\r') b.setLength(n - 1);
                    return b.toString();
                }
                if (b.length() >= MAX_LINE) throw new IOException("line too long");
                b.append((char) c);
            }
            return b.length() == 0 ? null : b.toString();
        }

        private static void write(OutputStream out, String method, Response r) throws IOException {
            byte[] body = r.body().getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + r.status() + " " + reason(r.status()) + "\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n"
                    + "Content-Length: " + body.length + "\r\n"
                    + (r.status() == 405 ? "Allow: GET\r\n" : "")
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!method.equals("HEAD")) out.write(body);
            out.flush();
        }

        private static String reason(int status) {
            return switch (status) {
                case 200 -> "OK";
                case 400 -> "Bad Request";
                case 404 -> "Not Found";
                case 405 -> "Method Not Allowed";
                case 431 -> "Request Header Fields Too Large";
                default -> "Internal Server Error";
            };
        }

        /** Bytes (one char each) as UTF-8 when they are valid UTF-8, else as ISO-8859-1. */
        static String text(String raw) {
            byte[] b = raw.getBytes(StandardCharsets.ISO_8859_1);
            String s = strictUtf8(b);
            return s != null ? s : raw;
        }

        /** The inverse of text(): a Java string as one char per UTF-8 byte. */
        static String bytesOf(String s) {
            return s == null ? null : new String(s.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        }

        static String strictUtf8(byte[] b) {
            try {
                return StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(b)).toString();
            } catch (CharacterCodingException e) {
                return null;
            }
        }

        /**
         * %XX-decodes (no '+' to space: the client does not form-encode) and reads the bytes as
         * UTF-8, or as ISO-8859-1 when they are not valid UTF-8; null on a broken %-escape.
         */
        static String percentDecode(String raw) {
            ByteArrayOutputStream b = new ByteArrayOutputStream(raw.length());
            for (int i = 0; i < raw.length(); i++) {
                char ch = raw.charAt(i);
                if (ch == '%') {
                    if (i + 2 >= raw.length()) return null;
                    int hi = Character.digit(raw.charAt(i + 1), 16);
                    int lo = Character.digit(raw.charAt(i + 2), 16);
                    if (hi < 0 || lo < 0) return null;
                    b.write((hi << 4) | lo);
                    i += 2;
                } else {
                    b.write(ch & 0xFF);
                }
            }
            byte[] bytes = b.toByteArray();
            String s = strictUtf8(bytes);
            return s != null ? s : new String(bytes, StandardCharsets.ISO_8859_1);
        }

        /** Decoded query parameters (first occurrence wins); null when an escape is broken. */
        static Map<String, String> params(String rawQuery) {
            Map<String, String> m = new LinkedHashMap<>();
            if (rawQuery == null) return m;
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = percentDecode(eq < 0 ? pair : pair.substring(0, eq));
                String v = percentDecode(eq < 0 ? "" : pair.substring(eq + 1));
                if (k == null || v == null) return null;
                m.putIfAbsent(k, v);
            }
            return m;
        }
    }
}
