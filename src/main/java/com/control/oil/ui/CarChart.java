package com.control.oil.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.control.oil.R;
import com.control.oil.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.model.b;
import lecho.lib.hellocharts.model.j;
import lecho.lib.hellocharts.model.k;
import lecho.lib.hellocharts.model.m;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PreviewLineChartView;

/**
 * Shows the recorded oil per record for the car chosen in CarRecordMenu. recordList and
 * licenseText must be set before this activity starts.
 */
public class CarChart extends BaseActivity {
    private TextView titleText, timeText, oilText;
    private LineChartView lineChart;
    private PreviewLineChartView previewChart;
    private k lineData;
    private k previewData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_car_chart);
        bindViews();
        buildChartData();
        setupCharts();
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.ChartTitle);
        timeText = (TextView) findViewById(R.id.ChartTime);
        oilText = (TextView) findViewById(R.id.ChartOil);
        lineChart = (LineChartView) findViewById(R.id.chart);
        previewChart = (PreviewLineChartView) findViewById(R.id.chart_preview);
        findViewById(R.id.ChartClose).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private void setupCharts() {
        titleText.setText(CarRecordMenu.licenseText);
        // Zoom and scroll are off on the main chart. It follows the viewport chosen in the preview
        // chart through ViewportListener.
        lineChart.setZoomEnabled(false);
        lineChart.setScrollEnabled(false);
        lineChart.setLineChartData(lineData);
        previewChart.setLineChartData(previewData);
        previewChart.setViewportChangeListener(new ViewportListener());
        Viewport tempViewport = new Viewport(lineChart.getMaximumViewport());
        tempViewport.a(0, tempViewport.b, 30, tempViewport.d);
        previewChart.setCurrentViewport(tempViewport);
        previewChart.setZoomType(ZoomType.HORIZONTAL);
        previewChart.setPreviewColor(getResources().getColor(R.color.font));
    }

    private void buildChartData() {
        // Line data
        List<m> values = new ArrayList<m>();
        // One entry is added per record, with the record index i as the first argument.
        // Float.parseFloat throws if any oil value is not numeric.
        for (int i = 0; i < CarRecordMenu.recordList.size(); i++) {
            values.add(new m(i, Float
                    .parseFloat(CarRecordMenu.recordList.get(i).getOil())));
        }

        List<j> lines = new ArrayList<j>();
        j line = new j(values);
        line.a(getResources().getColor(R.color.font));
        line.e(false);
        line.a(false);
        lines.add(line);
        lineData = new k(lines);

        b axisX = new b();
        axisX.a("公里");
        axisX.d(true);
        b axisY = new b();
        axisY.b(true);
        axisY.a("油量");
        lineData.b(axisY);
        previewData = new k(lineData);
        // preview form data setup
        (previewData.m().get(0)).a(lecho.lib.hellocharts.g.b.b);

    }

    class ViewportListener implements lecho.lib.hellocharts.d.m {

        @Override
        public void a(Viewport newViewport) {
            lineChart.setCurrentViewport(newViewport);
            // newViewport.a is truncated to int and used as an index into recordList. It must stay
            // between 0 and size-1, or get throws.
            timeText.setText("时间：" + CarRecordMenu.recordList.get((int) newViewport.a).getRTime());
            oilText.setText("油量：" + CarRecordMenu.recordList.get((int) newViewport.a).getOil() + "L");
        }

    }
}
