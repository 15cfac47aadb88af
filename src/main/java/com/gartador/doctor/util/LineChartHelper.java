/*
 * Draws check results as line charts with MPAndroidChart. renderCheckData is the entry point: it
 * clears the chart, walks the records once to build up to four entry lists with matching
 * circle-colour lists and one date label per kept record, then picks a drawing method from the
 * type argument. Each drawing method first calls configureChartAxes for touch, zoom, axis styling
 * and the description. It then builds one LineDataSet per series through createDataSet, attaches
 * them and puts the legend at the top left. The nested formatters turn x positions back into date
 * labels and y values into text.
 */
package com.gartador.doctor.util;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.gartador.doctor.MessageCodes;
import com.gartador.doctor.R;
import com.gartador.doctor.entity.CheckDataBean;
import com.gartador.doctor.entity.CheckItemBean;

import aio.yftx.library.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线统计图绘制工具
 */

public class LineChartHelper {

    /**
     * Green draws the first series and marks a normal first reading; orange, blue and coral draw
     * the second to fourth series; red and amber mark status 2 and status 1 readings.
     */
    public static final int COLOR_GREEN = Color.parseColor("#00CE97");
    public static final int COLOR_ORANGE = Color.parseColor("#FEB740");
    public static final int COLOR_BLUE = Color.parseColor("#659DFD");
    public static final int COLOR_CORAL = Color.parseColor("#FF7B66");
    public static final int COLOR_RED = Color.parseColor("#FF0000");
    public static final int COLOR_AMBER = Color.parseColor("#FF982D");
    public static final int COLOR_LIGHT_GREEN = Color.parseColor("#59CA26");


    /**
     * 单线图
     */
    public static void showSingleLineChart(LineChart chart, ArrayList<String> axisXValues, ArrayList<Entry> yValues,
                                           ArrayList<Integer> circleColors, String type) {
        // With no entries nothing is configured or set, so the chart stays as the caller left it,
        // which after renderCheckData is a cleared chart.
        if (yValues.size() > 0) {

            configureChartAxes(chart, axisXValues, type);

            // Types without a case here, such as "ecg_hr" or "12" from renderCheckData, get an
            // empty legend label.
            String label = "";
            switch (type) {
                case "1":
                    label = "体温曲线";
                    break;
                case "2":
                    label = "血氧曲线";
                    break;
                case "3":
                    label = "血糖曲线";
                    break;
                case "10":
                    label = "WBC曲线";
                    break;
                case "11":
                    label = "HGB曲线";
                    break;
                case "7":
                    label = "CRP曲线";
                    break;
            }

            // Only this chart prints each point's value above it; the multi-line charts pass
            // false.
            LineDataSet set1 = createDataSet(yValues, label, circleColors, COLOR_GREEN, true);

            LineData lineData = new LineData(set1);
            chart.setData(lineData);
            Legend legend = chart.getLegend();// 获取Legend图例
            legend.setForm(Legend.LegendForm.LINE);// 设置样式为线段状
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        }
    }

    /**
     * 绘制两条曲线
     */
    public static void showTwoLineChart(LineChart chart, ArrayList<String> axisXValues, ArrayList<Entry> yValues1,
                                         ArrayList<Entry> yValues2, ArrayList<Integer> circleColors1,
                                         ArrayList<Integer> circleColors2,String type) {

        // Unlike the single-line chart, this runs even when the entry lists are empty.
        configureChartAxes(chart, axisXValues, type);

        String label1 = "";
        String label2 = "";
        // Any type other than "0" or "2" leaves both legend labels empty.
        if (type.equals("0")){
            label1 = "收缩压";
            label2 = "舒张压";
        }else if (type.equals("2")){
            label1 = "血氧曲线";
            label2 = "脉率曲线";
        }
        LineDataSet set1 = createDataSet(yValues1, label1, circleColors1, COLOR_GREEN, false);

        LineDataSet set2 = createDataSet(yValues2, label2, circleColors2, COLOR_ORANGE, false);

        ArrayList<ILineDataSet> datasets = new ArrayList<>();
        datasets.add(set1);
        // The first series is always attached, and the second only when it has points, so an empty
        // list adds no legend entry.
        if(yValues2.size()>0){
            datasets.add(set2);
        }
        LineData lineData = new LineData(datasets);
        chart.setData(lineData);
        Legend legend = chart.getLegend();// 获取Legend图例
        legend.setForm(Legend.LegendForm.LINE);// 设置样式为线段状
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
    }

    /**
     * 绘制三条曲线
     */
    public static void showThreeLineChart(LineChart chart, ArrayList<String> axisXValues, ArrayList<Entry> yValues1,
                                         ArrayList<Entry> yValues2, ArrayList<Entry> yValues3,
                                         ArrayList<Integer> circleColors1, ArrayList<Integer> circleColors2,
                                         ArrayList<Integer> circleColors3,String type) {

        // Only type "0" gets labels here, and renderCheckData calls this method for that type
        // only.
        configureChartAxes(chart, axisXValues, type);

        String label1 = "";
        String label2 = "";
        String label3 = "";
        if (type.equals("0")){
            label1 = "收缩压";
            label2 = "舒张压";
            label3 = "脉率";
        }
        LineDataSet set1 = createDataSet(yValues1, label1, circleColors1, COLOR_GREEN, false);
        LineDataSet set2 = createDataSet(yValues2, label2, circleColors2, COLOR_ORANGE, false);
        LineDataSet set3 = createDataSet(yValues3, label3, circleColors3, COLOR_BLUE, false);

        ArrayList<ILineDataSet> datasets = new ArrayList<>();
        datasets.add(set1);
        // yValues3 can be shorter than the others because renderCheckData adds no zero for a
        // missing third item; it is left out entirely when empty.
        if(yValues2.size()>0){
            datasets.add(set2);
        }
        if (yValues3.size()>0){
            datasets.add(set3);
        }
        LineData lineData = new LineData(datasets);
        chart.setData(lineData);
        Legend legend = chart.getLegend();// 获取Legend图例
        legend.setForm(Legend.LegendForm.LINE);// 设置样式为线段状
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        // Only this chart sets the legend text size and a grey text colour; the other charts leave
        // them as they are.
        legend.setTextSize(11f);
        legend.setTextColor(Color.parseColor("#999999"));
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
    }

    /**
     * 绘制血脂的四条曲线
     */
    public static void showLipidLineChart(LineChart chart, ArrayList<String> axisXValues, ArrayList<Entry> yValues1,
                                          ArrayList<Entry> yValues2, ArrayList<Entry> yValues3, ArrayList<Entry> yValues4,
                                          ArrayList<Integer> circleColors1, ArrayList<Integer> circleColors2,
                                          ArrayList<Integer> circleColors3, ArrayList<Integer> circleColors4, String type) {

        // Here the type argument affects only the y axis and the description; the four legend
        // labels are fixed.
        configureChartAxes(chart, axisXValues, type);

        // Series order follows renderCheckData: items 0, 1 and 2 of each lipid record, and item 7
        // for the fourth series.
        LineDataSet set1 = createDataSet(yValues1, "HDL-C曲线", circleColors1, COLOR_GREEN, false);
        LineDataSet set2 = createDataSet(yValues2, "TC曲线", circleColors2, COLOR_ORANGE, false);
        LineDataSet set3 = createDataSet(yValues3, "TG曲线", circleColors3, COLOR_BLUE, false);
        LineDataSet set4 = createDataSet(yValues4, "LDL-C曲线", circleColors4, COLOR_CORAL, false);

        ArrayList<ILineDataSet> datasets = new ArrayList<>();
        datasets.add(set1);
        // For lipid records, series two and four are padded with zeros when the item is missing,
        // so they are empty only when no record was kept; series three is not padded.
        if(yValues2.size()>0){
            datasets.add(set2);
        }
        if (yValues3.size()>0){
            datasets.add(set3);
        }
        if (yValues4.size()>0){
            datasets.add(set4);
        }

        LineData lineData = new LineData(datasets);
        chart.setData(lineData);
        Legend legend = chart.getLegend();// 获取Legend图例
        legend.setForm(Legend.LegendForm.LINE);// 设置样式为线段状
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
    }


    /**********************************************************************
     ************************** 以下是私有方法 ****************************
     *********************************************************************/
    /**
     * 创建曲线数据
     */
    private static LineDataSet createDataSet(ArrayList<Entry> yValues, String label, ArrayList<Integer> circleColors,
                                             int color, boolean drawValue) {
        // Builds one styled series: the line is drawn as a cubic Bézier curve, the area under it
        // is filled white, and each point gets a hollow circle of radius 3 with a hole of 1.8.
        LineDataSet set1 = new LineDataSet(yValues, label);// 设置名字
        set1.setColor(color);// 设置线的颜色

        set1.setDrawValues(drawValue);// 是否显示数值
        set1.setLineWidth(1.8f);// 设置线的宽度
        set1.setFillColor(Color.WHITE);
        set1.setDrawFilled(true);// 设置包括的范围区域填充颜色
        set1.setValueFormatter(new FloatValueFormatter(1));// 设置显示值的形式
        set1.setDrawCircleHole(true);// 是否绘制中间的空心
        set1.setCircleRadius(3);// 设置节点的大小
        set1.setCircleHoleRadius(1.8f);// 设置空心的大小
        set1.setValueTextSize(12);// 设置显示值的文字大小
        set1.setValueTextColor(R.color.btn_blue_normal);// 设置显示值的文字颜色
        set1.setDrawCircles(true);// 设置有圆点
        // A status outside 0 to 2 adds no colour, so this list need not match the entries one to
        // one.
        set1.setCircleColors(circleColors);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        return set1;
    }

    /**
     * 设置坐标轴
     */
    private static void configureChartAxes(LineChart chart, ArrayList<String> axisXValues, String type) {
        // fitScreen resets any zoom left from an earlier render before the new minimum zoom is
        // applied at the end of this method.
        chart.setTouchEnabled(true); // 设置是否可以触摸
        chart.setScaleEnabled(true);// 设置是否可以扩大扩小
        chart.fitScreen();
        // 设置X轴
        XAxis xAxis = chart.getXAxis();// 获取x轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //设置x轴在底部显示，默认在上面
        xAxis.setAxisLineColor(Color.DKGRAY); //设置x轴 线的颜色
        xAxis.setAxisLineWidth(0);//设置x轴 线的宽度
        xAxis.enableAxisLineDashedLine(5, 5, 0); //设置虚线
        xAxis.enableGridDashedLine(5, 5, 0); // 设置刻度线的虚线
        // Granularity 1 keeps x labels on whole positions, which are the indexes into axisXValues.
        xAxis.setGranularity(1);// 设置x轴 间隔1
        xAxis.setDrawGridLines(false); // 是否绘制网格线 默认true
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(true); // 设置是否显示轴线
        // The formatter keeps the list itself, not a copy, and reads it each time the axis is
        // drawn.
        xAxis.setValueFormatter(new LabelAxisFormatter(axisXValues));

        // 设置Y轴
        YAxis yAxis = chart.getAxisLeft();// 获取y轴
        yAxis.setAxisLineColor(Color.DKGRAY);
        yAxis.setAxisLineWidth(1f); // y轴 线的宽度
        yAxis.setDrawGridLines(false); // 不绘制y轴网格线
        // The left axis is hidden when MessageCodes.isPushType accepts the type; the right axis is
        // hidden below in every case.
        yAxis.setEnabled(!MessageCodes.isPushType(type)); // 是否显示轴线
        // A type that is not a plain integer string gives the formatter 0.
        int digits = 0;
        try {
            digits = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        yAxis.setValueFormatter(new IntAxisFormatter(digits));

        YAxis rightAxis = chart.getAxisRight();// 获得右侧坐标轴
        rightAxis.setEnabled(false);// 设置为false，让右侧坐标轴不显示
        String desc ="";
        // Types without a case here, such as "10" or "ecg_hr", leave the description empty.
        switch (type) {
            case "1":
                desc = "体温图表";
                break;
            case "0":
                desc = "血压图表";
                break;
            case "3":
                desc = "血糖图表";
                break;
            case "2":
                desc = "血氧图表";
                break;
            case "5":
                desc = "血脂图表";
                break;
            case "7":
                desc = "炎症图表";
                break;
        }
        chart.getDescription().setText(desc);
        // Integer division runs before the conversion to float: 20 labels give 20 / 9 = 2, times 2
        // = 4, so the x axis cannot be zoomed out past 4x; fewer than 9 labels give 0.
        chart.setScaleMinima(axisXValues.size()/ 9 *2, 1f);
    }

    /**
     * Returns true for exactly nine type codes: 0, 1, 2, 3, 5, 7, 9, 13 and 14. A null type throws
     * NullPointerException.
     */
    public static boolean isMultiValueType(String type){
        return type.equals("0")||type.equals("1")
                ||type.equals("2") || type.equals("3")
                ||type.equals("9")||type.equals("13")
                ||type.equals("14")||type.equals("7")||type.equals("5");
    }

    /**
     * The chart is cleared first, so an empty list leaves a blank chart. Series are built from
     * each record's own type, while the type argument alone picks the drawing method.
     */
    public static void renderCheckData(LineChart chartView, List<CheckDataBean> checkDataList,String type) {

        chartView.clear();
        if(checkDataList.size()>0){
            // 数值
            ArrayList<Entry> yValues1 = new ArrayList<>();
            ArrayList<Entry> yValues2 = new ArrayList<>(); //可能有的数据
            ArrayList<Entry> yValues3 = new ArrayList<>(); //可能有的数据
            ArrayList<Entry> yValues4 = new ArrayList<>(); //可能有的数据
            // X轴
            ArrayList<String> axisXValues = new ArrayList<>();
            // 颜色
            ArrayList<Integer> circleColors1 = new ArrayList<>();
            ArrayList<Integer> circleColors2 = new ArrayList<>();
            ArrayList<Integer> circleColors3 = new ArrayList<>();
            ArrayList<Integer> circleColors4 = new ArrayList<>();
            int index = 0;
            // index counts only kept records and rises together with axisXValues, so point x
            // positions line up with their date labels; for example, if the second of three
            // records is skipped, the third is drawn at x = 1.
            for (int i =0;i<checkDataList.size();i++){
                CheckDataBean checkDataBean = checkDataList.get(i);
                CheckItemBean checkItemBean = null;
                // Inflammation records are matched by item code, not by position, and a record
                // without that code is skipped. Every other record must have at least one item,
                // since its first item is read directly.
                if (checkDataBean.getType().equals("7")){
                    for (CheckItemBean itemBean :checkDataBean.getSubItems()){
                        if (itemBean.getCode().equals("indlammation_crp")){
                            checkItemBean = itemBean;
                            break;
                        }
                    }
                }else {
                    checkItemBean = checkDataBean.getSubItems().get(0);
                }

                if (checkItemBean==null) continue;
                float value1;
                try {
                    value1 = Float.parseFloat(checkItemBean.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // 数据-颜色设置
                if (checkItemBean.getStatus() == 2) {
                    circleColors1.add(COLOR_RED);
                } else if (checkItemBean.getStatus() == 1) {
                    circleColors1.add(COLOR_AMBER);
                } else if (checkItemBean.getStatus() == 0) {
                    circleColors1.add(COLOR_GREEN);
                }

                // An unparsable first value is logged and its bean is skipped like a missing one.
                yValues1.add(new Entry(index, value1));
                // Blood-pressure, oxygen and lipid records also fill the second series. A missing
                // second item is padded with an orange 0 point, so this series keeps one point per
                // kept record.
                if (checkDataBean.getType().equals("2")||checkDataBean.getType().equals("0")||checkDataBean.getType().equals("5")) {
                    if(checkDataBean.getSubItems().size()>=2) {
                        CheckItemBean item2 = checkDataBean.getSubItems().get(1);
                        if (item2.getStatus() == 2) {
                            circleColors2.add(COLOR_RED);
                        } else if (item2.getStatus() == 1) {
                            circleColors2.add(COLOR_AMBER);
                        } else if (item2.getStatus() == 0) {
                            circleColors2.add(COLOR_ORANGE);
                        }
                        // A non-numeric second value is logged and drawn as 0.
                        yValues2.add(new Entry(index, valueOrZero(item2)));
                    }else {//缺少第二项数据时补0
                        circleColors2.add(COLOR_ORANGE);
                        yValues2.add(new Entry(index, 0f));
                    }

                    if (checkDataBean.getType().equals("0")||checkDataBean.getType().equals("5")) {
                        // A missing third item adds nothing, so yValues3 can hold fewer points,
                        // while each point it does hold keeps its record's x index.
                        if(checkDataBean.getSubItems().size()>=3) {
                            CheckItemBean item3 = checkDataBean.getSubItems().get(2);
                            if (item3.getStatus() == 2) {
                                circleColors3.add(COLOR_RED);
                            } else if (item3.getStatus() == 1) {
                                circleColors3.add(COLOR_AMBER);
                            } else if (item3.getStatus() == 0) {
                                circleColors3.add(COLOR_BLUE);
                            }
                            yValues3.add(new Entry(index, valueOrZero(item3)));
                        }
                    }
                    if (checkDataBean.getType().equals("5")) {
                        // The fourth lipid series reads the eighth item (index 7) and passes over
                        // items 3 to 6; a record with fewer than eight items gives a 0 point.
                        if(checkDataBean.getSubItems().size()>=8) {
                            CheckItemBean item4 = checkDataBean.getSubItems().get(7);
                            if (item4.getStatus() == 2) {
                                circleColors4.add(COLOR_RED);
                            } else if (item4.getStatus() == 1) {
                                circleColors4.add(COLOR_AMBER);
                            } else if (item4.getStatus() == 0) {
                                circleColors4.add(COLOR_CORAL);
                            }
                            yValues4.add(new Entry(index, valueOrZero(item4)));
                        }else {//缺少LDL-C数据时补0
                            circleColors4.add(COLOR_CORAL);
                            yValues4.add(new Entry(index, 0f));
                        }
                    }
                }

                index++;
                // DateUtils parses checkTime and reformats it into the label shown under this
                // record's point.
                axisXValues.add(DateUtils.formatCnDateTime(DateUtils.parseDateTime(checkDataBean.getCheckTime())));
            }

            LogUtil.log("yValues1:" + yValues1.size());
            // Types outside these branches draw nothing, but the cleared chart is still
            // invalidated.
            if (type.equals("1") || type.equals("3") || type.equals("ecg_hr") || type.equals("7")
                    ||type.equals("10")||type.equals("11")||type.equals("12")) {
                LineChartHelper.showSingleLineChart(chartView, axisXValues, yValues1, circleColors1, type);
            } else if (type.equals("2")) {
                LineChartHelper.showTwoLineChart(chartView, axisXValues, yValues1, yValues2, circleColors1, circleColors2,type);
            } else if (type.equals("0")) {
                LineChartHelper.showThreeLineChart(chartView, axisXValues, yValues1, yValues2, yValues3,
                        circleColors1, circleColors2, circleColors3, type);
            } else if (type.equals("5")){
                showLipidLineChart(chartView, axisXValues, yValues1, yValues2, yValues3, yValues4,
                        circleColors1, circleColors2, circleColors3, circleColors4, type);
            }
            chartView.invalidate();
        }

    }

    /** The item's value, or 0 (logged) when it is not a number. */
    private static float valueOrZero(CheckItemBean item) {
        // Used for the second to fourth series, where a bad value still keeps its point; the first
        // series skips the record instead.
        try {
            return Float.parseFloat(item.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            return 0f;
        }
    }

    /**
     * Formats point values by string concatenation, so 36.5f prints "36.5" and 120f prints
     * "120.0".
     */
    private static class FloatValueFormatter implements IValueFormatter {

        int decimals;

        public FloatValueFormatter(int decimals) {
            this.decimals = decimals;
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return value + "";
        }
    }

    private static class LabelAxisFormatter implements IAxisValueFormatter {

        ArrayList<String> labels;

        public LabelAxisFormatter(ArrayList<String> labels) {
            this.labels = labels;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast truncates toward zero, so 2.7 picks the third label and any value from
            // -0.99 to 0.99 picks the first; positions past the end give an empty label.
            int index = (int)value;
            return index<labels.size()&&index>=0?labels.get(index):"";
        }
    }
    // 设置Y轴的值的格式
    private static class IntAxisFormatter implements IAxisValueFormatter {
        int digits;
        public IntAxisFormatter(int digits) {
            this.digits = digits;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast truncates toward zero: 36.8 shows as "36" and -0.5 as "0".
            return ((int)value)+"";
        }
    }
}
