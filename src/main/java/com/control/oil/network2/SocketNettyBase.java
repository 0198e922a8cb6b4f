/*
 * Holds connection settings, and on connected() opens a Netty client channel that splits inbound
 * text into lines, decodes them as GB18030 and hands each line to a handler passed in by the
 * caller. Three constructors choose the host and port: the one- and two-argument forms read the
 * server address from OilApplication at construction, and the three-argument form takes both
 * directly. connected() blocks until the connection attempt finishes, then sends Parameter once;
 * each call makes a new event-loop group that is shut down when that call's channel closes.
 */
package com.control.oil.network2;

import com.control.oil.data.OilApplication;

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

public class SocketNettyBase {

    private NioEventLoopGroup group;
    private Channel channel;//Channel接口是Netty的核心，代表了网络通信

    private String ip;  //广域网ip地址
    private int Port;  //端口号
    private String Parameter; //通讯密钥

    /**
     * serverPort must be a numeric string, or Integer.parseInt throws NumberFormatException here.
     */
    public SocketNettyBase(String Parameter){
        this.ip= OilApplication.serverIp;
        this.Port=Integer.parseInt(OilApplication.serverPort);
        this.Parameter=Parameter;
    }

    public SocketNettyBase(int port,String Parameter){
        this.ip= OilApplication.serverIp;
        this.Port=port;
        this.Parameter=Parameter;
    }

    public SocketNettyBase(String ip,int port,String Parameter){
        this.ip= ip;
        this.Port=port;
        this.Parameter=Parameter;
    }

    public void connected(SimpleChannelInboundHandler<String> handler){
        // The field is replaced on every call, so an earlier group can be reached only through its
        // own close listener.
        group = new NioEventLoopGroup();
        try {
            Bootstrap b = new Bootstrap();
            b.channel(NioSocketChannel.class); //   默认nio模式
            b.handler(new ChannelInitializer<Channel>() {
                @Override
                protected void initChannel(Channel ch) throws Exception {
                    //要初始化的ChannelHandler
                    //ChannelPipeline接口代表一个能够拦截Channel的ChannelHandler实例链
                    //ChannelHandlerContext允许一个ChannelHandler与它的ChannelPipeline和其他的ChannelHandler交互
                    ChannelPipeline p = ch.pipeline();
                    // Splits at \n or \r\n and drops the delimiter; more than 8192 bytes with no
                    // delimiter raises a TooLongFrameException.
                    p.addLast("framer", new DelimiterBasedFrameDecoder(8192,
                            Delimiters.lineDelimiter()));
                    p.addLast("decoder", new StringDecoder() {
                        @Override
                        protected void decode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> list) throws Exception {
                            // Each frame is decoded as GB18030 whatever charset the StringDecoder
                            // was built with.
                            list.add(new String(readBuffer(buf), "GB18030"));
                        }
                    });
                    // Outbound text uses the encoder's default charset and gets no line delimiter
                    // added.
                    p.addLast("encoder", new StringEncoder());
                    p.addLast("handler", handler);
                }


            });
            b.group(group);

            ChannelFuture connect = b.connect(new InetSocketAddress(ip,Port));
            // 连接关闭（或连接失败）时释放本次的线程组
            final NioEventLoopGroup connectGroup = group;
            connect.channel().closeFuture().addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) {
                    connectGroup.shutdownGracefully();
                }
            });
            // If the connect fails, sync rethrows the cause out of connected() and channel keeps
            // its previous value.
            channel = connect.sync().channel();
            channel.write(Parameter); //发送信息
            channel.flush();


        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将ByteBuf中的数据读到字节数组中返回
     */
    private byte[] readBuffer(ByteBuf buf){
        // Reads every readable byte and advances the reader index, so the frame is fully consumed.
        byte[] bs = new byte[buf.readableBytes()];
        buf.readBytes(bs);
        return bs;
    }

}
