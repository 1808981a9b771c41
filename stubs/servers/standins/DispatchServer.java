// Stand-in for the dispatch server (host A): the socket server at ServerIp:ServerPort that the
// app's MessageManagerService connects to. It is not a rebuild of that server, only enough of it
// for the app's code to run: it listens on 127.0.0.1, sends the one byte the app waits for on
// connect, frames <PdaMsg> both ways as the app does, ACKs every message that asks for one
// (unless a test turns ACKs off), can drop the device's connection,
// answers VALIDATE, PARAMS, EXTRA_PARAMS and LOGIN from stubs/data/dispatch.txt (and
// stubs/data/forms.json), logs each message it receives, decoded, and sends what a test or the
// console tells it to the logged-in device.
package standins;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DispatchServer {

    /** Field separator of MsgData. */
    public static final String SEP = "^~^";
    /** Part separator of PARAMS and EXTRA_PARAMS records. */
    private static final String PART = "<*>";
    /** The wire date format, device-local time (as remote/ParseUtils). */
    private static final String WIRE_DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";

    // Data section -> record prefix, in the order they are sent.
    private static final String[][] PARAMS_RECORDS = {
            {"drivers", "d"}, {"vehicles", "veh"}, {"inspection templates", "vt"},
            {"inspection items", "vti"}, {"settings", "s"}};
    private static final String[][] EXTRA_PARAMS_RECORDS = {
            {"outcome codes", "o"}, {"acceptance statements", "r"}, {"items present", "i"},
            {"preset texts", "m"}, {"waivers", "w"}, {"waiver items", "wi"},
            {"driver activity types", "drvAct"}, {"inventory items", "inventory"}};

    // Message type ids of enums/MessageType, for the log.
    private static final Map<Integer, String> TYPE_NAMES = new HashMap<Integer, String>();
    static {
        String names = "0 VALIDATE,1 PARAMS,2 LOGIN,3 LOGOUT,4 SENDMESSAGE,5 DOMESSAGEREAD,"
                + "6 DAILYVEHICLECHECK,7 ACCEPTJOB,8 ONROUTE,9 ATSCENE,10 CLEAR,11 COMPLETE,12 UPDATE,"
                + "13 RECOVERYCONDITION,14 DELIVERYCONDITION,15 JOBIMAGE,18 ROADSIDEREPORT,"
                + "19 FUEL_ENTRY,20 JOB_RISK_ASSESMENT,21 ACCEPT_CANCEL,22 REJECT_JOB,23 VEHICLE_CHECK,"
                + "24 VEHICLE_CHECK_IMAGE,28 VEHICLE_INVENTORY_CHECK,40 EXTRA_PARAMS,"
                + "50 PARAMETER_CHANGE,51 SENDJOB,52 SENDCANCEL,53 SENDANSJOB,54 REDEPLOYJOB,"
                + "55 TAKEBACKJOB,56 REDEPLOYEDJOBUPDATE,57 WAIVERREPORT,59 SEND_COMPLETED_FORMS,"
                + "61 SEND_COMPLETED_FORM_IMAGES,99 ACK,100 HEARTBEAT,101 TRACKING,103 SOFTWARE_UPDATE,"
                + "104 LOG_FILE_REQUEST,105 LOG_FILE_RESPONSE,106 PARAMETER_REQUEST,107 CLOCK_IN,"
                + "108 CLOCK_OUT,110 DRIVER_ACTIVITY,111 HOLIDAY_REQUEST,112 VEHICLE_INVENTORYCHECK_IMAGE,"
                + "113 ADDITIONAL_DRIVER_ADDED_TO_JOB,114 PDA_TO_RMS_JOB_UPLOADED_FILE_INFO,"
                + "115 PDA_TO_RMS_RED_LAMP_INFO";
        for (String pair : names.split(",")) {
            String[] p = pair.split(" ");
            TYPE_NAMES.put(Integer.valueOf(p[0]), p[1]);
        }
    }

    private static final Pattern BASE64_RUN = Pattern.compile("[A-Za-z0-9+/=]{200,}");

    public static String typeName(int type) {
        String name = TYPE_NAMES.get(type);
        return (name != null ? name : "UNKNOWN") + "(" + type + ")";
    }

    /**
     * A message received from the app, as sent (MsgData is not escaped by the app).
     */
    public static class Received {
        public final long time;
        public final int connection;
        public final String msgId;
        public final int type;
        public final boolean requiresAck;
        public final String data;
        /** MsgData split on ^~^, trailing empty fields kept. */
        public final String[] fields;
        private boolean taken;

        Received(int connection, String msgId, int type, boolean requiresAck, String data) {
            this.time = System.currentTimeMillis();
            this.connection = connection;
            this.msgId = msgId;
            this.type = type;
            this.requiresAck = requiresAck;
            this.data = data;
            this.fields = data.split("\\^~\\^", -1);
        }

        /** Field i, or null past the end. */
        public String field(int i) {
            return i < fields.length ? fields[i] : null;
        }

        /** Decoded, with long Base64 runs (file payloads) shortened. */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(typeName(type)).append(" ack=").append(requiresAck ? 1 : 0)
                    .append(" id=").append(msgId).append(" #").append(connection);
            for (String f : fields) {
                sb.append("\n    | ");
                Matcher m = BASE64_RUN.matcher(f);
                int from = 0;
                while (m.find()) {
                    sb.append(f, from, m.start()).append("[base64, ").append(m.end() - m.start()).append(" chars]");
                    from = m.end();
                }
                sb.append(f, from, f.length());
            }
            return sb.toString();
        }
    }

    /**
     * A job for SENDJOB / SENDANSJOB: the 34 fields that remote/response/SendJobResponse reads,
     * filled with sensible values; set any public field before sending.
     */
    public static class Job {
        public int jobSendId;
        public String ownerName = "Mr A Owner";
        public String vehicleLocation = "M1 J5 northbound";
        public String vehicleDetails = "Ford Focus, blue";
        public Date currentDateTime = new Date();
        public Date eta = new Date(System.currentTimeMillis() + 30 * 60 * 1000L);
        public String orderNumber;
        public String notes = "Customer waiting at the vehicle";
        public String fault = "Flat tyre";
        public String destination = "Home address";
        public int damageImageId = 1;
        public String fuelType = "1";
        public String gearbox = "0";
        public String passengers = "2";
        public String account = "Acme Motor Club";
        /** Numeric: the app does Integer.valueOf(jobNumber) on completion. */
        public String jobNumber;
        public String phone = "07700900000";
        public String gps = "51.5074,-0.1278";
        public String memberNo = "MEM1";
        public boolean faultOutcomeAnsStandard = false;
        public int ringOnApproachMinutes = 0;
        public boolean imagesRequired = false;
        public boolean canSendToOtherPda = true;
        public Date bookEarliest;
        public Date bookLatest;
        public String contractCode = "C1";
        public String vcrfEmail = "ops@example.com";
        public String destinationGps = "51.4545,-2.5879";
        public String buddyVehicleReg = "";
        public String altPhone = "";
        /** 1 recovery, 4 redelivery. */
        public int rmsJobType = 1;
        public String vcrfAccountId = "1";
        public String vehicleReg = "AB12CDE";
        public boolean hasTrailer = false;

        public Job(int jobSendId, String jobNumber) {
            this.jobSendId = jobSendId;
            this.jobNumber = jobNumber;
            this.orderNumber = "ORD-" + jobSendId;
        }

        public String toMsgData() {
            Object[] f = {jobSendId, ownerName, vehicleLocation, vehicleDetails,
                    formatDate(currentDateTime), formatDate(eta), orderNumber, notes, fault,
                    destination, damageImageId, fuelType, gearbox, passengers, account, jobNumber,
                    phone, gps, memberNo, bool(faultOutcomeAnsStandard), ringOnApproachMinutes,
                    bool(imagesRequired), bool(canSendToOtherPda), formatDate(bookEarliest),
                    formatDate(bookLatest), contractCode, vcrfEmail, destinationGps,
                    buddyVehicleReg, altPhone, rmsJobType, vcrfAccountId, vehicleReg,
                    bool(hasTrailer)};
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < f.length; i++) {
                if (i > 0) {
                    sb.append(SEP);
                }
                sb.append(f[i] == null ? "" : f[i]);
            }
            return sb.toString();
        }
    }

    private final int port;
    private final StandInData data;
    private final Path formsFile;
    private final Path logFile;
    private final List<Received> received = new ArrayList<Received>();
    private final List<Conn> connections = new ArrayList<Conn>();
    private ServerSocket serverSocket;
    private Conn loggedIn;
    private int connectionCount;
    private volatile boolean acknowledging = true;

    /**
     * @param dataDir holds dispatch.txt and, optionally, forms.json
     * @param logFile where each message received and sent is logged
     */
    public DispatchServer(int port, Path dataDir, Path logFile) throws IOException {
        this.port = port;
        this.data = StandInData.load(dataDir.resolve("dispatch.txt"));
        this.formsFile = dataDir.resolve("forms.json");
        this.logFile = logFile;
    }

    public void start() throws IOException {
        Files.createDirectories(logFile.toAbsolutePath().getParent());
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        log("listening on 127.0.0.1:" + port);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "standins-dispatch-accept");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        synchronized (connections) {
            for (Conn c : connections) {
                c.close();
            }
            connections.clear();
        }
    }

    public int getPort() {
        return port;
    }

    /** The data the replies are built from; changes apply to later replies. */
    public StandInData data() {
        return data;
    }

    /** Everything received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<Received>(received);
        }
    }

    /**
     * The oldest received message of this type not yet returned by await, waiting up to
     * timeoutMs for one to arrive; null on timeout.
     */
    public Received await(int msgType, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (Received r : received) {
                    if (r.type == msgType && !r.taken) {
                        r.taken = true;
                        return r;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    received.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    /** True while a device that has sent LOGIN (and not LOGOUT) is connected. */
    public synchronized boolean isLoggedIn() {
        return loggedIn != null;
    }

    /** While off, no message is ACKed, as when the server's acks are lost. */
    public void setAcknowledging(boolean on) {
        acknowledging = on;
    }

    /** Closes the logged-in device's connection, as a dropped line would. */
    public void dropConnection() {
        Conn c;
        synchronized (this) {
            c = loggedIn;
        }
        if (c != null) {
            log("#" + c.no + " dropped");
            c.close();
        }
    }

    // Commands to the logged-in device. Each returns the MsgId it sent.

    public String sendJob(Job job) {
        return send(51, true, job.toMsgData());
    }

    public String sendAnsJob(Job job) {
        return send(53, true, job.toMsgData());
    }

    public String sendCancel(int jobSendId) {
        return send(52, true, String.valueOf(jobSendId));
    }

    /** jobId 0 for a message not about a job. */
    public String sendText(int msgSendId, String fromUser, String text, int jobId) {
        return send(4, true, msgSendId + SEP + fromUser + SEP + text + SEP + (jobId == 0 ? "" : String.valueOf(jobId)));
    }

    /** Null dates are sent empty; the furthest stage given wins on the device. */
    public String sendRedeployedUpdate(int jobSendId, boolean accepted, Date onRoute, Date atScene, Date clear,
                                       Date complete) {
        return send(56, false, jobSendId + SEP + bool(accepted) + SEP + formatDate(onRoute) + SEP
                + formatDate(atScene) + SEP + formatDate(clear) + SEP + formatDate(complete));
    }

    public String sendParameterChange(String key, String value) {
        return send(50, false, key + SEP + value);
    }

    public String sendParameterRequest() {
        return send(106, false, "");
    }

    public String sendLogFileRequest() {
        return send(104, false, "");
    }

    public String sendSoftwareUpdate() {
        return send(103, false, "");
    }

    /**
     * Sends any message to the logged-in device. Throws IllegalStateException when no device is
     * logged in or the write fails.
     */
    public String send(int type, boolean requiresAck, String msgData) {
        Conn c;
        synchronized (this) {
            c = loggedIn;
        }
        if (c == null) {
            throw new IllegalStateException("no device logged in to the dispatch stand-in");
        }
        try {
            return c.send(type, requiresAck, msgData);
        } catch (IOException e) {
            throw new IllegalStateException("send to device failed: " + e, e);
        }
    }

    // Replies built from the data file.

    private String validateReply() {
        return value("validate", "pdaValid") + SEP + formatDate(new Date()) + SEP + SEP
                + value("validate", "softUpdateRequired") + SEP + value("validate", "apiLevelExpired") + SEP
                + value("validate", "apiLevelExpiresIn2Months") + SEP + dateValue(value("validate", "apiLevelExpiryDate"));
    }

    private String loginReply() {
        return value("login", "pdaValid") + SEP + value("login", "softUpdateRequired") + SEP
                + dateValue(value("login", "dailyCheckDue")) + SEP + dateValue(value("login", "inventoryCheckDue"))
                + SEP + value("login", "employeeGUID");
    }

    private String paramsReply(String[][] records, boolean withForms) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] rec : records) {
            for (String[] row : data.rows(rec[0])) {
                if (sb.length() > 0) {
                    sb.append(SEP);
                }
                sb.append(rec[1]);
                for (String col : row) {
                    sb.append(PART).append(col);
                }
            }
        }
        if (withForms && Files.exists(formsFile)) {
            // One line without the comment lines: the JSON goes into a single record.
            StringBuilder json = new StringBuilder();
            for (String line : Files.readAllLines(formsFile, StandardCharsets.UTF_8)) {
                if (!line.trim().startsWith("#")) {
                    json.append(line.trim());
                }
            }
            if (sb.length() > 0) {
                sb.append(SEP);
            }
            sb.append("forms").append(PART).append(json);
        }
        return sb.toString();
    }

    private String value(String section, String key) {
        String v = data.value(section, key);
        return v == null ? "" : v;
    }

    /** A whole number is days from now (negative: in the past); other text is sent as is. */
    private static String dateValue(String v) {
        if (v.matches("[+-]?\\d+")) {
            return formatDate(new Date(System.currentTimeMillis() + Long.parseLong(v.replace("+", "")) * 86400000L));
        }
        return v;
    }

    public static String formatDate(Date d) {
        return d == null ? "" : new SimpleDateFormat(WIRE_DATE_TIME_FORMAT, Locale.US).format(d);
    }

    private static String bool(boolean b) {
        return b ? "1" : "0";
    }

    // ACK type as remote/MessageAckType: 0 job related, 1 text message, 2 anything else.
    private static int ackType(int type) {
        if (type == 4 || type == 5) {
            return 1;
        }
        if ((type >= 7 && type <= 15) || type == 18 || type == 20 || type == 21 || type == 22
                || type == 54 || type == 55 || type == 57 || type == 113 || type == 114) {
            return 0;
        }
        return 2;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                final Conn c;
                synchronized (connections) {
                    c = new Conn(++connectionCount, s);
                    connections.add(c);
                }
                Thread t = new Thread(c, "standins-dispatch-" + c.no);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void handle(Conn c, String frame) throws IOException {
        String msgId = between(frame, "<MsgId>", "</MsgId>").trim();
        int type;
        try {
            type = Integer.parseInt(between(frame, "<MsgType>", "</MsgType>").trim());
        } catch (NumberFormatException e) {
            type = -1;
        }
        boolean requiresAck = "1".equals(between(frame, "<RequiresAck>", "</RequiresAck>").trim());
        // The app does not escape MsgData, so the last </MsgData> ends it.
        String msgData = "";
        int s = frame.indexOf("<MsgData>");
        int e = frame.lastIndexOf("</MsgData>");
        if (s >= 0 && e > s) {
            msgData = frame.substring(s + "<MsgData>".length(), e);
        }
        Received r = new Received(c.no, msgId, type, requiresAck, msgData);

        synchronized (this) {
            if (type == 2) {
                loggedIn = c;
            } else if (type == 3 && loggedIn == c) {
                loggedIn = null;
            }
        }
        log("IN  " + r);
        synchronized (received) {
            received.add(r);
            received.notifyAll();
        }

        if (requiresAck && acknowledging) {
            c.send(99, false, msgId + SEP + ackType(type));
        }
        switch (type) {
            case 0:
                c.send(0, false, validateReply());
                break;
            case 1:
                c.send(1, false, paramsReply(PARAMS_RECORDS, false));
                break;
            case 40:
                c.send(40, false, paramsReply(EXTRA_PARAMS_RECORDS, true));
                break;
            case 2:
                c.send(2, false, loginReply());
                // "^~^1^~^version" after the vehicle asks for the extra params.
                if ("1".equals(r.field(3))) {
                    c.send(40, false, paramsReply(EXTRA_PARAMS_RECORDS, true));
                }
                break;
            default:
                break;
        }
    }

    private static String between(String s, String open, String close) {
        int a = s.indexOf(open);
        int b = s.indexOf(close);
        if (a < 0 || b < a) {
            return "";
        }
        return s.substring(a + open.length(), b);
    }

    // The app parses with an XML parser: escape markup, and send non-ASCII as character
    // references so no multibyte character is split across its 1024-byte reads.
    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '&') {
                sb.append("&amp;");
            } else if (ch == '<') {
                sb.append("&lt;");
            } else if (ch == '>') {
                sb.append("&gt;");
            } else if (ch > 126) {
                sb.append("&#").append((int) ch).append(';');
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    synchronized void log(String line) {
        String text = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + line + "\n";
        try {
            Files.write(logFile, text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (IOException ignored) {
        }
    }

    private class Conn implements Runnable {
        final int no;
        final Socket socket;
        final OutputStream out;

        Conn(int no, Socket socket) throws IOException {
            this.no = no;
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized String send(int type, boolean requiresAck, String msgData) throws IOException {
            String msgId = UUID.randomUUID().toString();
            String frame = "<PdaMsg><MsgId>" + msgId + "</MsgId><MsgType>" + type + "</MsgType><RequiresAck>"
                    + bool(requiresAck) + "</RequiresAck><MsgData>" + escape(msgData) + "</MsgData></PdaMsg>";
            out.write(frame.getBytes(StandardCharsets.US_ASCII));
            out.flush();
            log("OUT " + new Received(no, msgId, type, requiresAck, msgData));
            return msgId;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            log("#" + no + " connected from " + socket.getRemoteSocketAddress());
            try {
                // The app reads one byte (1-255) before anything else.
                synchronized (this) {
                    out.write(1);
                    out.flush();
                }
                Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                StringBuilder buf = new StringBuilder();
                char[] chunk = new char[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.append(chunk, 0, n);
                    int end;
                    while ((end = buf.indexOf("</PdaMsg>")) >= 0) {
                        end += "</PdaMsg>".length();
                        int start = buf.indexOf("<PdaMsg>");
                        if (start >= 0 && start < end) {
                            handle(this, buf.substring(start, end));
                        } else {
                            log("#" + no + " dropped unframed text: " + buf.substring(0, end));
                        }
                        buf.delete(0, end);
                    }
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    log("#" + no + " " + e);
                }
            } finally {
                close();
                synchronized (DispatchServer.this) {
                    if (loggedIn == this) {
                        loggedIn = null;
                    }
                }
                synchronized (connections) {
                    connections.remove(this);
                }
                log("#" + no + " closed");
            }
        }
    }
}
