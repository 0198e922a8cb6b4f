/*
 * Connects to a server with Netty inside the constructor, sends the Parameter string once, and
 * passes each newline-terminated reply, decoded as GB18030, to a NettyMessage callback. Inbound
 * bytes go through the line framer, then the charset decoder, then MyClientHandler, while outbound
 * strings go through StringEncoder. The constructor blocks the calling thread until the connect
 * attempt completes, and the event-loop group it creates is shut down when the channel closes.
 */
package com.control.oil.network2;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.Delimiters;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import java.net.InetSocketAddress;
import java.util.List;

public class SocketNet {

    private NettyMessage nm;

    //netty网络连接
    public SocketNet(NettyMessage nm,String ip, int Port,String Parameter){
        this.nm=nm;
        final NioEventLoopGroup group = new NioEventLoopGroup();
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.handler(new ChannelInitializer<Channel>() {
                @Override
                protected void initChannel(Channel ch) throws Exception {
                    ChannelPipeline pipeline = ch.pipeline();
                    // Splits the stream at \n or \r\n and drops the delimiter; a frame longer than
                    // 8192 bytes with no delimiter raises a TooLongFrameException.
                    pipeline.addLast("framer", new DelimiterBasedFrameDecoder(8192,
                            Delimiters.lineDelimiter()));
                    pipeline.addLast("decoder", new StringDecoder() {
                        @Override
                        protected void decode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> list) throws Exception {
                            // Replaces StringDecoder's own charset handling, so each frame is read
                            // as GB18030 whatever charset the decoder was built with.
                            list.add(new String(readBuffer(buf), "GB18030"));
                        }
                    });
                    // Outbound strings use the encoder's default charset, not GB18030, and no line
                    // delimiter is added to them.
                    pipeline.addLast("encoder", new StringEncoder());
                    pipeline.addLast("handler", new MyClientHandler());
                }


            });

            bootstrap.group(group);

            ChannelFuture connect = bootstrap.connect(new InetSocketAddress(ip,Port));
            // 连接关闭（或连接失败）时释放线程组
            connect.channel().closeFuture().addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) {
                    group.shutdownGracefully();
                }
            });
            // sync waits for the connect; on a failed connect it rethrows the cause, which the
            // InterruptedException catch below does not handle.
            Channel channel = connect.sync().channel();
            // write only queues the message on the channel; the flush below sends it.
            channel.write(Parameter); //发送信息
            channel.flush();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    class MyClientHandler extends SimpleChannelInboundHandler<String> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {
            // Called on the Netty event-loop thread, once for each decoded line.
            nm.getMessage(msg);
        }
    }

    //将ByteBuf中的数据读到字节数组中返回
    private byte[] readBuffer(ByteBuf buf){
        // Copies every readable byte and advances the reader index, so the frame is fully
        // consumed.
        byte[] bs = new byte[buf.readableBytes()];
        buf.readBytes(bs);
        return bs;
    }

    public static abstract class NettyMessage {
        /**
         * Does nothing by default; a subclass overrides it to receive each line.
         */
        public void getMessage(String message){
        }
    }
}
