/*
 * Stand-in for the remote-control server, which can't be had here; it is not that server.
 * A TLS server on the port given as its argument, with the keystore remoteControl.jks (password
 * KEYSTORE_PASSWORD) from its working directory as its own key and as the certificates it trusts.
 * For each connection it reads TLV frames (4-byte big-endian type, 4-byte big-endian length, value),
 * prints each one, answers one line made from the command frame, closes and waits for the next.
 *
 *     java stubs/RemoteControlServer.java 9000
 */
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

public class RemoteControlServer {
    static final int CMD_VALIDATE = 1;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        char[] password = "KEYSTORE_PASSWORD".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("remoteControl.jks")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        try (ServerSocket server = context.getServerSocketFactory().createServerSocket(port)) {
            ((SSLServerSocket) server).setNeedClientAuth(true);
            System.out.println("listening on port " + port);
            while (true) {
                try (Socket socket = server.accept()) {
                    serve(socket);
                } catch (Exception e) {
                    System.out.println("connection failed: " + e);
                }
            }
        }
    }

    static void serve(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String validation = null;
        while (true) {
            int type = in.readInt();
            byte[] value = new byte[in.readInt()];
            in.readFully(value);
            String text = new String(value, StandardCharsets.UTF_8);
            System.out.println("frame type=" + type + " value=" + text);
            if (type == CMD_VALIDATE) {
                validation = text;
                continue;
            }
            String reply = "command " + type + " (" + text + ") received for " + validation;
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            out.println(reply);
            System.out.println("replied: " + reply);
            return;
        }
    }
}
