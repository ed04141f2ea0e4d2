/*
 * Checks that a TCP service answers before the app relies on it.
 */
package com.synedor.sharethis.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Network helpers. */
public class NetworkUtils {
    /** True when a TCP connection to host:port opens within timeoutMs; the probe is closed again. */
    public static boolean isReachable(String host, int port, int timeoutMs) {
        try (Socket socket = new Socket()) {
            // Blocks the calling thread for up to timeoutMs; a refused connection, an unreachable
            // host or a name that does not resolve all end in the catch and return false.
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
