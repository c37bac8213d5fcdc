/*
 * Stand-in data server for the four remote hosts the app reads, which cannot be reached here:
 * www.surfnewsnetwork.com, www.weather.gov, www.ndbc.noaa.gov and tidesandcurrents.noaa.gov.
 * One HTTPS server on 127.0.0.1 answers for all of them by the request's Host header:
 *  - surfnewsnetwork, weather.gov and ndbc: the files of the data folder, at <folder>/<host>/<path>
 *    ("index.html" for a path ending in "/"); a path with no file is a 404;
 *  - tidesandcurrents: /cgi-bin/predictiondownload.cgi computes the high and low tides of the
 *    requested station (stnid) for the requested year (bdate) from the station's parameters in
 *    <folder>/tidesandcurrents.noaa.gov/stations.txt; an unlisted station is a 404.
 * Usage: java DataServer.java DATA_FOLDER PORT KEYSTORE PASSWORD (start-server.sh makes the key).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DataServer {
    static final String TIDES_HOST = "tidesandcurrents.noaa.gov";
    static final String TIDES_PATH = "/cgi-bin/predictiondownload.cgi";

    /** Periods in hours of the principal semidiurnal (M2) and diurnal (K1) tides. */
    static final double M2_HOURS = 12.4206012;
    static final double K1_HOURS = 23.9344696;

    private final Path mData;

    DataServer(Path data) {
        mData = data.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args[0]);
        int port = Integer.parseInt(args[1]);
        char[] password = args[3].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[2])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        DataServer handler = new DataServer(data);
        server.createContext("/", handler::handle);
        server.start();
        System.out.println("READY on 127.0.0.1:" + port + " serving " + handler.mData);
        System.out.flush();
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            if (host.equals(TIDES_HOST) && path.equals(TIDES_PATH)) {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String xml = tides(query.get("stnid"), query.get("bdate"));
                if (xml == null) {
                    send(exchange, 404, "text/plain", "No such station\n".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Path file = mData.resolve(host).resolve("." + (path.endsWith("/") ? path + "index.html" : path)).normalize();
            if (!file.startsWith(mData.resolve(host)) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, contentType(file), Files.readAllBytes(file));
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", (e + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".rss")) return "application/rss+xml";
        if (name.endsWith(".xml")) return "text/xml";
        return "application/octet-stream";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /**
     * One station per line of stations.txt: id|name|mean ft|M2 amplitude ft|K1 amplitude ft|
     * phase hours|UTC offset hours of its standard time. Returns null for an unlisted station.
     */
    String[] station(String id) throws IOException {
        Path list = mData.resolve(TIDES_HOST).resolve("stations.txt");
        if (id == null || !Files.isRegularFile(list)) return null;
        List<String> lines = Files.readAllLines(list, StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] fields = line.split("\\|");
            if (!line.startsWith("#") && fields.length == 7 && fields[0].trim().equals(id)) {
                return fields;
            }
        }
        return null;
    }

    /**
     * The year's high and low tides of the station, found minute by minute on a two-constituent
     * model h(t) = mean + m2 cos(2 pi (t - phase) / M2) + k1 cos(2 pi (t - phase) / K1), with t in
     * hours since 1970 UTC. Times are in the station's standard time, as the request's LST asks.
     */
    String tides(String id, String year) throws IOException {
        String[] s = station(id);
        if (s == null) return null;
        int y = Integer.parseInt(year.trim().substring(0, 4));
        double mean = Double.parseDouble(s[2].trim());
        double m2 = Double.parseDouble(s[3].trim());
        double k1 = Double.parseDouble(s[4].trim());
        double phase = Double.parseDouble(s[5].trim());
        ZoneOffset offset = ZoneOffset.ofHours(Integer.parseInt(s[6].trim()));

        DateTimeFormatter date = DateTimeFormatter.ofPattern("yyyy/MM/dd", Locale.US);
        DateTimeFormatter day = DateTimeFormatter.ofPattern("EEE", Locale.US);
        DateTimeFormatter time = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<datainfo>\n")
           .append("<origin>stand-in tide predictions</origin>\n")
           .append("<stationid>").append(escape(id)).append("</stationid>\n")
           .append("<stationname>").append(escape(s[1].trim())).append("</stationname>\n")
           .append("<timezone>LST</timezone>\n<datum>MLLW</datum>\n")
           .append("<BeginDate>").append(y).append("/01/01</BeginDate>\n")
           .append("<EndDate>").append(y).append("/12/31</EndDate>\n<data>\n");

        LocalDateTime start = LocalDate.of(y, 1, 1).atStartOfDay();
        long firstMinute = start.toEpochSecond(offset) / 60;
        long minutes = (LocalDate.of(y + 1, 1, 1).atStartOfDay().toEpochSecond(offset) / 60) - firstMinute;
        double before = height(firstMinute - 1, mean, m2, k1, phase);
        double now = height(firstMinute, mean, m2, k1, phase);
        for (long m = 0; m < minutes; m++) {
            double after = height(firstMinute + m + 1, mean, m2, k1, phase);
            boolean high = now > before && now >= after;
            boolean low = now < before && now <= after;
            if (high || low) {
                LocalDateTime at = start.plusMinutes(m);
                xml.append("<item>\n<date>").append(at.format(date)).append("</date>\n")
                   .append("<day>").append(at.format(day)).append("</day>\n")
                   .append("<time>").append(at.format(time)).append("</time>\n")
                   .append("<pred_in_ft>").append(String.format(Locale.US, "%.1f", now)).append("</pred_in_ft>\n")
                   .append("<pred_in_cm>").append(Math.round(now * 30.48)).append("</pred_in_cm>\n")
                   .append("<highlow>").append(high ? "H" : "L").append("</highlow>\n</item>\n");
            }
            before = now;
            now = after;
        }
        return xml.append("</data>\n</datainfo>\n").toString();
    }

    static double height(long epochMinute, double mean, double m2, double k1, double phase) {
        double hours = epochMinute / 60.0 - phase;
        return mean + m2 * Math.cos(2 * Math.PI * hours / M2_HOURS) + k1 * Math.cos(2 * Math.PI * hours / K1_HOURS);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
