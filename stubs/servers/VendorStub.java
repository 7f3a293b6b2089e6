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
 *       payload + "{$$$}" + md5hex("bla" + payload) for a configured appId (or, for a "bad hash"
 *       entry, a hash that does not match); unknown appId: empty body.
 *   GET <base>/aac/?app=<name>&hid_sha1=..                       (JumpTapCheckThread)
 *       "xxxok!" when <name> is in the approved set, else "xxxno!".
 * Other paths get 404, methods other than GET 405. Query strings of all three are recorded.
 * md5hex = lowercase hex MD5 of the string's default-charset bytes (as the client's md5Hex on
 * String.getBytes()); run with -Dfile.encoding=UTF-8 when the data is not ASCII and the client
 * is a device (UTF-8).
 *
 * Data file (UTF-8 text, one entry per line; blank lines and lines starting with # ignored;
 * fields split on '|'; in a field \| is a literal |, \\ a backslash, \n a newline, \t a tab):
 *   alert|key|id|maxUses|title|message|text0|link0|text1|link1
 *   store|appId|payload                 e.g. store|com.x|uri:market://details?id=com.x
 *                                       or   store|com.y|android.intent.action.VIEW{$$}k{$}v
 *   storebadhash|appId|payload          same, but answered with a deliberately wrong hash
 *   adapproved|appName
 * (stubs/servers/vendor-data.example.txt is an example.)
 *
 * Start by hand (JDK 17+, nothing else; from the project root):
 *   javac -d target/stubs stubs/servers/*.java && java -cp target/stubs stubs.VendorStub --port 8092 --data stubs/servers/vendor-data.example.txt
 * (--port 0 or no --port picks a free port; the chosen one is printed; --data is optional).
 * It binds 127.0.0.1 only and runs until killed. The HTTP layer is MiniHttpServer.
 *
 * In-process (e.g. JUnit; Maven compiles stubs/servers as test sources):
 *   VendorStub stub = VendorStub.start(0);            // or start(0, dataFile)
 *   stub.addAlert("7", "42", "1", "Title", "Text", "No", "", "Yes", "app:com.x");
 *   stub.putStoreLink("com.x", "uri:market://details?id=com.x");
 *   stub.addApprovedApp("MyApp");
 *   String base = stub.baseUrl();                     // "http://127.0.0.1:" + stub.port()
 *   List<String> q = stub.alertQueries();             // query strings, oldest first
 *   stub.stop();
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VendorStub {

    private final MiniHttpServer http;
    private final Object lock = new Object();
    private String alertHash;
    private String alertTail = "end";
    private final List<String> alerts = new ArrayList<>();                  // entries, elements joined
    private final Map<String, String> storeAnswers = new LinkedHashMap<>(); // appId -> market2 answer
    private final Set<String> approvedApps = new LinkedHashSet<>();
    private final List<String> alertQueries = Collections.synchronizedList(new ArrayList<>());
    private final List<String> marketQueries = Collections.synchronizedList(new ArrayList<>());
    private final List<String> adCheckQueries = Collections.synchronizedList(new ArrayList<>());

    private VendorStub(int port, Path dataFile) throws IOException {
        if (dataFile != null) loadData(dataFile);
        http = new MiniHttpServer(port, "VendorStub", this::handle);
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

    // ------------------------------------------------------------------ data

    /** Adds an alert: key, id, maxUses, title, message and the two buttons (text, link each). */
    public void addAlert(String key, String id, String maxUses, String title, String message,
                         String text0, String link0, String text1, String link1) {
        String entry = String.join("{$$}", key, id, maxUses, title, message,
                String.join("{$}", text0, link0, text1, link1));
        synchronized (lock) { alerts.add(entry); }
    }

    /** market2.php?p=appId answers payload{$$$}md5hex("bla"+payload). */
    public void putStoreLink(String appId, String payload) {
        synchronized (lock) { storeAnswers.put(appId, payload + "{$$$}" + MiniHttpServer.md5hex("bla" + payload)); }
    }

    /** market2.php?p=appId answers payload with a hash that does not match it. */
    public void putStoreLinkBadHash(String appId, String payload) {
        synchronized (lock) { storeAnswers.put(appId, payload + "{$$$}" + MiniHttpServer.md5hex("not-bla" + payload)); }
    }

    public void addApprovedApp(String appName) { synchronized (lock) { approvedApps.add(appName); } }

    /** alert.php answers with this hash instead of the alerts' own (null: their own). */
    public void setAlertHash(String hash) { synchronized (lock) { alertHash = hash; } }

    /** What follows the alerts in alert.php's answer: "end" by default; "" gives two parts, "a{$$$$}b" four. */
    public void setAlertTail(String tail) { synchronized (lock) { alertTail = tail; } }

    /** Adds the entries of a data file (format at the top of this file). */
    private void loadData(Path file) throws IOException {
        try (BufferedReader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            String line;
            int no = 0;
            while ((line = r.readLine()) != null) {
                no++;
                if (line.isBlank() || line.stripLeading().startsWith("#")) continue;
                List<String> f = splitFields(line);
                String kind = f.get(0).trim();
                int n = f.size() - 1;
                String where = file + ":" + no + ": ";
                switch (kind) {
                    case "alert" -> {
                        need(n == 9, where, "alert needs 9 fields: key|id|maxUses|title|message|text0|link0|text1|link1");
                        addAlert(f.get(1), f.get(2), f.get(3), f.get(4), f.get(5), f.get(6), f.get(7), f.get(8), f.get(9));
                    }
                    case "store" -> { need(n == 2, where, "store needs appId|payload"); putStoreLink(f.get(1), f.get(2)); }
                    case "storebadhash" -> {
                        need(n == 2, where, "storebadhash needs appId|payload");
                        putStoreLinkBadHash(f.get(1), f.get(2));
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
    private static List<String> splitFields(String line) {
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

    /** Query strings of the alert.php requests (not %-decoded; raw UTF-8 read as text), oldest first. */
    public List<String> alertQueries() { synchronized (alertQueries) { return new ArrayList<>(alertQueries); } }

    /** Query strings of the market2.php requests, oldest first. */
    public List<String> marketQueries() { synchronized (marketQueries) { return new ArrayList<>(marketQueries); } }

    /** Query strings of the /aac/ requests, oldest first. */
    public List<String> adCheckQueries() { synchronized (adCheckQueries) { return new ArrayList<>(adCheckQueries); } }

    // ------------------------------------------------------------------ services

    private MiniHttpServer.Response handle(String path, String rawQuery) {
        String query = rawQuery == null ? "" : rawQuery;
        Map<String, String> params = MiniHttpServer.params(query);
        if (params == null) params = Map.of();
        String recorded = MiniHttpServer.text(query);
        String answer;
        switch (path) {
            case "/android/alert.php" -> {
                alertQueries.add(recorded);
                answer = alertAnswer();
            }
            case "/android/market2.php" -> {
                marketQueries.add(recorded);
                String appId = params.get("p");
                synchronized (lock) { answer = appId == null ? null : storeAnswers.get(appId); }
                if (answer == null) answer = "";
            }
            case "/aac/", "/aac" -> {
                adCheckQueries.add(recorded);
                String app = params.get("app");
                synchronized (lock) { answer = app != null && approvedApps.contains(app) ? "xxxok!" : "xxxno!"; }
            }
            default -> { return MiniHttpServer.Response.notFound(); }
        }
        return MiniHttpServer.Response.ok(answer);
    }

    private String alertAnswer() {
        synchronized (lock) {
            if (alerts.isEmpty()) return "";
            String joined = String.join("{$$$}", alerts);
            return (alertHash != null ? alertHash : MiniHttpServer.md5hex(joined)) + "{$$$$}" + joined
                    + (alertTail.isEmpty() ? "" : "{$$$$}" + alertTail);
        }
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
        synchronized (stub.lock) { a = stub.alerts.size(); s = stub.storeAnswers.size(); ap = stub.approvedApps.size(); }
        System.out.println("VendorStub listening on " + stub.baseUrl() + " (" + a + " alerts, " + s
                + " store links, " + ap + " approved apps; md5 over "
                + java.nio.charset.Charset.defaultCharset() + " bytes)");
        Thread.currentThread().join();
    }

    private static void usage() {
        System.err.println("usage: java -cp target/stubs stubs.VendorStub [--port N] [--data FILE]"
                + "  (after: javac -d target/stubs stubs/servers/*.java)");
    }
}
