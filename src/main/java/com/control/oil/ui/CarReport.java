/*
 * Shows a monthly fuel report for one vehicle: a list of daily rows plus totals of fuel used,
 * added and reduced, with a toggle to a list of only the refuelling days. On creation it requests
 * the current month. The year and month buttons, the month picker and the up/down arrows all lead
 * into loadReport, which sends a GETGPSREPORT query only when the chosen month differs from the
 * one shown on the buttons. ReportMessageHandler buffers the streamed reply until its end marker
 * and passes it to handleReport. That method fills dataList and oilAddList, refreshes the adapter
 * and recomputes the totals, and the refuelling rows can be opened on a map in CarReportMap.
 */
package com.control.oil.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.control.oil.R;
import com.control.oil.adapter.ReportAdapter;
import com.control.oil.util.OilDataParser;
import com.control.oil.util.CommonUtils;
import com.control.oil.base.BaseActivity;
import com.control.oil.data.OilApplication;
import com.control.oil.data.ServerConfig;
import com.control.oil.network.AndroidSocket;
import com.control.oil.pojo.CarPojo;
import com.control.oil.pojo.ReportPojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 油量报表界面
 *
 */
public class CarReport extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {


    /**
     * 用于记录筛选日期
     */
    Date selectedDate;
    /**
     * 底部日期布局
     */
    RelativeLayout dateLayout;
    /**
     * 底部报表项目布局
     */
    LinearLayout itemsLayout;
    /**
     * Socket对象
     */
    private AndroidSocket socket;
    /**
     * 当前车辆信息
     */
    private CarPojo car;
    /**
     * 进度对话框
     */
    private ProgressDialog progressDialog;
    /**
     * 年份按钮
     */
    private Button yearButton;
    /**
     * 月份按钮
     */
    private Button monthButton;
    /**
     * 油量明细按钮
     */
    private Button addOilButton;
    /**
     * 信息列表
     */
    private ListView reportList;
    /**
     * 列表数据
     */
    private List<ReportPojo> dataList;
    /**
     * 加油记录列表
     */
    private List<ReportPojo> oilAddList;
    /**
     * 列表适配器
     */
    private ReportAdapter adapter;
    /**
     * 里程
     */
    private TextView mileageView;
    /**
     * 用油
     */
    private TextView oilUsedView;
    /**
     * 加油
     */
    private TextView oilAddedView;
    /**
     * 少油
     */
    private TextView oilReducedView;
    /**
     * 当前时间
     */
    private Time time;
    /**
     * 总用油量
     */
    private float totalUsed;
    /**
     * 总加油量
     */
    private float totalAdded;
    /**
     * 总少油量
     */
    private float totalReduced;
    /**
     * 消息缓冲区
     */
    private String messageBuffer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_car_report);
        // The launching screen must supply a CarPojo under "pojo"; the title, the query and the
        // map intent all dereference car.
        car = (CarPojo) getIntent().getSerializableExtra("pojo");
        initViews();
        setupViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        time = new Time();
        // The socket targets ServerConfig.backupPort and delivers every reply to
        // ReportMessageHandler.
        socket = new AndroidSocket(ServerConfig.serverIp, ServerConfig.backupPort,
                new ReportMessageHandler());
        // dataList holds every parsed daily row, and oilAddList holds the subset with oil added.
        // Both list objects live for the whole screen because the adapters keep references to them
        // and handleReport refills them in place.
        dataList = new ArrayList<ReportPojo>();
        oilAddList = new ArrayList<ReportPojo>();
        findViewById(R.id.ReportClose).setOnClickListener(this);
        findViewById(R.id.ReportUp).setOnClickListener(this);
        findViewById(R.id.ReportDown).setOnClickListener(this);
        findViewById(R.id.AddOilButton).setOnClickListener(this);
        dateLayout = (RelativeLayout) findViewById(R.id.ReportDate);
        itemsLayout = (LinearLayout) findViewById(R.id.ReportItems);
        addOilButton = (Button) findViewById(R.id.AddOilButton);
        yearButton = (Button) findViewById(R.id.ReportYear);
        monthButton = (Button) findViewById(R.id.ReportMonth);
        yearButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        mileageView = (TextView) findViewById(R.id.PortItem_1);
        oilUsedView = (TextView) findViewById(R.id.PortItem_2);
        oilAddedView = (TextView) findViewById(R.id.PortItem_3);
        oilReducedView = (TextView) findViewById(R.id.PortItem_4);
        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.ReportButToggle);
        toggleButton.setOnCheckedChangeListener(this);
        //日期列表
        reportList = (ListView) findViewById(R.id.ReportList);
        // Starts on the daily list; onCheckedChanged swaps in an adapter over the other list.
        adapter = new ReportAdapter(this, dataList);
        reportList.setAdapter(adapter);
    }

    /**
     * 配置控件
     */
    private void setupViews() {
        // Time.month is zero-based, hence the +1 below: month index 4 requests month 5.
        time.setToNow();
        ((TextView) findViewById(R.id.ReportTitle)).setText(car.getLicense());
        //设置进度条
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("更新数据中...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // Requests the current month at start; if the buttons' text from the layout already equals
        // it, loadReport sends nothing.
        loadReport(time.year + "", (time.month + 1) + "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.AddOilButton:
                //加油图标按钮
                Intent intent = new Intent(CarReport.this, CarReportMap.class);
                // The refuelling rows go to the map screen as a Serializable extra under
                // "lstBean", so every ReportPojo in it must be serializable.
                intent.putExtra("lstBean",(Serializable) oilAddList);
                intent.putExtra("title",car.getLicense());
                startActivity(intent);
                break;
            case R.id.ReportClose:
                //关闭
                finish();
                break;
            case R.id.ReportDown:
                //增加日期
                Calendar calendar = Calendar.getInstance();
              // Builds a year-month string from the button texts and lets CommonUtils.shiftMonth
              // move it in the "+" direction. The year and zero-based month are then read back
              // from the returned Date through Calendar.
              selectedDate = CommonUtils.shiftMonth(yearButton.getText()+"-"+monthButton.getText(), "+");//yyyy-MM
                calendar.setTime(selectedDate);
                loadReport(calendar.get(Calendar.YEAR) + "", (calendar.get(Calendar.MONTH) + 1) + "");
                break;
            case R.id.ReportMonth:
                //月份选择
                CommonUtils.showMonthPicker(this, new DateRangeCallback());
                break;
            case R.id.ReportUp:
                //减少日期
                calendar = Calendar.getInstance();
                // Same as the down arrow but with "-"; both rely on the buttons holding the last
                // requested year and month, which loadReport sets before sending.
                selectedDate = CommonUtils.shiftMonth(yearButton.getText()+"-"+monthButton.getText(), "-");
                calendar.setTime(selectedDate);
                loadReport(calendar.get(Calendar.YEAR) + "", (calendar.get(Calendar.MONTH) + 1) + "");
                break;
            case R.id.ReportYear:
                //年选择
                CommonUtils.showMonthPicker(this, new DateRangeCallback());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each switch builds a fresh adapter and stores it in the adapter field, so
        // notifyDataSetChanged in handleReport and in the error path refreshes the list currently
        // on screen.
        if (isChecked) {
            //切换油量明细
            itemsLayout.setVisibility(View.GONE);
            addOilButton.setVisibility(View.VISIBLE);
            adapter = new ReportAdapter(this, oilAddList);
            reportList.setAdapter(adapter);
        } else {
            //切换每日报表
            itemsLayout.setVisibility(View.VISIBLE);
            addOilButton.setVisibility(View.GONE);
            adapter = new ReportAdapter(this, dataList);
            reportList.setAdapter(adapter);
        }
    }

    /**
     * 用于加载数据
     * @param year
     * @param month
     */
    private void loadReport(String year, String month) {
        // Skips the request when year and month equal the buttons' text, so picking the shown
        // month again does not refetch. The buttons are updated before sending, so the arrows then
        // step from the new month.
        if (!(yearButton.getText().toString().equals(year) &&
                monthButton.getText().toString().equals(month))) {
            yearButton.setText(year);
            monthButton.setText(month);
            progressDialog.show();
            // parseInt throws NumberFormatException on non-numeric text. The month becomes a
            // GPSDate range that is embedded, with the terminal id, in a GETGPSREPORT command
            // selecting from Tab_OilList ordered by DeviceID and GPSDate, followed by
            // @serverIp@8003.
            int y = Integer.parseInt(year);
            int m = Integer.parseInt(month);
            String start = "";
            String end = "";
            // December rolls into the next year: for year Y and month 12 the range is Y-12-1
            // 00:00:00 up to (Y+1)-1-1 00:00:00, while month 5 gives Y-5-1 to Y-6-1. The end bound
            // is exclusive in the query, so each day of the month is covered once.
            if (m == 12) {
                start = "" + y + "-" + m + "-1 00:00:00";
                end = "" + (y + 1) + "" + "-1-1 00:00:00";
            } else {
                start = "" + y + "-" + m + "-1 00:00:00";
                end = "" + y + "-" + (m + 1) + "-1 00:00:00";
            }
            //发送获取数据报表指令
            socket.conAndSend("GETGPSREPORT; Tab_OilList;" +
                            "select * from Tab_OilList where DeviceID in('"
                            + car.getTerminalId() + "') " + "and GPSDate>= '" + start
                            + "' and GPSDate<'" + end + "' order by DeviceID,GPSDate;"+
                            "@"+OilApplication.serverIp+"@8003"
                    , "");
        }
    }

    /**
     * Closes the socket and refills dataList from the full reply. Rows with OilAdd above zero are
     * copied into oilAddList, the visible adapter is refreshed and the spinner is hidden.
     * OilConsum, OilAdd and OilRedu are then summed over all daily rows for the bottom totals. A
     * non-numeric field makes Float.parseFloat throw partway through.
     */
    private void handleReport(String data) {
        //处理数据
        socket.unconnect();
        dataList.clear();
        dataList.addAll(OilDataParser.parseReports(data));
        //提取有加油记录
        oilAddList.clear();
        for(ReportPojo reportPojo:dataList){
            // Rows with zero or negative OilAdd are left out, so the refuelling view lists only
            // days on which oil was added.
            if(Float.parseFloat(reportPojo.getOilAdd())>0.00){
                oilAddList.add(reportPojo);
            }
        }
        adapter.notifyDataSetChanged();
        progressDialog.hide();

        //重新计算总和
        totalUsed = totalAdded = totalReduced = 0;
        // The totals are reset just before this loop, so each reply replaces the previous month's
        // figures; an empty reply leaves all three at 0.
        for (ReportPojo report : dataList) {
            totalUsed += Float.parseFloat(report.getOilConsum());
            totalAdded += Float.parseFloat(report.getOilAdd());
            totalReduced += Float.parseFloat(report.getOilRedu());
        }
        // Mileage is always written as 0.0; the other three totals go through
        // CommonUtils.formatDecimal.
        mileageView.setText("里程(KM)\n0.0");
        oilUsedView.setText("用油(L)\n" + CommonUtils.formatDecimal("" + totalUsed));
        oilAddedView.setText("加油(L)\n" + CommonUtils.formatDecimal("" + totalAdded));
        oilReducedView.setText("少油(L)\n" + CommonUtils.formatDecimal("" + totalReduced));
    }

    /**
     * 月份范围
     *
     */
    class DateRangeCallback extends CommonUtils.DateCallback {

        @Override
        public void onMonthSelected(String year, String month) {
            // The picker's year and month strings go straight to loadReport, which ignores them if
            // they equal the month already shown.
            super.onMonthSelected(year, month);
            loadReport(year, month);
        }

    }

    /**
     * Socket消息处理
     *
     */
    class ReportMessageHandler extends AndroidSocket.AndroidSocketMessage {

        @Override
        public void getMessage(String msg) {
            // Uses the same chunk assembly as the history screen, with GETGPSREPORTOK as the start
            // marker and GETOVER as the end marker. The start chunk opens messageBuffer and later
            // chunks are appended. The end chunk hands the whole text to handleReport and clears
            // the buffer.
            super.getMessage(msg);
            //处理服务器返回数据
            if (messageBuffer != null && !msg.contains("GETGPSREPORTOK")) {
                messageBuffer += msg;
                if (msg.contains("GETOVER")) {
                    handleReport(messageBuffer);
                    messageBuffer = null;
                }
            }
            if (msg.contains("GETGPSREPORTOK")) {
                messageBuffer = msg;
                // A one-chunk reply that carries both markers is handled immediately.
                if (msg.contains("GETOVER")) {
                    handleReport(messageBuffer);
                    messageBuffer = null;
                }
            }
            // On an error reply the daily list and the four totals are blanked, so no figures from
            // the previously shown month remain on screen.
            if (msg.contains("GETGPSREPORTERROR")) {
                messageBuffer = null;
                socket.unconnect();
                progressDialog.hide();
                Toast.makeText(getApplicationContext(), "数据错误.",
                        Toast.LENGTH_LONG).show();
                dataList.clear();
                adapter.notifyDataSetChanged();
                mileageView.setText("里程(KM)\n0.0");
                oilUsedView.setText("用油(L)\n0.0");
                oilAddedView.setText("加油(L)\n0.0");
                oilReducedView.setText("少油(L)\n0.0");
            }
        }

        @Override
        public void getException(final String exception) {
            // The buffer is not reset here; a later start chunk simply replaces whatever was
            // partly collected.
            super.getException(exception);
            //Socket错误
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.hide();
                    Toast.makeText(getApplicationContext(), exception,
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

}
