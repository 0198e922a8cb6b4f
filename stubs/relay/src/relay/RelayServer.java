// Replacement for the relay server that the app talks to (../shared/PROTOCOL.md): the real one is
// an outside server that can't be had here. It listens on loopback only and builds every reply
// from its own data file (format in the README): users, firms, cars, GPS points and oil rows.
//
// Run on its own: java stubs/relay/src/relay/RelayServer.java stubs/relay/sample-data.txt [loginPort dataPort]
package relay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RelayServer implements AutoCloseable {
    /** At most this many lines in one watch stream, one every WATCH_INTERVAL_MS. */
    static final int WATCH_MAX_LINES = 50;
    static final long WATCH_INTERVAL_MS = 300;
    /** How long a validated connection waits for the request that follows (BEGINNEWWATCH). */
    static final int FOLLOW_UP_TIMEOUT_MS = 10000;

    private static final Pattern REQUEST_END = Pattern.compile("@[^@]*@\\d+$");
    private static final Pattern QUOTED = Pattern.compile("'([^']+)'");
    private static final Pattern ONE_ID = Pattern.compile("in\\('([^']+)'\\)");
    private static final Pattern OIL_RANGE = Pattern.compile("GPSDate>= '([^']+)' and GPSDate<'([^']+)'");

    private final List<String[]> users = new ArrayList<>();
    private final List<String[]> firms = new ArrayList<>();
    private final List<String[]> cars = new ArrayList<>();
    private final List<String[]> gps = new ArrayList<>();
    private final List<String[]> oil = new ArrayList<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private volatile boolean running = true;

    public RelayServer(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",", -1);
            String[] rest = Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "user": users.add(rest); break;
                case "firm": firms.add(rest); break;
                case "car": cars.add(rest); break;
                case "gps": gps.add(rest); break;
                case "oil": oil.add(rest); break;
                default: throw new IOException("unknown record kind: " + line);
            }
        }
        gps.sort((a, b) -> a[1].compareTo(b[1]));
        oil.sort((a, b) -> (a[0] + a[1]).compareTo(b[0] + b[1]));
    }

    /** Listens on 127.0.0.1 at both ports (0 picks a free one) and serves each connection on its own thread. */
    public static RelayServer start(Path dataFile, int loginPort, int dataPort) throws IOException {
        RelayServer relay = new RelayServer(dataFile);
        relay.listen(loginPort);
        relay.listen(dataPort);
        return relay;
    }

    public int loginPort() {
        return servers.get(0).getLocalPort();
    }

    public int dataPort() {
        return servers.get(1).getLocalPort();
    }

    private void listen(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        servers.add(server);
        Thread acceptor = new Thread(() -> {
            while (running) {
                try {
                    final Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket), "relay-connection");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "relay-" + server.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @Override
    public void close() throws IOException {
        running = false;
        for (ServerSocket server : servers) {
            server.close();
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String request = readRequest(in);
            if (request == null) {
                return;
            }
            if (request.startsWith("UserValidate:")) {
                boolean ok = validate(request);
                write(out, ok ? "UserValidateOK" : "UserValidateFAIL");
                if (ok) {
                    // The same connection may go on with a watch request.
                    s.setSoTimeout(FOLLOW_UP_TIMEOUT_MS);
                    String next = readRequest(in);
                    if (next != null && next.startsWith("BEGINNEWWATCH:")) {
                        watch(next, out);
                    }
                }
            } else {
                write(out, reply(request));
            }
        } catch (SocketTimeoutException e) {
            // nothing followed the login: close
        } catch (IOException | InterruptedException e) {
            // the app closed the connection first
        }
    }

    /** A request is one write with no terminator, ending in @ip@port. Null once the peer has closed. */
    private static String readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
            String request = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            if (REQUEST_END.matcher(request).find()) {
                return request;
            }
        }
        return null;
    }

    private static void write(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String body(String request) {
        return request.substring(0, request.indexOf('@'));
    }

    private boolean validate(String request) {
        String[] f = body(request).split(":", -1);
        return f.length == 3 && findUser(f[1], f[2]) != null;
    }

    private String[] findUser(String name, String password) {
        for (String[] user : users) {
            if (user[0].equals(name) && user[1].equals(password)) {
                return user;
            }
        }
        return null;
    }

    private String[] findCar(String terminalId) {
        for (String[] car : cars) {
            if (car[0].equals(terminalId)) {
                return car;
            }
        }
        return null;
    }

    public String reply(String request) {
        String body = body(request);
        if (body.startsWith("GETBASEDATA;")) {
            return baseData(body);
        }
        if (body.startsWith("GETGPSREPORT;")) {
            try {
                return body.contains("Tab_CurrentGPS") ? currentGps(body) : oilList(body);
            } catch (ParseException | RuntimeException e) {
                return "GETGPSREPORTERROR";
            }
        }
        if (body.startsWith("GETALLDATA;")) {
            try {
                return history(body);
            } catch (ParseException | RuntimeException e) {
                return "GETHISTORYERROR";
            }
        }
        return "UNKNOWNREQUEST";
    }

    /** The firms listed for the user (with the cars of those firms); none for an unknown pair. */
    private String baseData(String body) {
        String[] f = body.split(";", -1);
        String[] user = f.length == 3 ? findUser(f[1], f[2]) : null;
        Set<String> firmIds = new LinkedHashSet<>();
        if (user != null) {
            firmIds.addAll(Arrays.asList(user[2].trim().split("\\s+")));
        }
        List<String> firmRecords = new ArrayList<>();
        for (String[] firm : firms) {
            if (firmIds.contains(firm[0])) {
                firmRecords.add(String.join(",", firm));
            }
        }
        List<String> carRecords = new ArrayList<>();
        for (String[] car : cars) {
            if (firmIds.contains(car[5])) {
                carRecords.add(String.join(",", car[0], car[1], car[2], car[3], car[4], car[5],
                        "-", "-", "-", car[6], car[7], car[8]));
            }
        }
        return "GETBASEDATAOK;0;" + (user != null ? "1" : "0") + ";" + String.join("|", firmRecords)
                + ";" + String.join("|", carRecords) + ";GETOVER";
    }

    /** The latest point of each terminal named in the IN list. */
    private String currentGps(String body) {
        List<String> records = new ArrayList<>();
        Matcher m = QUOTED.matcher(body.substring(body.indexOf(" in(")));
        while (m.find()) {
            String[] latest = null;
            for (String[] point : gps) {
                if (point[0].equals(m.group(1))) {
                    latest = point;
                }
            }
            if (latest != null) {
                records.add(String.join(",", "-", latest[0], latest[2], latest[3],
                        String.valueOf((int) Float.parseFloat(latest[4])), latest[5], latest[6], "-", latest[1]));
            }
        }
        return "GETGPSREPORTOK;0;" + String.join("|", records) + ";GETOVER";
    }

    private String oilList(String body) throws ParseException {
        Matcher id = ONE_ID.matcher(body);
        Matcher range = OIL_RANGE.matcher(body);
        if (!body.contains("Tab_OilList") || !id.find() || !range.find()) {
            throw new ParseException(body, 0);
        }
        Date start = parseDate(range.group(1));
        Date end = parseDate(range.group(2));
        List<String> records = new ArrayList<>();
        for (String[] row : oil) {
            Date date = parseDate(row[1]);
            if (row[0].equals(id.group(1)) && !date.before(start) && date.before(end)) {
                records.add(String.join(",", row[0], "-", "-", row[1], row[2], row[3], row[4], row[5],
                        row[6], row[7], row[8], row[9]));
            }
        }
        return "GETGPSREPORTOK;0;" + String.join("|", records) + ";GETOVER";
    }

    /** The terminal's points from start to end, oldest first, with oil in litres as the car's settings give it. */
    private String history(String body) throws ParseException {
        String[] f = body.split(";", -1);
        if (f.length != 4) {
            throw new ParseException(body, 0);
        }
        Date start = parseDate(f[2]);
        Date end = parseDate(f[3]);
        String[] car = findCar(f[1]);
        List<String> records = new ArrayList<>();
        for (String[] point : gps) {
            Date date = parseDate(point[1]);
            if (point[0].equals(f[1]) && !date.before(start) && !date.after(end)) {
                records.add(String.join(",", point[2], point[3], point[4], point[5],
                        litres(car, point[6]), "-", point[1]));
            }
        }
        return "GETHISTORYOK;0;" + String.join("|", records) + ";GETOVER";
    }

    private static String litres(String[] car, String raw) {
        if (car == null) {
            return raw;
        }
        float value = Float.parseFloat(car[8]) + Float.parseFloat(raw) * Float.parseFloat(car[7]);
        return String.format(Locale.US, "%.1f", value);
    }

    /** Streams the terminal's points as 60ea lines, oldest first, bounded in count and time. */
    private void watch(String request, OutputStream out) throws IOException, InterruptedException {
        String[] f = body(request).split(":", -1);
        String terminalId = f.length == 3 ? f[2] : "";
        int sent = 0;
        for (String[] point : gps) {
            if (point[0].equals(terminalId) && sent < WATCH_MAX_LINES) {
                Thread.sleep(WATCH_INTERVAL_MS);
                write(out, watchLine(point));
                sent++;
            }
        }
    }

    /** The fixed-offset hex line that CommonUtils.parseGpsData reads. */
    static String watchLine(String[] point) {
        try {
            String time = new SimpleDateFormat("yyMMddHHmmss").format(parseDate(point[1]));
            int raw = Integer.parseInt(point[6]);
            return "60ea" + point[0] + time + coordinate(point[3]) + coordinate(point[2])
                    + String.format("%02X%04X", Integer.parseInt(point[4]) & 0xFF, Integer.parseInt(point[5]) & 0xFFFF)
                    + "0000000000" + String.format("%02X%02X", (raw >> 8) & 0xFF, raw & 0xFF);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Degrees as the float degrees*100+minutes, in the 8 hex digits of its bits. */
    private static String coordinate(String degrees) {
        double value = Double.parseDouble(degrees);
        int whole = (int) value;
        return String.format("%08X", Float.floatToIntBits((float) (whole * 100 + (value - whole) * 60)));
    }

    private static Date parseDate(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        format.setLenient(false);
        return format.parse(text.trim());
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1 && args.length != 3) {
            System.err.println("usage: RelayServer <data-file> [loginPort dataPort]");
            System.exit(2);
        }
        int loginPort = args.length == 3 ? Integer.parseInt(args[1]) : 12802;
        int dataPort = args.length == 3 ? Integer.parseInt(args[2]) : 12801;
        RelayServer relay = start(Paths.get(args[0]), loginPort, dataPort);
        System.out.println("relay on 127.0.0.1: login " + relay.loginPort() + ", data " + relay.dataPort());
        Thread.currentThread().join();
    }
}
