/*
 * Checks three socket clients against local endpoints. SocketNet and SocketNettyBase each send
 * HISTORY to the relay's data port, must hand on its single reply line exactly once, and must end
 * their Netty event loop once the relay closes. TestSocket is driven by a plain ServerSocket
 * acting as its peer: lines it reads reach the listener, a success line raises one toast, send
 * writes to the peer and unconnect closes the link. A refused connection must give a toast and no
 * uncaught exception on any thread.
 */
package com.control.oil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.control.oil.network2.SocketNet;
import com.control.oil.network2.SocketNettyBase;
import com.control.oil.network2.TestSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class NetworkTest extends AppTest {
    /**
     * One request, a GETALLDATA query for terminal 100001 over a time range, followed by the
     * @-separated host and port.
     */
    private static final String HISTORY = "GETALLDATA;100001;2020-1-1 00:00:00;2099-1-1 00:00:00@127.0.0.1@8003";

    /** The live event loop threads that were not running before. */
    private static List<Thread> eventLoopsSince(Set<Thread> before) {
        // Netty's default thread factory names NioEventLoopGroup threads starting with
        // nioEventLoopGroup, and getAllStackTraces lists only live threads. An empty result
        // therefore means every loop started after the snapshot has ended, while loops left by
        // earlier tests are skipped.
        List<Thread> loops = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("nioEventLoopGroup")) {
                loops.add(thread);
            }
        }
        return loops;
    }

    @Test
    public void socketNetSendsItsParameterAndHandsOnEachLine() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Copy-on-write because the listener runs on the Netty thread while waitFor reads on the
        // test thread.
        List<String> lines = new CopyOnWriteArrayList<>();
        new SocketNet(new SocketNet.NettyMessage() {
            @Override
            public void getMessage(String message) {
                lines.add(message);
            }
        }, "127.0.0.1", relay.dataPort(), HISTORY);
        waitFor(() -> lines.contains(relay.reply(HISTORY)));
        // The relay closes once it has answered: the event loop ends, and each line came once.
        waitFor(() -> eventLoopsSince(before).isEmpty());
        // Equality with a one-item list proves the reply was neither split nor handed on twice.
        assertEquals(List.of(relay.reply(HISTORY)), lines);
    }

    /** Keeps every message that the pipeline hands on, lines or not. */
    @ChannelHandler.Sharable
    static class Lines extends SimpleChannelInboundHandler<String> {
        final List<Object> lines = new CopyOnWriteArrayList<>();

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            // super still runs, so Strings reach channelRead0 and are released, and other types go
            // on down the pipeline. The final equality with one String thus shows the pipeline
            // delivers whole decoded lines.
            lines.add(msg);
            super.channelRead(ctx, msg);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) {
        }
    }

    @Test
    public void socketNettyBaseSendsItsParameterAndHandsOnEachLine() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Lines handler = new Lines();
        new SocketNettyBase("127.0.0.1", relay.dataPort(), HISTORY).connected(handler);
        waitFor(() -> handler.lines.contains(relay.reply(HISTORY)));
        waitFor(() -> eventLoopsSince(before).isEmpty());
        assertEquals(List.of(relay.reply(HISTORY)), handler.lines);
    }

    @Test
    public void testSocketReadsLinesToastsSuccessSendsAndUnconnects() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<String> lines = new CopyOnWriteArrayList<>();
            TestSocket socket = new TestSocket("127.0.0.1", server.getLocalPort());
            socket.connect(RuntimeEnvironment.getApplication(), new TestSocket.NettyMessageTest() {
                @Override
                public void getMessage(String message) {
                    lines.add(message);
                }
            });
            try (Socket peer = server.accept()) {
                OutputStream out = peer.getOutputStream();
                out.write("@success\nhello\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                // Two entries show the @success line is handed on as well as hello; one toast was
                // shown for them.
                waitFor(() -> lines.size() == 2);
                assertEquals("hello", lines.get(1));
                assertTrue(ShadowToast.shownToastCount() == 1);

                socket.send("ping");
                byte[] buf = new byte[4];
                InputStream in = peer.getInputStream();
                // readNBytes blocks until four bytes arrive, so this waits for send to reach the
                // peer.
                assertEquals(4, in.readNBytes(buf, 0, 4));
                assertEquals("ping", new String(buf, StandardCharsets.UTF_8));
                socket.unconnect();
                // -1 is end of stream: unconnect closed the connection from the client side.
                assertEquals(-1, in.read());
            }
        }
    }

    @Test
    public void testSocketSaysSoWhenItCannotConnect() throws Exception {
        // Binding and closing at once leaves a port with nothing listening, so the connect is
        // refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler catches exceptions from any thread that has no handler of its own.
        // It is restored in finally so later tests keep the old one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            new TestSocket("127.0.0.1", closed.getLocalPort()).connect(RuntimeEnvironment.getApplication(),
                    new TestSocket.NettyMessageTest() {
                    });
            waitForToast("无法建立连接");
            // The pause gives a failure that comes after the toast time to reach the handler
            // before crashes is checked.
            Thread.sleep(200);
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
