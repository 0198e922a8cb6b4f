/*
 * Opens a plain TCP socket on a pool thread, writes one string, then passes every line the server
 * sends back to an AndroidSocketMessage callback until the server closes the stream. conAndSend
 * stores the socket, writer and reader in fields, so send can reuse the open connection and
 * unconnect can close it; both need conAndSend to have connected first. Lines reach getMessage on
 * the main thread through AsyncTask progress updates, while getException is called from the
 * background thread.
 */
package com.control.oil.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

//基于AsyncTask的Socket连接
    public class AndroidSocket {
    private String ip;
    private int port;
    private Socket socket ;
    private BufferedWriter writer ;
    private BufferedReader reader ;
    private AndroidSocketMessage nm ;
    /**
     * Only stores the target and the callback; no connection is made until conAndSend runs.
     */
    public AndroidSocket(String ip, int port,AndroidSocketMessage nm) {
        this.socket=null;
        this.writer=null;
        this.reader=null;
        this.ip = ip;
        this.port = port;
        this.nm=nm;
    }

    /**
     * 建立连接并发送数据
     * @param content
     */
    public void conAndSend(final String content,String log) {

        // The task stays alive for the whole connection, because the read loop below ends only
        // when the server closes the stream or a read fails.
        new AsyncTask<Void, String, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.e("Socket状态 ： ",log);
                try {

                    socket = new Socket(ip, port);

                    // The writer uses the platform default charset while the reader decodes UTF-8,
                    // so outgoing and incoming text may be encoded differently.
                    writer = new BufferedWriter(new OutputStreamWriter(
                            socket.getOutputStream()));

                    reader = new BufferedReader(new InputStreamReader(socket
                            .getInputStream(),"UTF-8"));

                } catch (Exception e1) {
                    nm.getException("无法建立连接");
                    return null;
                }

                try {
                    // content is written as given, with no line terminator added; flush pushes it
                    // out of the buffer at once.
                    writer.write(content);
                    writer.flush();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    nm.getException("发送失败");
                    return null;
                }

                // Server返回数据接收处理
                try {
                    String line;
                    // readLine strips the terminator and returns null once the server closes its
                    // side, which ends the loop and the task.
                    while ((line = reader.readLine()) != null) {
                        publishProgress(line);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                // Runs on the main thread, and each publishProgress call carries exactly one line,
                // so only values[0] is read.
                nm.getMessage(values[0]);
                super.onProgressUpdate(values);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// 长连接不占用串行执行器
    }

    /**
     * 取消连接
     */
    public void unconnect() {
        // Each field is checked for null, so this can run before connecting or twice; a close that
        // throws skips the closes and resets after it.
        try {
            if(writer!=null)
                writer.close();
            if(reader!=null)
                reader.close();
            if(socket!=null)
                socket.close();
            writer=null;
            reader=null;
            socket=null;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 已经连接再用，不用在关闭连接后重复连接
     * @param content
     */
    public void send(String content){
        // Needs the writer opened by conAndSend; a failed write is reported through getException
        // on the calling thread.
        try {
            this.writer.write(content);
            this.writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            nm.getException("发送失败");
        }
    }

    public Socket getSocket(){
        return socket;
    }

    /**
     * 回调类
     */
    public static abstract class AndroidSocketMessage {
        /**
         * Both callbacks do nothing by default, so a subclass overrides only the ones it needs.
         */
        public void getMessage(String message){
        }

        public void getException(String e){

        }

    }
}
