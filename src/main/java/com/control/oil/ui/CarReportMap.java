/*
 * Shows a vehicle's refuelling rows as markers on a map. onCreate reads the row list under
 * "lstBean" and the title under "title" from the launching intent and hands the MapView to
 * initMap. setupViews then sets the title, wires the close button and calls showReportMarkers with
 * the rows.
 */
package com.control.oil.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.control.oil.R;
import com.control.oil.pojo.ReportPojo;
import com.control.oil.view.AMapActivity;

import java.util.List;

/**
 * 油量明细地图界面
 *
 */
public class CarReportMap extends AMapActivity{
    /**
     * 标题
     */
    private String title;
    private List<ReportPojo>records;
    /**
     * MapView对象
     */
    private MapView mapView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_car_report_map);
        Intent intent = getIntent();
        // Unchecked cast; the extra must hold a List of ReportPojo, as CarReport puts it.
        records = (List<ReportPojo>)intent.getSerializableExtra("lstBean");
        title = (String)intent.getSerializableExtra("title");
        mapView =(MapView) findViewById(R.id.ReportMapMap);
        // initMap receives the saved state and runs before setupViews, so the map is prepared when
        // showReportMarkers is called.
        initMap(mapView, savedInstanceState);
        setupViews();
    }

    /**
     * 配置控件
     */
    private void setupViews() {
        ((TextView) findViewById(R.id.ReportMapTitle)).setText( title);
        findViewById(R.id.ReportMapClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //加载加油记录图标
        showReportMarkers(records);
    }
}
