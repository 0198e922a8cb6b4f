/*
 * Opens a plain TCP socket to a configurable host and port on an AsyncTask pool thread and hands
 * each line the server sends to a NettyMessageTest callback on the main thread. connect keeps the
 * socket, writer and reader in fields that send and unconnect use later, so both need the
 * background connect to have succeeded first. A failed connection is shown as a toast posted to
 * the main looper, and a line equal to "@success" also shows a toast before it is passed on.
 */
package com.control.oil.network2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

//专用于test模式socket连接
public class TestSocket {
    private Socket socket = null;
    private BufferedWriter writer = null;
    private BufferedReader reader = null;
    /**
     * The test host and port, each changed through a constructor.
     */
    private String ip = "203.0.113.10";//测试模式
    private int port = 12802;//测试模式

    /**
     * Keeps the default test host and replaces only the port.
     */
    public TestSocket(int port){
        this.port = port;
    }

    public TestSocket(String ip, int port){
        this.ip = ip;
        this.port = port;
    }

    public void connect(final Context activity, final TestSocket.NettyMessageTest nm) {

        new AsyncTask<Void, String, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    socket = new Socket(ip, port);// 与传感器建立连接
                    writer = new BufferedWriter(new OutputStreamWriter(
                            socket.getOutputStream()));
                    // No charset is given, so replies are decoded with the platform default.
                    reader = new BufferedReader(new InputStreamReader(socket
                            .getInputStream()));// 获取读取服务端的内容

                } catch (UnknownHostException e1) {
                    // UnknownHostException is itself an IOException, and both catch branches take
                    // the same path.
                    showFailure(activity);
                    return null;
                } catch (IOException e1) {
                    showFailure(activity);
                    return null;
                }

                // Server返回数据接收处理
                try {
                    String line;
                    // The loop ends when the server closes its side, as readLine then returns
                    // null, or when a read throws.
                    while ((line = reader.readLine()) != null) {
                        publishProgress(line);
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {

                // readLine strips line terminators, so only a line whose whole text is @success
                // matches; that line still goes on to the log and the callback below.
                if (values[0].equals("@success")) {
                    Toast.makeText(activity, "\ufffd\ufffd\ufffd\u04f3\u0279\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
                }
                Log.e("\ufffd\ufffd\ufffd\ufffd\u02f5", values[0] + "\n");

                nm.getMessage(values[0]);
                super.onProgressUpdate(values);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// 长连接不占用串行执行器
    }

    /**
     * 连接失败提示：Toast只能在主线程显示
     */
    private void showFailure(final Context activity) {
        // doInBackground runs off the main thread, so the toast is posted to the context's main
        // looper and not shown directly.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "无法建立连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 取消连接
     */
    public void unconnect() {
        try {
            // All three fields must have been set by a completed connect; a close that throws
            // skips the ones after it.
            writer.close();
            reader.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送数据
     * @param content
     */
    public void send(String content){
        try {
            // No line terminator is added, and flush sends the buffered text at once; errors are
            // only printed, never passed to the callback.
            writer.write(content);
            writer.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调类
     */
    public static abstract class NettyMessageTest{
        /**
         * Does nothing by default; a subclass overrides it to receive each line.
         */
        public void getMessage(String message){
        }
    }
}
