/*
 * Plain JUnit tests of the app's JNI-backed System class, run on the host. exec returns a shell
 * command's exit status, sendfd passes a descriptor over a Unix domain socket and reports failure
 * as -1, and getABI names the host's ABI. The class name hides java.lang.System, which is why the
 * JDK class is written out in full.
 */
package com.callelio.ss;

import org.junit.Test;

import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;

/** The JNI library, outside Robolectric: a native library loads into one class loader only. */
public class SystemTest {
    @Test
    public void execReturnsTheExitStatus() {
        assertEquals(0, System.exec("true"));
        // exit is a shell builtin, so a status of 3 shows the string runs through a shell.
        assertEquals(3, System.exec("exit 3"));
    }

    @Test
    public void sendfdHandsADescriptorToTheListener() throws Exception {
        Path path = Files.createTempDirectory("sendfd").resolve("sock");
        try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
            server.bind(UnixDomainSocketAddress.of(path));

            assertEquals(0, System.sendfd(1, path.toString()));
            try (SocketChannel peer = server.accept()) {
                // The descriptor travels as control data; the ordinary data the channel reads is a
                // single byte.
                assertEquals(1, peer.read(ByteBuffer.allocate(4)));
            }
            // Not an open descriptor
            assertEquals(-1, System.sendfd(-1, path.toString()));
        }
        Files.delete(path);
        // With the socket file deleted nothing listens at that path, so the send fails with -1.
        assertEquals(-1, System.sendfd(1, path.toString()));
    }

    @Test
    public void getABINamesThisMachine() {
        String arch = java.lang.System.getProperty("os.arch");
        // aarch64 maps to arm64-v8a; any other architecture is expected to be x86_64.
        assertEquals(arch.equals("aarch64") ? "arm64-v8a" : "x86_64", System.getABI());
    }
}
