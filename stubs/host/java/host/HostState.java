// Stand-in for the logger web server, used by the start and the tests: its state and the answers it gives from it.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Accounts, registered loggers (by MAC, with their barcode), the records uploaded for each logger
 * and the GPS points of the uploads. Every method is one request of the app and returns the
 * fields of its reply besides seq and c. Result codes:
 * <ul>
 * <li>login: 0 id and password match; 1 wrong password; 2 unknown or empty id.</li>
 * <li>enroll: 0 registered (a new registration starts with no records); 1 unknown account;
 *     2 mac or barcode missing.</li>
 * <li>ready: 0 registered, idx = records held; 1 unknown account; 2 not registered (neither the
 *     MAC nor the barcode is known, or its delivery was completed); 3 the MAC and the barcode
 *     are registered, but not as one logger. idx is 0 unless the result is 0.</li>
 * <li>upload: "0" the file's rows added; "1" unknown account, logger not registered or completed,
 *     or no data file. An upload with a fix (lat and lng not both 0) adds a GPS point carrying the
 *     logger's latest record; gps lists all its points in upload order. stat "3" completes the
 *     delivery: later ready calls answer 2 until the logger is enrolled again.</li>
 * <li>report: 0 report written, pdf = its file name; 1 unknown account; 2 unknown logger;
 *     3 the file could not be written.</li>
 * </ul>
 */
public final class HostState {

    static final class Record {
        final String time;
        final float temp;
        final float humid;
        final String battery;

        Record(String time, float temp, float humid, String battery) {
            this.time = time;
            this.temp = temp;
            this.humid = humid;
            this.battery = battery;
        }
    }

    static final class Logger {
        final String mac;
        final String barcode;
        final String owner;
        final Map<String, String> settings;
        final List<Record> records = new ArrayList<>();
        final List<String[]> gps = new ArrayList<>(); // lat, lng, temp, humid, time
        boolean completed;

        Logger(String mac, String barcode, String owner, Map<String, String> settings) {
            this.mac = mac;
            this.barcode = barcode;
            this.owner = owner;
            this.settings = settings;
        }
    }

    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, Logger> loggers = new HashMap<>(); // by upper-case MAC

    public synchronized void addAccount(String id, String pw) {
        accounts.put(id, pw);
    }

    /** Registers a logger as enroll.do would, with no settings. */
    public synchronized void addLogger(String owner, String mac, String barcode) {
        register(owner, mac, barcode, new HashMap<>());
    }

    public synchronized int recordCount(String mac) {
        Logger logger = loggers.get(key(mac));
        return logger == null ? 0 : logger.records.size();
    }

    public synchronized boolean isRegistered(String mac) {
        Logger logger = loggers.get(key(mac));
        return logger != null && !logger.completed;
    }

    /** What enroll.do keeps of a registered logger: owner, barcode and the settings it was sent (mxtp, mntp, mxhd, mnhd, itv, at), or null. */
    public synchronized Map<String, String> enrolled(String mac) {
        Logger logger = loggers.get(key(mac));
        if (logger == null || logger.completed) return null;
        Map<String, String> fields = new HashMap<>(logger.settings);
        fields.put("owner", logger.owner);
        fields.put("barcode", logger.barcode);
        return fields;
    }

    /** Where report.do writes its files: -Dhost.reports, by default target/host-reports. */
    public File reportDir() {
        return new File(System.getProperty("host.reports", "target/host-reports"));
    }

    synchronized void clear() {
        accounts.clear();
        loggers.clear();
    }

    synchronized JsonObject login(Map<String, String> q) {
        String pw = accounts.get(q.get("id"));
        return result(pw == null ? 2 : pw.equals(q.get("pw")) ? 0 : 1);
    }

    synchronized JsonObject enroll(Map<String, String> q) {
        if (!accounts.containsKey(q.get("id"))) return result(1);
        if (blank(q.get("mac")) || blank(q.get("barcode"))) return result(2);
        Map<String, String> settings = new HashMap<>();
        for (String k : new String[] {"mxtp", "mntp", "mxhd", "mnhd", "itv", "at"}) {
            if (q.get(k) != null) settings.put(k, q.get(k));
        }
        register(q.get("id"), q.get("mac"), q.get("barcode"), settings);
        return result(0);
    }

    synchronized JsonObject ready(Map<String, String> q) {
        Logger byMac = loggers.get(key(q.get("mac")));
        Logger byBarcode = blank(q.get("barcode")) ? byMac : findBarcode(q.get("barcode"));
        int result;
        if (!accounts.containsKey(q.get("id"))) result = 1;
        else if (byMac == null && byBarcode == null) result = 2;
        else if (byMac != byBarcode) result = 3;
        else if (byMac.completed) result = 2;
        else result = 0;
        JsonObject reply = result(result);
        reply.addProperty("idx", result == 0 ? byMac.records.size() : 0);
        return reply;
    }

    synchronized JsonObject upload(Map<String, String> q, String fileName, String fileText) {
        JsonObject reply = new JsonObject();
        JsonArray gps = new JsonArray();
        reply.addProperty("result", "1");
        reply.add("gps", gps);
        Logger logger = loggers.get(key(q.get("mac")));
        if (!accounts.containsKey(q.get("id")) || logger == null || logger.completed || fileText == null
                || (!blank(q.get("barcode")) && !logger.barcode.equals(q.get("barcode")))) {
            return reply;
        }
        List<Record> rows = parseRows(fileText);
        logger.records.addAll(rows);
        if (q.get("cnt") != null && !q.get("cnt").equals(String.valueOf(rows.size()))) {
            System.out.println("[host] upload " + fileName + ": cnt " + q.get("cnt") + " but " + rows.size() + " rows");
        }
        if (hasFix(q.get("lat"), q.get("lng")) && !logger.records.isEmpty()) {
            Record last = logger.records.get(logger.records.size() - 1);
            logger.gps.add(new String[] {q.get("lat"), q.get("lng"), String.valueOf(last.temp),
                    String.valueOf(last.humid), readableTime(last.time)});
        }
        if ("3".equals(q.get("stat"))) logger.completed = true;
        for (String[] p : logger.gps) {
            JsonObject point = new JsonObject();
            point.addProperty("lat", p[0]);
            point.addProperty("lng", p[1]);
            point.addProperty("temp", p[2]);
            point.addProperty("humid", p[3]);
            point.addProperty("time", p[4]);
            gps.add(point);
        }
        reply.addProperty("result", "0");
        return reply;
    }

    synchronized JsonObject report(Map<String, String> q) {
        if (!accounts.containsKey(q.get("id"))) return result(1);
        Logger logger = loggers.get(key(q.get("mac")));
        if (logger == null || (!blank(q.get("barcode")) && !logger.barcode.equals(q.get("barcode")))) return result(2);
        String stamp = q.get("t") != null && q.get("t").matches("\\d{14}") ? q.get("t") : utc("yyyyMMddHHmmss").format(new Date());
        String name = logger.barcode.replaceAll("[^A-Za-z0-9_-]", "_") + "_" + logger.mac.replace(":", "") + "_" + stamp + ".txt";
        try {
            writeReport(new File(reportDir(), name), logger, q.get("id"), stamp);
        } catch (IOException e) {
            System.out.println("[host] report " + name + ": " + e);
            return result(3);
        }
        JsonObject reply = result(0);
        reply.addProperty("pdf", name);
        return reply;
    }

    private void register(String owner, String mac, String barcode, Map<String, String> settings) {
        loggers.values().removeIf(l -> l.barcode.equals(barcode));
        loggers.put(key(mac), new Logger(mac.toUpperCase(Locale.ROOT), barcode, owner, settings));
    }

    private Logger findBarcode(String barcode) {
        for (Logger l : loggers.values()) {
            if (l.barcode.equals(barcode)) return l;
        }
        return null;
    }

    /** The rows of the app's tab-separated file: time, temperature, humidity, battery, then unused columns. */
    private static List<Record> parseRows(String text) {
        List<Record> rows = new ArrayList<>();
        String[] lines = text.split("\r?\n");
        for (int i = 1; i < lines.length; i++) {
            String[] f = lines[i].split("\t");
            if (f.length < 3) continue;
            try {
                rows.add(new Record(f[0].trim(), number(f[1]), number(f[2]), f.length > 3 ? f[3].trim() : ""));
            } catch (NumberFormatException e) {
                System.out.println("[host] skipped row " + i + ": " + lines[i]);
            }
        }
        return rows;
    }

    private void writeReport(File file, Logger logger, String requestedBy, String stamp) throws IOException {
        file.getParentFile().mkdirs();
        Map<String, String> s = logger.settings;
        float maxT = -Float.MAX_VALUE, minT = Float.MAX_VALUE, maxH = -Float.MAX_VALUE, minH = Float.MAX_VALUE;
        double sumT = 0, sumH = 0;
        int outside = 0;
        for (Record r : logger.records) {
            maxT = Math.max(maxT, r.temp);
            minT = Math.min(minT, r.temp);
            maxH = Math.max(maxH, r.humid);
            minH = Math.min(minH, r.humid);
            sumT += r.temp;
            sumH += r.humid;
            if (outside(r.temp, s.get("mntp"), s.get("mxtp")) || outside(r.humid, s.get("mnhd"), s.get("mxhd"))) outside++;
        }
        int n = logger.records.size();
        try (PrintWriter w = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
            w.println("Logger report " + stamp + " (UTC), requested by " + requestedBy);
            w.println("Barcode: " + logger.barcode + "  MAC: " + logger.mac + "  registered by: " + logger.owner
                    + "  delivery: " + (logger.completed ? "completed" : "in progress"));
            w.println("Temperature limits (C): " + s.getOrDefault("mntp", "-") + " / " + s.getOrDefault("mxtp", "-")
                    + "  humidity limits (%RH): " + s.getOrDefault("mnhd", "-") + " / " + s.getOrDefault("mxhd", "-")
                    + "  interval (min): " + s.getOrDefault("itv", "-") + "  active since: " + unixTime(s.get("at")));
            w.println("Records: " + n + (n == 0 ? "" : String.format(Locale.ROOT,
                    "  temperature min/avg/max %.1f/%.1f/%.1f  humidity min/avg/max %.1f/%.1f/%.1f  outside limits %d",
                    minT, sumT / n, maxT, minH, sumH / n, maxH, outside)));
            if (n > 0) w.println("First: " + readableTime(logger.records.get(0).time) + "  last: " + readableTime(logger.records.get(n - 1).time));
            w.println("GPS points: " + logger.gps.size());
            for (String[] p : logger.gps) w.println("  " + p[4] + "  " + p[0] + ", " + p[1] + "  " + p[2] + " C  " + p[3] + " %RH");
            w.println();
            w.println("Time\tTemperature\tHumidity\tBattery");
            for (Record r : logger.records) {
                w.println(r.time + "\t" + String.format(Locale.ROOT, "%.1f\t%.1f", r.temp, r.humid) + "\t" + r.battery);
            }
        }
    }

    private static boolean outside(float value, String low, String high) {
        try {
            return low != null && high != null && (value < Double.parseDouble(low) || value > Double.parseDouble(high));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean hasFix(String lat, String lng) {
        try {
            return Double.parseDouble(lat) != 0 || Double.parseDouble(lng) != 0;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    private static String readableTime(String compact) {
        try {
            return utc("yyyy-MM-dd HH:mm:ss").format(utc("yyyyMMddHHmmss").parse(compact));
        } catch (ParseException e) {
            return compact;
        }
    }

    private static String unixTime(String seconds) {
        try {
            return utc("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(seconds) * 1000L)) + " (UTC)";
        } catch (NumberFormatException e) {
            return "-";
        }
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    private static float number(String text) {
        return Float.parseFloat(text.trim().replace(',', '.'));
    }

    private static JsonObject result(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", code);
        return reply;
    }

    private static String key(String mac) {
        return mac == null ? "" : mac.toUpperCase(Locale.ROOT);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
