/*
 * Replays a recorded track from CarRecordMenu.recordList on the map. loadRecords draws the route
 * through every record, then thins a copy down to the points used for the markers and the seek
 * bar. The seek bar, the index field and the previous and next buttons all refer to positions in
 * that thinned list, and each move calls focusRecord. The node button shows all records.
 */
package com.control.oil.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.control.oil.R;
import com.control.oil.pojo.RecordPojo;
import com.control.oil.view.AMapActivity;

import java.util.ArrayList;
import java.util.List;

public class CarRecord extends AMapActivity implements View.OnClickListener {
    private Button closeButton, nodeButton, prevButton, nextButton;// 退出
    private TextView titleText, timeText;
    private MapView mapView;
    private SeekBar seekBar;

    private List<RecordPojo> records;
    /**
     * Current position in the thinned list, kept in step by the buttons and by onProgressChanged.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_record_map);
        mapView = (MapView) findViewById(R.id.CarRecordMap);
        this.initMap(mapView, savedInstanceState);
        initViews();
        loadRecords();
    }

    /**
     * 初始化views
     */
    private void initViews() {
        prevButton = (Button) findViewById(R.id.SeeOn);
        prevButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.SeeNext);
        nextButton.setOnClickListener(this);
        closeButton = (Button) findViewById(R.id.RecordClose);
        closeButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.RecordTitle);
        timeText = (TextView) findViewById(R.id.myTextView);
        seekBar = (SeekBar) findViewById(R.id.mySeekBar);
        nodeButton = (Button) findViewById(R.id.RecordNode);
        nodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            finish();
        }
        if (view == nodeButton) {
            showAllRecords();
        }
        if (view == prevButton) {
            // The index is held at the ends: previous at 0, and next at the last point below, stay
            // where they are.
            if (index == 0) {

            } else {
                --index;
            }
            seekBar.setProgress(index);
            focusRecord(index);
        }
        if (view == nextButton) {
            if (index == (records.size() - 1)) {

            } else {
                ++index;
            }
            seekBar.setProgress(index);
            focusRecord(index);
        }
    }

    private void loadRecords() {
        this.titleText.setText(CarRecordMenu.licenseText);
        records = CarRecordMenu.recordList;
        // With no records, the route, the markers and the seek bar are left unset.
        if (records == null || records.size() == 0)
            return;
        // A copy is thinned below, so CarRecordMenu.recordList, which CarChart also reads, stays whole.
        records = new ArrayList<RecordPojo>(records);
        // The route uses every record; only the markers and the seek bar use the thinned list.
        drawRecordRoute(records);
        thinRecords(records);
        showRecordMarkers(records);
        // Max is size - 1, so every progress value is a valid index into records.
        seekBar.setMax(records.size() - 1);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    /**
     * 按记录数量抽稀轨迹点
     */
    private void thinRecords(List<RecordPojo> records) {
        // Over 200 records, keeps every (size/100)th; from 31 to 200, every (size/30)th. Both
        // start at that step and never take the last record. From 1 to 30, keeps just the first
        // and last. For example, 250 records (step 2) keep indices 2 to 248, 124 points, and 45
        // records (step 1) keep 1 to 43. A single record is kept twice.
        int size = records.size();
        List<RecordPojo> sparse = new ArrayList<RecordPojo>();

        if (size > 200) {
            for (int i = size / 100; i < size - 1; i += size / 100) {
                sparse.add(records.get(i));
            }
        }

        if (size <= 200 && size > 30) {
            for (int i = size / 30; i < size - 1; i += size / 30) {
                sparse.add(records.get(i));
            }
        }

        if (size <= 30 && size >= 1) {
            sparse.add(records.get(0));
            sparse.add(records.get(size - 1));
        }

        // Works in place, so the caller's list becomes the thinned one.
        records.clear();
        records.addAll(sparse);
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            RecordPojo record = records.get(progress);
            timeText.setText(record.getRTime() + "," + "油量："
                    + record.getOil() + "L");
            index = progress;
            focusRecord(progress);
        }
    };
}
