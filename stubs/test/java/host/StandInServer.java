package host;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the stand-in server (stubs/server) as its own process on 127.0.0.1 and points the app's
 * server setting at it. The port is taken once per run, since the app reads the setting once; a
 * stopped server comes back on the same port.
 */
public class StandInServer {

    private static final String SETTING = "server.url";
    private static final String PROGRAM = "stubs/server/ScoreHubServer.java";
    private static int port;
    private final Process process;

    private StandInServer(Process process) {
        this.process = process;
    }

    public static StandInServer start() throws Exception {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            System.setProperty(SETTING, "http://127.0.0.1:" + port);
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, PROGRAM, String.valueOf(port)).inheritIO().start();
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return new StandInServer(process);
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        process.destroy();
        throw new IllegalStateException("stand-in server did not start");
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
