package host;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the stand-in server (stubs/server) as its own process on 127.0.0.1 and points the app's
 * server setting at it, for a test class (@ClassRule) or the start. The port is taken once per
 * run, since the app reads the setting once; a stopped server comes back on the same port. Its
 * output goes to target/stand-in-server.log.
 */
public class StandInServer extends ExternalResource {

    private static final String SETTING = "server.url";
    private static final String PROGRAM = "stubs/server/ScoreHubServer.java";
    private static int port;
    private Process process;

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public void start() throws Exception {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            System.setProperty(SETTING, "http://127.0.0.1:" + port);
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        File log = new File("target", "stand-in-server.log");
        log.getParentFile().mkdirs();
        process = new ProcessBuilder(java, PROGRAM, String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        process.destroy();
        throw new IllegalStateException("stand-in server did not start");
    }

    public void stop() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
