/*
 * Plots the oil level of each record in CarRecordMenu.recordList against its index as a line
 * chart, with a preview chart below that picks the visible range. onCreate binds the views, builds
 * both data sets from that static list, then hands them to the charts. The main chart can't zoom
 * or scroll by itself, so only the preview's ViewportListener moves it; the same listener shows
 * the time and oil of the record at the viewport's left edge. CarRecordMenu.recordList and
 * licenseText must be set before this activity starts.
 */
package com.control.oil.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.control.oil.R;
import com.control.oil.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ViewportChangeListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PreviewLineChartView;

public class CarChart extends BaseActivity {
    private TextView titleText, timeText, oilText;
    private LineChartView lineChart;
    private PreviewLineChartView previewChart;
    private LineChartData lineData;
    private LineChartData previewData;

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
        lineChart.setZoomEnabled(false);
        lineChart.setScrollEnabled(false);
        lineChart.setLineChartData(lineData);
        previewChart.setLineChartData(previewData);
        previewChart.setViewportChangeListener(new ViewportListener());
        // Starts the preview selection at x 0 to 30 and keeps the full vertical range of the data.
        Viewport tempViewport = new Viewport(lineChart.getMaximumViewport());
        tempViewport.set(0, tempViewport.top, 30, tempViewport.bottom);
        previewChart.setCurrentViewport(tempViewport);
        previewChart.setZoomType(ZoomType.HORIZONTAL);
        previewChart.setPreviewColor(getResources().getColor(R.color.font));
    }

    private void buildChartData() {
        // Line data
        List<PointValue> values = new ArrayList<PointValue>();
        for (int i = 0; i < CarRecordMenu.recordList.size(); i++) {
            // x is the record's index; each oil value must parse as a float, or parseFloat throws.
            values.add(new PointValue(i, Float
                    .parseFloat(CarRecordMenu.recordList.get(i).getOil())));
        }

        List<Line> lines = new ArrayList<Line>();
        Line line = new Line(values);
        line.setColor(getResources().getColor(R.color.font));
        line.setCubic(false);
        line.setHasPoints(false);
        lines.add(line);
        lineData = new LineChartData(lines);

        Axis axisX = new Axis();
        axisX.setName("公里");
        axisX.setHasSeparationLine(true);
        Axis axisY = new Axis();
        axisY.setHasLines(true);
        axisY.setName("油量");
        lineData.setAxisXBottom(axisX);
        lineData.setAxisYLeft(axisY);
        // The preview copies the line data, and only its own line is given the darker colour.
        previewData = new LineChartData(lineData);
        // preview form data setup
        previewData.getLines().get(0).setColor(ChartUtils.DEFAULT_DARKEN_COLOR);

    }

    /**
     * Keeps the main chart and the time and oil texts in step with whatever range the preview
     * selects.
     */
    class ViewportListener implements ViewportChangeListener {

        @Override
        public void onViewportChanged(Viewport newViewport) {
            lineChart.setCurrentViewport(newViewport);
            // newViewport.left is truncated to int and used as an index into recordList. It must stay
            // between 0 and size-1, or get throws.
            timeText.setText("时间：" + CarRecordMenu.recordList.get((int) newViewport.left).getRTime());
            oilText.setText("油量：" + CarRecordMenu.recordList.get((int) newViewport.left).getOil() + "L");
        }

    }
}
