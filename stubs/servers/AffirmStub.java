/*
 * AffirmStub: a local stand-in for the vendor's e-mail ("affirm") service, which cannot be
 * reached from here. It answers the request that AffirmHelper.AffirmThread sends:
 *
 *   GET <base>/affirm/<affirmPath>/?n=&f=&t=&m=&c=&h=&x=&v=
 *
 * n (sender name), f (from address), t (to address), m (message text), c (the reading), h (check
 * value) and x (extra) are each encoded with the protocol's byte encoding (UTF-8 byte XOR a key
 * that starts at 0xA9 and rises by one per byte, never masked; every result v written as the two
 * chars (v>>4)+0x67 and 0x75-(v&15)); v is a decimal number. The stand-in decodes them and answers
 * with a plain-text code (no newline):
 *   "904" h != md5hex(md5hex(secret) + affirmPath + n + f + t + m + c)
 *   "902" f is not a plausible e-mail address
 *   "903" t is not a plausible e-mail address
 *   "901" the message could not be written to the outbox
 *   "900" sent: one new UTF-8 file <outbox>/mail-*.txt per message (see writeMail for the layout)
 *   "0"   anything it cannot parse (missing parameter, bad encoding, bad v, empty path)
 * md5hex = lowercase hex MD5 of the string's default-charset bytes, like the client's md5Text.
 *
 * Start by hand (JDK 17+, nothing else):
 *   java stubs/servers/AffirmStub.java --port 8091 --secret SECRET --outbox /tmp/outbox
 * (--port 0 or no --port picks a free port; the chosen one is printed; --outbox defaults to
 * ./outbox). It binds 127.0.0.1 only and runs until killed.
 *
 * In-process (e.g. JUnit):
 *   AffirmStub stub = AffirmStub.start(0, "secret", outboxDir);
 *   String base = stub.baseUrl();          // "http://127.0.0.1:" + stub.port()
 *   List<AffirmStub.Mail> sent = stub.sent();  List<String> q = stub.requests();
 *   stub.stop();
 *
 * The HTTP layer is a small socket server rather than com.sun.net.httpserver.HttpServer: the JDK
 * client sends the non-ASCII characters of long encoded values as raw UTF-8 bytes, some of which
 * (0x80-0xA0) HttpServer refuses with 400 before any handler runs.
 */
package stubs;


import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public final class AffirmStub {

    /** Answer codes, as the client reads them. */
    public static final String SENT = "900";
    public static final String SEND_FAILED = "901";
    public static final String BAD_FROM = "902";
    public static final String BAD_TO = "903";
    public static final String BAD_CHECK = "904";
    public static final String UNPARSEABLE = "0";

    /** One accepted message, exactly as decoded from the request. */
    public record Mail(String affirmPath, String name, String from, String to, String message,
                       String reading, String extra, long version, Path file) {}

    private final String secret;
    private final Path outbox;
    private final MiniHttpServer http;
    private final List<Mail> sent = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong counter = new AtomicLong();

    private AffirmStub(int port, String secret, Path outbox) throws IOException {
        if (secret == null) throw new IllegalArgumentException("secret must not be null");
        if (outbox == null) throw new IllegalArgumentException("outbox must not be null");
        this.secret = secret;
        this.outbox = outbox.toAbsolutePath();
        Files.createDirectories(this.outbox);
        this.http = new MiniHttpServer(port, this::handle, "AffirmStub");
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public static AffirmStub start(int port, String secret, Path outbox) throws IOException {
        return new AffirmStub(port, secret, outbox);
    }

    /** The bound port. */
    public int port() { return http.port(); }

    /** "http://127.0.0.1:<port>"; the client's URL is baseUrl() + "/affirm/<path>/?...". */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** The outbox folder (absolute). */
    public Path outbox() { return outbox; }

    /** Messages accepted so far (answered "900"), oldest first. */
    public List<Mail> sent() { synchronized (sent) { return new ArrayList<>(sent); } }

    /** Every request's target (path + "?" + raw query, not percent-decoded), oldest first. */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    /** Forgets the recorded requests and messages (files in the outbox stay). */
    public void clear() { sent.clear(); requests.clear(); }

    /** Stops serving and releases the port. */
    public void stop() { http.stop(); }

    // ------------------------------------------------------------------ protocol

    private MiniHttpServer.Response handle(MiniHttpServer.Request req) {
        requests.add(MiniHttpServer.text(req.rawPath())
                + (req.rawQuery() == null ? "" : "?" + MiniHttpServer.text(req.rawQuery())));
        String path = MiniHttpServer.percentDecode(req.rawPath());
        if (path == null || !path.startsWith("/affirm/")) {
            return new MiniHttpServer.Response(404, "not found");
        }
        if (!req.method().equals("GET")) {
            return new MiniHttpServer.Response(405, "only GET");
        }
        return new MiniHttpServer.Response(200, answer(path, req.rawQuery()));
    }

    private String answer(String path, String rawQuery) {
        String affirmPath = path.substring("/affirm/".length());
        if (affirmPath.endsWith("/")) affirmPath = affirmPath.substring(0, affirmPath.length() - 1);
        if (affirmPath.isEmpty() || rawQuery == null) return UNPARSEABLE;

        Map<String, String> p = MiniHttpServer.params(rawQuery);
        if (p == null) return UNPARSEABLE;
        String[] names = {"n", "f", "t", "m", "c", "h", "x"};
        Map<String, String> d = new LinkedHashMap<>();
        for (String k : names) {
            String raw = p.get(k);
            if (raw == null) return UNPARSEABLE;
            String dec = decodeParam(raw);
            if (dec == null) return UNPARSEABLE;
            d.put(k, dec);
        }
        String vText = p.get("v");
        long version;
        if (vText == null || !vText.matches("-?[0-9]{1,18}")) return UNPARSEABLE;
        version = Long.parseLong(vText);

        String expected = md5hex(md5hex(secret) + affirmPath + d.get("n") + d.get("f") + d.get("t")
                + d.get("m") + d.get("c"));
        if (!expected.equals(d.get("h"))) return BAD_CHECK;
        if (!plausibleEmail(d.get("f"))) return BAD_FROM;
        if (!plausibleEmail(d.get("t"))) return BAD_TO;

        try {
            Path file = writeMail(affirmPath, d.get("n"), d.get("f"), d.get("t"), d.get("m"), d.get("c"),
                    d.get("x"), version);
            sent.add(new Mail(affirmPath, d.get("n"), d.get("f"), d.get("t"), d.get("m"), d.get("c"),
                    d.get("x"), version, file));
            return SENT;
        } catch (IOException e) {
            System.err.println("AffirmStub: cannot write to outbox: " + e);
            return SEND_FAILED;
        }
    }

    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss.SSS'Z'").withZone(ZoneOffset.UTC);

    /**
     * Writes one message file, UTF-8:
     * <pre>
     * Name: &lt;n&gt;            (backslash, CR and LF escaped as \\ \r \n)
     * From: &lt;f&gt;
     * To: &lt;t&gt;
     * Extra: &lt;x&gt;           (escaped like Name)
     * Version: &lt;v&gt;
     * Path: &lt;affirmPath&gt;
     * Date: &lt;ISO-8601 instant&gt;
     * Message-Bytes: &lt;UTF-8 length of m&gt;
     * Reading-Bytes: &lt;UTF-8 length of c&gt;
     *
     * ----- message -----
     * &lt;m&gt;
     * ----- reading -----
     * &lt;c&gt;
     * </pre>
     * {@link #readMail(Path)} reads it back.
     */
    private Path writeMail(String affirmPath, String name, String from, String to, String message,
                           String reading, String extra, long version) throws IOException {
        Instant now = Instant.now();
        byte[] m = message.getBytes(StandardCharsets.UTF_8);
        byte[] c = reading.getBytes(StandardCharsets.UTF_8);
        String head = "Name: " + escape(name) + "\n"
                + "From: " + from + "\n"
                + "To: " + to + "\n"
                + "Extra: " + escape(extra) + "\n"
                + "Version: " + version + "\n"
                + "Path: " + escape(affirmPath) + "\n"
                + "Date: " + now + "\n"
                + "Message-Bytes: " + m.length + "\n"
                + "Reading-Bytes: " + c.length + "\n"
                + "\n----- message -----\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(m);
        out.write("\n----- reading -----\n".getBytes(StandardCharsets.UTF_8));
        out.write(c);
        out.write('\n');

        String base = String.format("mail-%s-%06d-%s", STAMP.format(now), counter.incrementAndGet(),
                Long.toHexString(Double.doubleToLongBits(Math.random()) & 0xffffffL));
        Path tmp = outbox.resolve("." + base + ".tmp");
        Path target = outbox.resolve(base + ".txt");
        Files.write(tmp, out.toByteArray(), StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
        try {
            try {
                Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, target);
            }
        } catch (IOException e) {
            Files.deleteIfExists(tmp);
            throw e;
        }
        return target;
    }

    /** Reads a file written by this stub back into a Mail (file = the given path). */
    public static Mail readMail(Path file) throws IOException {
        byte[] all = Files.readAllBytes(file);
        byte[] sep = "\n\n----- message -----\n".getBytes(StandardCharsets.UTF_8);
        int headEnd = indexOf(all, sep);
        if (headEnd < 0) throw new IOException("not an AffirmStub mail: " + file);
        Map<String, String> h = new LinkedHashMap<>();
        for (String line : new String(all, 0, headEnd, StandardCharsets.UTF_8).split("\n")) {
            int i = line.indexOf(": ");
            if (i > 0) h.put(line.substring(0, i), line.substring(i + 2));
        }
        int mStart = headEnd + sep.length;
        int mLen = Integer.parseInt(h.get("Message-Bytes"));
        byte[] sep2 = "\n----- reading -----\n".getBytes(StandardCharsets.UTF_8);
        int cStart = mStart + mLen + sep2.length;
        int cLen = Integer.parseInt(h.get("Reading-Bytes"));
        if (cStart + cLen > all.length) throw new IOException("truncated AffirmStub mail: " + file);
        return new Mail(unescape(h.get("Path")), unescape(h.get("Name")), h.get("From"), h.get("To"),
                new String(all, mStart, mLen, StandardCharsets.UTF_8),
                new String(all, cStart, cLen, StandardCharsets.UTF_8),
                unescape(h.get("Extra")), Long.parseLong(h.get("Version")), file);
    }

    private static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
    }

    private static String unescape(String s) {
        if (s == null) return null;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                b.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                b.append(ch);
            }
        }
        return b.toString();
    }

    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
            + "@([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}");

    /** local@domain.tld with an RFC 5322 dot-atom local part; at most 254 chars, local part 64. */
    public static boolean plausibleEmail(String s) {
        if (s == null || s.length() > 254) return false;
        int at = s.indexOf('@');
        if (at < 1 || at > 64) return false;
        return EMAIL.matcher(s).matches();
    }

    // ------------------------------------------------------------------ encoding

    /** The protocol's encoding (same as the client's encodeParam); for tests. */
    public static String encodeParam(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        StringBuilder b = new StringBuilder(bytes.length * 2);
        int key = 0xA9;
        for (byte x : bytes) {
            int v = (x & 0xFF) ^ key++;
            b.append((char) ((v >> 4) + 0x67)).append((char) (0x75 - (v & 15)));
        }
        return b.toString();
    }

    /** Inverse of encodeParam; null when the text is not a valid encoding of UTF-8 text. */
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

    // ------------------------------------------------------------------ command line

    public static void main(String[] args) throws Exception {
        int port = 0;
        String secret = null;
        Path outbox = Paths.get("outbox");
        try {
            for (int i = 0; i < args.length; i++) {
                switch (args[i]) {
                    case "--port" -> port = Integer.parseInt(args[++i]);
                    case "--secret" -> secret = args[++i];
                    case "--outbox" -> outbox = Paths.get(args[++i]);
                    case "-h", "--help" -> { usage(); return; }
                    default -> throw new IllegalArgumentException("unknown argument: " + args[i]);
                }
            }
            if (secret == null) throw new IllegalArgumentException("--secret is required");
            if (port < 0 || port > 65535) throw new IllegalArgumentException("bad --port");
        } catch (RuntimeException e) {
            System.err.println("AffirmStub: " + e.getMessage());
            usage();
            System.exit(2);
        }
        AffirmStub stub = start(port, secret, outbox);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("AffirmStub listening on " + stub.baseUrl() + " (outbox " + stub.outbox()
                + ", md5 over " + java.nio.charset.Charset.defaultCharset() + " bytes)");
        Thread.currentThread().join();
    }

    private static void usage() {
        System.err.println("usage: java stubs/servers/AffirmStub.java [--port N] --secret S [--outbox DIR]");
    }

    // ------------------------------------------------------------------ HTTP

    /**
     * A minimal HTTP/1.1 server bound to 127.0.0.1: one request per connection, GET-style requests
     * (any request body is ignored), plain-text UTF-8 answers. The request target is kept as its
     * raw bytes (as ISO-8859-1 chars), so raw UTF-8 and percent-encoding both survive.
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
