// Starts the stand-ins for all the app's outside servers: DispatchServer for the dispatch server
// (host A) and WebStandIns for the web services (hosts B to E). Tests call start()/stop(); main
// runs them with a small console for sending commands to the logged-in device.
//
// System properties (all optional): standins.data (data folder, default stubs/data),
// standins.logdir (default target/standins), standins.updates (folder of <version>.apk files,
// default <data>/updates), standins.keystore (see WebStandIns).
package standins;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

public class StandIns {

    private final DispatchServer dispatch;
    private final WebStandIns web;

    private StandIns(DispatchServer dispatch, WebStandIns web) {
        this.dispatch = dispatch;
        this.web = web;
    }

    public static StandIns start() throws Exception {
        return start(Paths.get(System.getProperty("standins.data", "stubs/data")));
    }

    public static StandIns start(Path dataDir) throws Exception {
        Path logDir = Paths.get(System.getProperty("standins.logdir", "target/standins"));
        Path updates = Paths.get(System.getProperty("standins.updates", dataDir.resolve("updates").toString()));
        WebStandIns web = new WebStandIns(dataDir, updates, logDir.resolve("web.log"));
        // The dispatch server listens on the port the config service gives for the first
        // installation code.
        int port = Integer.parseInt(web.installations().rows("installations").get(0)[2]);
        DispatchServer dispatch = new DispatchServer(port, dataDir, logDir.resolve("dispatch.log"));
        dispatch.start();
        try {
            web.start();
        } catch (Exception e) {
            dispatch.stop();
            web.stop();
            throw e;
        }
        return new StandIns(dispatch, web);
    }

    public void stop() {
        dispatch.stop();
        web.stop();
    }

    public DispatchServer getDispatch() {
        return dispatch;
    }

    public WebStandIns getWeb() {
        return web;
    }

    private static final String HELP = "Commands (to the logged-in device):\n"
            + "  job <jobSendId> [jobNumber]     SENDJOB\n"
            + "  ansjob <jobSendId> [jobNumber]  SENDANSJOB\n"
            + "  cancel <jobSendId>              SENDCANCEL\n"
            + "  text <message>                  SENDMESSAGE from Control\n"
            + "  redeployed <jobSendId>          REDEPLOYEDJOBUPDATE: accepted, on route now\n"
            + "  param <key> <value>             PARAMETER_CHANGE\n"
            + "  paramreq                        PARAMETER_REQUEST\n"
            + "  logreq                          LOG_FILE_REQUEST\n"
            + "  update                          SOFTWARE_UPDATE\n"
            + "  send <type> <0|1> <msgData>     any message (type id, RequiresAck)\n"
            + "  quit";

    public static void main(String[] args) throws Exception {
        StandIns s = start();
        DispatchServer d = s.getDispatch();
        System.out.println("Stand-ins running: dispatch on 127.0.0.1:" + d.getPort()
                + ", web on 127.0.0.1:80 and :443. Logs in "
                + System.getProperty("standins.logdir", "target/standins") + "/");
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int textId = 301;
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 2);
            String cmd = w[0];
            String rest = w.length > 1 ? w[1] : "";
            String[] a = rest.split("\\s+");
            try {
                String msgId;
                if (cmd.isEmpty()) {
                    continue;
                } else if (cmd.equals("quit")) {
                    break;
                } else if (cmd.equals("job") || cmd.equals("ansjob")) {
                    DispatchServer.Job job = new DispatchServer.Job(Integer.parseInt(a[0]), a.length > 1 ? a[1] : a[0]);
                    msgId = cmd.equals("job") ? d.sendJob(job) : d.sendAnsJob(job);
                } else if (cmd.equals("cancel")) {
                    msgId = d.sendCancel(Integer.parseInt(a[0]));
                } else if (cmd.equals("text")) {
                    msgId = d.sendText(textId++, "Control", rest, 0);
                } else if (cmd.equals("redeployed")) {
                    msgId = d.sendRedeployedUpdate(Integer.parseInt(a[0]), true, new Date(), null, null, null);
                } else if (cmd.equals("param")) {
                    String[] kv = rest.split("\\s+", 2);
                    msgId = d.sendParameterChange(kv[0], kv.length > 1 ? kv[1] : "");
                } else if (cmd.equals("paramreq")) {
                    msgId = d.sendParameterRequest();
                } else if (cmd.equals("logreq")) {
                    msgId = d.sendLogFileRequest();
                } else if (cmd.equals("update")) {
                    msgId = d.sendSoftwareUpdate();
                } else if (cmd.equals("send")) {
                    String[] p = rest.split("\\s+", 3);
                    msgId = d.send(Integer.parseInt(p[0]), p[1].equals("1"), p.length > 2 ? p[2] : "");
                } else {
                    System.out.println(HELP);
                    continue;
                }
                System.out.println("sent " + msgId);
            } catch (RuntimeException e) {
                System.out.println("failed: " + e.getMessage());
            }
        }
        s.stop();
    }
}
