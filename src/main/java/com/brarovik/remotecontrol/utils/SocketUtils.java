/*
 * Sends one short command to a server over TLS from a background thread and prints the one-line
 * reply. A single shared instance holds the current socket and its reader and writer.
 * sendCmdByThread runs connect, two sends, receive and close in that order, first a CMD_VALIDATE
 * frame carrying cid and token, then the command frame. cancelConfrim and notAllowed only pick the
 * command id and a fixed text payload.
 */
package com.brarovik.remotecontrol.utils;

import com.brarovik.remotecontrol.ssl.ClientSslContextFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SocketUtils {
    /**
     * Command ids passed as the type to TLVUtils.encode; this class itself sends CMD_VALIDATE,
     * CMD_NOT_ALLOWED and CMD_CANCEL.
     */
    public final static int CMD_EXIT = -1;
    public final static int CMD_UPLOAD_IMAGE = 0;
    public final static int CMD_VALIDATE = 1;
    public final static int CMD_RETRY = 2;
    public final static int CMD_NOT_ALLOWED = 3;
    public final static int CMD_CANCEL = 4;


    /**
     * volatile so a thread that sees it non-null in the unlocked check also sees a fully built
     * object.
     */
    private static volatile SocketUtils instance = null;
    private Socket socket;
    private BufferedReader input;
    private BufferedOutputStream output;
    private Thread sendTh;

    private SocketUtils() {

    }

    public static SocketUtils getInstance() {
        // 双重锁，确保只有一个实例被创建
        if (instance == null) {
            synchronized (SocketUtils.class) {
                if (instance == null) {
                    instance = new SocketUtils();
                }
            }
        }
        return instance;
    }

    public void connect(String host, int port) throws IOException {
        String workPath = System.getProperty("user.dir");
        // The keystore is looked up in the process working directory.
        String clientPath = workPath + "/remoteControl.jks";
        Logger.error("clientPath = %s", clientPath);
        SSLContext sslContext = ClientSslContextFactory.getClientContext(clientPath, "KEYSTORE_PASSWORD");
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        // Each connect replaces socket, input and output, so these fields hold the latest
        // connection.
        socket = sslSocketFactory.createSocket(host, port);
        input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        output = new BufferedOutputStream(socket.getOutputStream());
    }

    public void send(byte[] message) throws IOException {
        output.write(message);
        output.flush();
    }

    public String receive() throws IOException {
        // Blocks until a full line arrives; returns null once the server closes the stream.
        return input.readLine();
    }

    public void close() throws IOException {
        output.close();
        input.close();
        socket.close();
    }

    public void sendCmdByThread(String ip, int port, String cid, String token, int cmdId, byte[] message) {
        //创建线程处理
        if (sendTh == null || sendTh.getState() == Thread.State.TERMINATED) {
            sendTh = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Logger.debug("send : %s, %s, %s, %s, %s", ip, port, cid, token, new String(message));
                        SocketUtils.this.connect(ip, port);
                        // send cid token
                        byte[] data = (cid + "#" + token).getBytes();
                        byte[] tlv = TLVUtils.encode(CMD_VALIDATE, data);
                        SocketUtils.this.send(tlv);
                        // send command
                        tlv = TLVUtils.encode(cmdId, message);
                        SocketUtils.this.send(tlv);
                        boolean isClosed = socket.isClosed();
                        boolean isConnected = socket.isConnected();
                        Logger.debug("isClosed = %s, isConnected = %s", isClosed, isConnected);
                        // 等待服务器处理
                        Thread.sleep(3000);
                        String response = SocketUtils.this.receive();
                        System.out.println("Server response: " + response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Logger.debug("exit upload status task.");
                        try {
                            // If connect failed, close may act on missing or earlier streams; any
                            // exception here is swallowed.
                            SocketUtils.this.close();
                        } catch (Exception e) {
                        }
                    }
                }
            };
            sendTh.start();
        }
    }

    public void cancelConfrim(String host, String port, String cid, String token) {
        byte[] message = "cancel".getBytes();
        // Integer.parseInt throws NumberFormatException on the caller's thread if port is not a
        // number, before any thread starts.
        sendCmdByThread(host, Integer.parseInt(port), cid, token, CMD_CANCEL, message);
    }

    public void notAllowed(String host, String port, String cid, String token) {
        byte[] message = "not_allowed".getBytes();
        sendCmdByThread(host, Integer.parseInt(port), cid, token, CMD_NOT_ALLOWED, message);
    }
}
