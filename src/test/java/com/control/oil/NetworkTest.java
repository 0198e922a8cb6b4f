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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class NetworkTest extends AppTest {
    private static final String HISTORY = "GETALLDATA;100001;2020-1-1 00:00:00;2099-1-1 00:00:00@127.0.0.1@8003";

    @Test
    public void socketNetSendsItsParameterAndHandsOnEachLine() {
        List<String> lines = new CopyOnWriteArrayList<>();
        new SocketNet(new SocketNet.NettyMessage() {
            @Override
            public void getMessage(String message) {
                lines.add(message);
            }
        }, "127.0.0.1", relay.dataPort(), HISTORY);
        waitFor(() -> lines.contains(relay.reply(HISTORY)));
    }

    @ChannelHandler.Sharable
    static class Lines extends SimpleChannelInboundHandler<String> {
        final List<String> lines = new CopyOnWriteArrayList<>();

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) {
            lines.add(msg);
        }
    }

    @Test
    public void socketNettyBaseSendsItsParameterAndHandsOnEachLine() {
        Lines handler = new Lines();
        new SocketNettyBase("127.0.0.1", relay.dataPort(), HISTORY).connected(handler);
        waitFor(() -> handler.lines.contains(relay.reply(HISTORY)));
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
                waitFor(() -> lines.size() == 2);
                assertEquals("hello", lines.get(1));
                assertTrue(ShadowToast.shownToastCount() == 1);

                socket.send("ping");
                byte[] buf = new byte[4];
                InputStream in = peer.getInputStream();
                assertEquals(4, in.readNBytes(buf, 0, 4));
                assertEquals("ping", new String(buf, StandardCharsets.UTF_8));
                socket.unconnect();
                assertEquals(-1, in.read());
            }
        }
    }
}
