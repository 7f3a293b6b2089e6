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
 * Paths not under /affirm/ get 404, methods other than GET 405.
 * md5hex = lowercase hex MD5 of the string's default-charset bytes, like the client's md5Text.
 *
 * Start by hand (JDK 17+, nothing else; from the project root):
 *   javac -d target/stubs stubs/servers/*.java && java -cp target/stubs stubs.AffirmStub --port 8091 --secret SECRET --outbox /tmp/outbox
 * (--port 0 or no --port picks a free port; the chosen one is printed; --outbox defaults to
 * ./outbox). It binds 127.0.0.1 only and runs until killed. The HTTP layer is MiniHttpServer.
 *
 * In-process (e.g. JUnit; Maven compiles stubs/servers as test sources):
 *   AffirmStub stub = AffirmStub.start(0, "secret", outboxDir);
 *   String base = stub.baseUrl();              // "http://127.0.0.1:" + stub.port()
 *   List<AffirmStub.Mail> sent = stub.sent();
 *   stub.stop();
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public final class AffirmStub {

    // answer codes, as the client reads them
    private static final String SENT = "900";
    private static final String SEND_FAILED = "901";
    private static final String BAD_FROM = "902";
    private static final String BAD_TO = "903";
    private static final String BAD_CHECK = "904";
    private static final String UNPARSEABLE = "0";

    /** One accepted message, as decoded from the request, and the outbox file it was written to. */
    public record Mail(String affirmPath, String name, String from, String to, String message,
                       String reading, String extra, long version, Path file) {}

    private final String secret;
    private final Path outbox;
    private final MiniHttpServer http;
    private final List<Mail> sent = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong counter = new AtomicLong();

    private AffirmStub(int port, String secret, Path outbox) throws IOException {
        if (secret == null) throw new IllegalArgumentException("secret must not be null");
        if (outbox == null) throw new IllegalArgumentException("outbox must not be null");
        this.secret = secret;
        this.outbox = outbox.toAbsolutePath();
        Files.createDirectories(this.outbox);
        this.http = new MiniHttpServer(port, "AffirmStub", this::handle);
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving; creates outbox if needed. */
    public static AffirmStub start(int port, String secret, Path outbox) throws IOException {
        return new AffirmStub(port, secret, outbox);
    }

    /** The bound port. */
    public int port() { return http.port(); }

    /** "http://127.0.0.1:<port>"; the client's URL is baseUrl() + "/affirm/<path>/?...". */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** Messages accepted so far (answered "900"), oldest first. */
    public List<Mail> sent() { synchronized (sent) { return new ArrayList<>(sent); } }

    /** Stops serving and releases the port. */
    public void stop() { http.stop(); }

    // ------------------------------------------------------------------ protocol

    private MiniHttpServer.Response handle(String path, String rawQuery) {
        if (!path.startsWith("/affirm/")) return MiniHttpServer.Response.notFound();
        return MiniHttpServer.Response.ok(answer(path.substring("/affirm/".length()), rawQuery));
    }

    private String answer(String affirmPath, String rawQuery) {
        if (affirmPath.endsWith("/")) affirmPath = affirmPath.substring(0, affirmPath.length() - 1);
        if (affirmPath.isEmpty() || rawQuery == null) return UNPARSEABLE;

        Map<String, String> p = MiniHttpServer.params(rawQuery);
        if (p == null) return UNPARSEABLE;
        Map<String, String> d = new HashMap<>();
        for (String k : new String[] {"n", "f", "t", "m", "c", "h", "x"}) {
            String dec = p.get(k) == null ? null : decodeParam(p.get(k));
            if (dec == null) return UNPARSEABLE;
            d.put(k, dec);
        }
        String vText = p.get("v");
        if (vText == null || !vText.matches("-?[0-9]{1,18}")) return UNPARSEABLE;
        long version = Long.parseLong(vText);

        String expected = MiniHttpServer.md5hex(MiniHttpServer.md5hex(secret) + affirmPath + d.get("n") + d.get("f") + d.get("t")
                + d.get("m") + d.get("c"));
        if (!expected.equals(d.get("h"))) return BAD_CHECK;
        if (!plausibleEmail(d.get("f"))) return BAD_FROM;
        if (!plausibleEmail(d.get("t"))) return BAD_TO;

        try {
            Path file = writeMail(affirmPath, d, version);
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
     * Writes one message file (d = the decoded parameters), UTF-8, and returns its path:
     * <pre>
     * Name: &lt;n&gt;            (backslash, CR and LF escaped as \\ \r \n)
     * From: &lt;f&gt;
     * To: &lt;t&gt;
     * Extra: &lt;x&gt;           (escaped like Name)
     * Version: &lt;v&gt;
     * Path: &lt;affirmPath&gt;    (escaped like Name)
     * Date: &lt;ISO-8601 instant&gt;
     * Message-Bytes: &lt;UTF-8 length of m&gt;
     * Reading-Bytes: &lt;UTF-8 length of c&gt;
     *
     * ----- message -----
     * &lt;m&gt;
     * ----- reading -----
     * &lt;c&gt;
     * </pre>
     * It is written under a temporary name and then renamed, so a watcher never sees half a file.
     */
    private Path writeMail(String affirmPath, Map<String, String> d, long version) throws IOException {
        Instant now = Instant.now();
        byte[] m = d.get("m").getBytes(StandardCharsets.UTF_8);
        byte[] c = d.get("c").getBytes(StandardCharsets.UTF_8);
        String head = "Name: " + escape(d.get("n")) + "\n"
                + "From: " + d.get("f") + "\n"
                + "To: " + d.get("t") + "\n"
                + "Extra: " + escape(d.get("x")) + "\n"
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

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
    }

    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
            + "@([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}");

    /** local@domain.tld with an RFC 5322 dot-atom local part; at most 254 chars, local part 64. */
    private static boolean plausibleEmail(String s) {
        if (s.length() > 254) return false;
        int at = s.indexOf('@');
        return at >= 1 && at <= 64 && EMAIL.matcher(s).matches();
    }

    /** Inverse of the client's encodeParam; null when the text is not a valid encoding of UTF-8 text. */
    private static String decodeParam(String encoded) {
        if (encoded.length() % 2 != 0) return null;
        byte[] out = new byte[encoded.length() / 2];
        int key = 0xA9;
        for (int i = 0; i < out.length; i++, key++) {
            int hi = encoded.charAt(2 * i) - 0x67;
            int lo = 0x75 - encoded.charAt(2 * i + 1);
            if (hi < 0 || lo < 0 || lo > 15) return null;
            int b = ((hi << 4) | lo) ^ key;
            if (b > 0xFF) return null;
            out[i] = (byte) b;
        }
        return MiniHttpServer.strictUtf8(out);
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
        System.out.println("AffirmStub listening on " + stub.baseUrl() + " (outbox " + stub.outbox
                + ", md5 over " + java.nio.charset.Charset.defaultCharset() + " bytes)");
        Thread.currentThread().join();
    }

    private static void usage() {
        System.err.println("usage: java -cp target/stubs stubs.AffirmStub [--port N] --secret S [--outbox DIR]"
                + "  (after: javac -d target/stubs stubs/servers/*.java)");
    }
}
