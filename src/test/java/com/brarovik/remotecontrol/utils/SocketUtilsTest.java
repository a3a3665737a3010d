/*
 * Runs a local TLS server from stubs/RemoteControlServer.java in a child JVM and checks what
 * SocketUtils sends for each command. Each command is expected to produce a type 1 validation
 * frame carrying id#token, then the command frame. A reader thread queues the server's output
 * lines, and next() pulls the relevant ones. System.out is captured to see the reply SocketUtils
 * prints. The test joins SocketUtils's send thread between commands, so one exchange ends before
 * the next starts.
 */
package com.brarovik.remotecontrol.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SocketUtilsTest {
    private final BlockingQueue<String> serverLines = new LinkedBlockingQueue<>();

    @Test
    public void commandsReachTheServerAfterValidation() throws Exception {
        int port;
        // Binding port 0 lets the OS choose a free port, which is closed again so the child server
        // can bind it.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        String java = System.getProperty("java.home") + "/bin/java";
        // The java launcher runs the source file directly; merging stderr puts any startup error
        // into the same line queue.
        Process server = new ProcessBuilder(java, "stubs/RemoteControlServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    serverLines.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.start();
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Waiting for the greeting makes sure the server socket is bound before SocketUtils
            // connects.
            assertEquals("listening on port " + port, next());
            // Redirecting only after the greeting, with autoflush on, keeps just SocketUtils's own
            // printing in printed.
            System.setOut(new PrintStream(printed, true));
            SocketUtils utils = SocketUtils.getInstance();

            utils.cancelConfrim("127.0.0.1", String.valueOf(port), "cid", "token");
            assertEquals("frame type=1 value=cid#token", next());
            assertEquals("frame type=4 value=cancel", next());
            // Joining the send thread lets this exchange finish before the next command opens its
            // own connection.
            awaitSendThread(utils);

            utils.notAllowed("127.0.0.1", String.valueOf(port), "cid", "token");
            assertEquals("frame type=1 value=cid#token", next());
            assertEquals("frame type=3 value=not_allowed", next());
            awaitSendThread(utils);

            // The server replies with "command <type> (<value>) received for <validation>", so
            // this text shows both frames arrived on one connection and the reply was read back.
            assertTrue(printed.toString().contains(
                    "Server response: command 3 (not_allowed) received for cid#token"));
        } finally {
            // Restoring System.out and destroying the child run even when an assertion fails.
            System.setOut(console);
            server.destroy();
        }
    }

    /** Skips the stand-in's other lines and returns its next decoded frame or greeting. */
    private String next() throws InterruptedException {
        while (true) {
            // Each wait is capped at 30 seconds; a null poll fails the test instead of letting it
            // hang.
            String line = serverLines.poll(30, TimeUnit.SECONDS);
            assertNotNull("the stand-in server said nothing more", line);
            // Other lines, such as "replied: ..." or "connection failed: ...", are skipped.
            if (line.startsWith("frame ") || line.startsWith("listening ")) {
                return line;
            }
        }
    }

    private static void awaitSendThread(SocketUtils utils) throws Exception {
        // sendTh is private, so it is read by reflection; the join waits at most 30 seconds.
        Field sendTh = SocketUtils.class.getDeclaredField("sendTh");
        sendTh.setAccessible(true);
        ((Thread) sendTh.get(utils)).join(TimeUnit.SECONDS.toMillis(30));
    }
}
