/*
 * Lets the user pick a time range or a single day for one vehicle, asks the backup server for that
 * vehicle's history over a socket, and collects the streamed reply into the shared recordList.
 * onCreate reads the CarPojo from the "pojo" extra. initViews creates the socket wrapper and
 * empties recordList, and setupViews wires the buttons and builds the progress dialog. A date
 * choice calls requestRecords. Its reply arrives in RecordMessageHandler in chunks, which are
 * buffered until the end marker and then parsed by loadRecords. The chart and list buttons open
 * other screens only once recordList holds rows.
 */
package com.control.oil.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.control.oil.R;
import com.control.oil.data.OilApplication;
import com.control.oil.data.ServerConfig;
import com.control.oil.network.AndroidSocket;
import com.control.oil.pojo.CarPojo;
import com.control.oil.pojo.RecordPojo;
import com.control.oil.base.BaseActivity;
import com.control.oil.util.CommonUtils;
import com.control.oil.util.OilDataParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录菜单界面
 *
 */
public class CarRecordMenu extends BaseActivity implements View.OnClickListener {
    /**
     * 历史数据存储列表
     */
    public static List<RecordPojo> recordList;
    /**
     * 车牌号
     */
    public static String licenseText;
    /**
     * 当前车辆信息
     */
    private CarPojo car;
    /**
     * Socket对象
     */
    private AndroidSocket socket;
    /**
     * 关闭按钮
     */
    private Button closeButton;
    /**
     * 时间范围按钮
     */
    private Button rangeButton;
    /**
     * 天数按钮
     */
    private Button dayButton;
    /**
     * 图表按钮
     */
    private Button chartButton;
    /**
     * 记录列表按钮
     */
    private Button recordButton;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 开始时间
     */
    private TextView startTimeView;
    /**
     * 结束时间
     */
    private TextView endTimeView;
    /**
     * 进度动画
     */
    private ProgressDialog progressDialog;
    /**
     * 历史数据消息缓冲区
     */
    private String messageBuffer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_record_menu);
        // The launching screen must put a CarPojo under "pojo"; setupViews and requestRecords
        // dereference car, so a missing extra throws a NullPointerException there.
        car = (CarPojo)getIntent().getSerializableExtra("pojo");
        initViews();
        setupViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // One socket wrapper per screen, on ServerConfig.backupPort, with replies routed to
        // RecordMessageHandler; requestRecords reuses it for every query.
        socket = new AndroidSocket(ServerConfig.serverIp,ServerConfig.backupPort,new RecordMessageHandler());
        // Replaces the static list on each creation, so rows from an earlier vehicle are dropped;
        // it stays empty until the first reply is parsed.
        recordList = new ArrayList<RecordPojo>();
        closeButton = (Button)findViewById(R.id.MenuClose);
        rangeButton = (Button)findViewById(R.id.MenuButton1);
        dayButton = (Button)findViewById(R.id.MenuButton2);
        chartButton = (Button)findViewById(R.id.MenuButton3);
        recordButton = (Button)findViewById(R.id.MenuButton4);
        titleView = (TextView)findViewById(R.id.MenuTitle);
        startTimeView = (TextView)findViewById(R.id.MenuTime1);
        endTimeView = (TextView)findViewById(R.id.MenuTime2);
    }

    /**
     * 配置控件
     */
    private void setupViews() {
        //设置监听器
        closeButton.setOnClickListener(this);
        rangeButton.setOnClickListener(this);
        dayButton.setOnClickListener(this);
        chartButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        titleView.setText(car.getLicense());
        // Stored statically next to recordList; the chart and record screens are started with no
        // extras.
        licenseText = car.getLicense();
        //设置为圆形加载
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("下载数据中...");
        progressDialog.setIndeterminate(false);
        // Not cancelable, so the spinner goes away only when loadRecords, an error reply or a
        // socket exception hides it.
        progressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.MenuButton1:
                //时间范围
                CommonUtils.showTimeRangeDialog(this, new CommonUtils.DateCallback() {
                    @Override
                    public void onMonthSelected(String startTime, String endTime) {
                        super.onMonthSelected(startTime, endTime);
                        // The range dialog hands back start and end strings through
                        // onMonthSelected, and they are passed on unchanged as the query bounds.
                        requestRecords(startTime,endTime);
                    }
                });
                break;
            case R.id.MenuButton2:
                //天(24h)
                CommonUtils.showDatePicker(this, new CommonUtils.DateCallback() {
                    @Override
                    public void onDateSelected(String date) {
                        super.onDateSelected(date);
                        // A single day becomes a full-day range: a picked date D gives D 00:00:00
                        // to D 23:59:59.
                        requestRecords(date+" 00:00:00",date+" 23:59:59");
                    }
                });
                break;
            case R.id.MenuButton3:
                // recordList is empty before any query and after a query that parsed no rows, so
                // this toast covers both cases.
                if(recordList.size()==0){
                    //无历史数据
                    Toast.makeText(getApplicationContext(), "该时段内无历史数据", Toast.LENGTH_SHORT).show();
                }else {
                    //图表
                    startActivity(new Intent(this,CarChart.class));
                }
                break;
            case R.id.MenuButton4:
                if(recordList.size()==0){
                    //无历史数据
                    Toast.makeText(getApplicationContext(), "该时段内无历史数据", Toast.LENGTH_SHORT).show();
                }else {
                    //记录列表
                    startActivity(new Intent(this,CarRecord.class));
                }
                break;
            case R.id.MenuClose:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 请求查询
     * @param startTime
     * @param endTime
     */
    private void requestRecords(String startTime,String endTime){
        // The shown bounds change before any reply arrives, so they reflect the request even if it
        // later fails.
        startTimeView.setText(startTime);
        endTimeView.setText(endTime);
        // Shows the spinner, then sends GETALLDATA;terminal;start;end followed by @serverIp@8003;
        // the answer comes back asynchronously through RecordMessageHandler.
        progressDialog.show();
        //发送查询数据指令
        socket.conAndSend("GETALLDATA;"+car.getTerminalId()+";"+startTime+";"+endTime+"@"+OilApplication.serverIp+"@8003", "");
    }

    /**
     * 加载历史数据
     * @param data
     */
    private void loadRecords(String data){
        //断开连接，处理数据，关闭对话框
        socket.unconnect();
        // Clears and refills the existing static list instead of assigning a new one, after the
        // connection has been closed.
        recordList.clear();
        recordList.addAll(OilDataParser.parseRecords(data));
        // The spinner is hidden only after parsing has finished.
        progressDialog.hide();
    }

    /**
     * Socket消息处理
     */
    class RecordMessageHandler extends AndroidSocket.AndroidSocketMessage {
        @Override
        public void getMessage(String msg) {
            // Reassembles a reply that may arrive in several chunks. A chunk containing
            // GETHISTORYOK starts messageBuffer and later chunks are appended to it. The chunk
            // containing GETOVER triggers loadRecords on the whole text and resets the buffer to
            // null. Chunks that arrive while the buffer is null and carry no start marker are
            // ignored.
            super.getMessage(msg);
            //处理服务器返回数据
            if(messageBuffer!=null && !msg.contains("GETHISTORYOK")){
                messageBuffer+=msg;
                if(msg.contains("GETOVER")){
                    loadRecords(messageBuffer);
                    messageBuffer = null;
                }
            }
            if(msg.contains("GETHISTORYOK")){
                messageBuffer = msg;
                // A reply that fits in one chunk holds both markers and is parsed at once.
                if(msg.contains("GETOVER")){
                    loadRecords(messageBuffer);
                    messageBuffer = null;
                }
            }
            // An error reply drops any partial buffer, closes the socket and hides the spinner;
            // recordList keeps the rows from the last successful query.
            if(msg.contains("GETHISTORYERROR")){
                messageBuffer = null;
                socket.unconnect();
                progressDialog.hide();
                Toast.makeText(getApplicationContext(), "数据错误.",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void getException(final String exception) {
            super.getException(exception);
            //Socket出错
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.hide();
                    Toast.makeText(getApplicationContext(), exception,Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
