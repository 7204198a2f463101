/*
 * Shows one day's sleep report for a user: a score with advice, bed and rise times, deep, light
 * and awake shares, a movement count, noise, humidity and temperature ranges with their curves,
 * and minute-by-minute stage bars for the night and for the noon nap. The date label is the one
 * piece of shared state. The previous, next and picker controls rewrite it and then call refresh,
 * which sends its text as the request date. initView binds the views and styles the charts once
 * through showLineChartView and showSleepBarChart. refresh then fetches the day and fills the
 * views through setNightBarChartData, setNoonBarChartData and drawLineChart. emptyData resets
 * everything to zeros when no one is logged in or the reply holds no data, and secToData with
 * setTextStyle turns second counts into XhYmin labels with larger digits.
 */
package com.fenmebex.kyy.activity.data;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.mine.LoginActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.circleprogress.CircleProgress;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.fragment.BaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Fragment whose layout comes from getLayoutId and whose views are bound in initView. Each
 * onResume calls either refresh or emptyData, depending on whether a user is logged in, so the
 * screen is rebuilt every time it comes back into view.
 */
@SuppressLint("ValidFragment")
public class LastDayViewFragment extends BaseFragment {

    /**
     * Returns a new instance on each call. Its userId starts blank, so it shows the logged-in
     * user's data unless a caller sets userId before the next refresh.
     */
    public static LastDayViewFragment getInstance(){
        return new LastDayViewFragment();
    }

    /**
     * 睡眠得分
     */
    private TextView tv_sleep_score_value;
    /**
     * Holds the night period as start-end times, or empty text. refresh reads this text back to
     * build the night chart title, so it has to be set before that title is written.
     */
    private TextView tv_sleep_score_time;
    /**
     * Filled from the score's suggest text, and emptied when the reply has no score or no data.
     */
    private TextView tv_sleep_summary;

    /**
     * 日期切换
     */
    private ImageView iv_lastDay;
    /**
     * Moves the selected day forward by one. No upper limit is applied, so days after today can be
     * chosen and requested.
     */
    private ImageView iv_nextDay;
    /**
     * Its text is the selected day in year/month/day form with slashes. The arrows and the picker
     * rewrite it, and refresh sends it unchanged as the date parameter.
     */
    private TextView tv_current_date;

    /**
     * Night environment curves. They are styled once in initView and receive data from
     * drawLineChart, which does nothing when given an empty list.
     */
    private LineChart HumidityLineChart;
    private LineChart TemperatureLineChart;

    /**
     * Title above the night bars. It reads 夜间安睡 alone, or with the night period in brackets when
     * one is known.
     */
    private TextView tv_night_sleep_chart_tip;
    private BarChart nightSleepChart;

    /**
     * Title above the noon bars. It carries the noon period in full-width brackets when both noon
     * ends are present.
     */
    private TextView tv_noon_sleep_chart_tip;
    private BarChart noonBreakSleepChart;


    /**
     * Bed and rise times are shown exactly as the reply's sleepUnderTime and getUpTime strings.
     */
    private TextView tv_sleep_time;
    private TextView tv_get_up_time;
    private TextView tv_sleep_duration; //睡眠时长
    /**
     * Each ring gets its stage's share of sleepDuration as a fraction, for example 0.25 for 7200
     * of 28800 seconds. Its paired TextView gets the stage time styled as XhYmin.
     */
    private CircleProgress cp_deep_sleep_circle_progress_bar; //深睡环形进度
    private TextView tv_deep_sleep_circle_progress_bar;
    private CircleProgress cp_light_sleep_circle_progress_bar; //浅睡环形进度
    private TextView tv_light_sleep_circle_progress_bar;
    private CircleProgress cp_awake_sleep_circle_progress_bar; //清醒环形进度
    private TextView tv_awake_sleep_circle_progress_bar;

    /**
     * Shows the night's leave value followed by 次, or 0次 when emptied.
     */
    private TextView tv_sleep_move_times;

    /**
     * Noise level from milieu.noise with a db suffix. The line below holds the grade text from
     * dbGrade.
     */
    private TextView tv_noise_value;
    private TextView tv_noise_environment_value; //噪音环境
    /**
     * These four show the highest and lowest readings from the night's humidity and temperature
     * arrays, or 0% and 0℃ when the arrays hold no readings.
     */
    private TextView tv_environment_humidity_highest_value; //环境湿度最高
    private TextView tv_environment_humidity_lowest_value; //环境湿度最低
    private TextView tv_environment_temperature_highest_value; //环境温度最高
    private TextView tv_environment_temperature_lowest_value; //环境温度最低

    //环形图颜色配置
    private static final int[] COLORS_Select = new int[] {MyApplication.getInstance().getResources().getColor(R.color.blue_circle_select),
            MyApplication.getInstance().getResources().getColor(R.color.blue_circle_select),
            MyApplication.getInstance().getResources().getColor(R.color.blue_circle_select)};

    /**
     * A blank or null value means the logged-in user. refresh reads this field on every request,
     * so setting another id takes effect on the next refresh.
     */
    public String userId = "";

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so logging out clears the screen and coming back while logged
        // in reloads the selected day.
        if(!UserInfo.sharedUserInfo().isLogin()){
            emptyData();
        }else{
            refresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lastday_view;
    }

    @Override
    protected void initView(View view) {
        //睡眠得分
        tv_sleep_score_value = view.findViewById(R.id.tv_sleep_score_value);
        tv_sleep_score_time = view.findViewById(R.id.tv_sleep_score_time);
        tv_sleep_summary = view.findViewById(R.id.tv_sleep_summary);

        iv_lastDay = view.findViewById(R.id.iv_lastDay);
        iv_lastDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one day by parsing the label, subtracting a day and writing the
                // result back in the same form; refresh then requests the new date. The label must
                // parse with the year/month/day pattern, or parseDateTime throws.
                String curDateString = tv_current_date.getText().toString();
                DateTimeFormatter formatter = DateTimeFormat.forPattern("YYYY/MM/dd");
                DateTime dt = formatter.parseDateTime(curDateString);
                DateTime before = dt.plusDays(-1);
                DateTime dt2 = new DateTime(before);
                tv_current_date.setText(dt2.toString("YYYY/MM/dd"));
                refresh();
            }
        });

        iv_nextDay = view.findViewById(R.id.iv_nextDay);
        iv_nextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the back arrow, but with one day added.
                String curDateString = tv_current_date.getText().toString();
                DateTimeFormatter formatter = DateTimeFormat.forPattern("YYYY/MM/dd");
                DateTime dt = formatter.parseDateTime(curDateString);
                DateTime tomorrow = dt.plusDays(1);
                DateTime dt2 = new DateTime(tomorrow);
                tv_current_date.setText(dt2.toString("YYYY/MM/dd"));
                refresh();
            }
        });

        tv_current_date = view.findViewById(R.id.tv_current_date);
        tv_current_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built again on each tap. The chosen Date is formatted into the
                // label and refreshed at once, just as the arrows do.
                TimePickerView pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        DateTime dt = new DateTime(date);
                        tv_current_date.setText(dt.toString("YYYY/MM/dd"));
                        refresh();
                    }
                }).build();
                pvTime.show();
            }
        });

        // Both line charts get the same fixed styling here. Their data arrives later from refresh
        // through drawLineChart.
        HumidityLineChart = view.findViewById(R.id.HumidityLineChart);
        showLineChartView(HumidityLineChart);
        TemperatureLineChart = view.findViewById(R.id.TemperatureLineChart);
        showLineChartView(TemperatureLineChart);

        tv_night_sleep_chart_tip = view.findViewById(R.id.tv_night_sleep_chart_tip);
        nightSleepChart = view.findViewById(R.id.nightSleepChart);

        tv_noon_sleep_chart_tip = view.findViewById(R.id.tv_noon_sleep_chart_tip);
        noonBreakSleepChart = view.findViewById(R.id.noonBreakSleepChart);

        tv_sleep_time = view.findViewById(R.id.tv_sleep_time);
        tv_get_up_time = view.findViewById(R.id.tv_get_up_time);
        tv_sleep_duration = view.findViewById(R.id.tv_sleep_duration);

        // All three rings share COLORS_Select, whose three entries are the same color, so each
        // ring draws in one solid blue.
        cp_deep_sleep_circle_progress_bar = view.findViewById(R.id.cp_deep_sleep_circle_progress_bar);
        cp_deep_sleep_circle_progress_bar.setGradientColors(COLORS_Select);
        tv_deep_sleep_circle_progress_bar = view.findViewById(R.id.tv_deep_sleep_circle_progress_bar);


        cp_light_sleep_circle_progress_bar = view.findViewById(R.id.cp_light_sleep_circle_progress_bar);
        cp_light_sleep_circle_progress_bar.setGradientColors(COLORS_Select);
        tv_light_sleep_circle_progress_bar = view.findViewById(R.id.tv_light_sleep_circle_progress_bar);

        cp_awake_sleep_circle_progress_bar = view.findViewById(R.id.cp_awake_sleep_circle_progress_bar);
        cp_awake_sleep_circle_progress_bar.setGradientColors(COLORS_Select);
        tv_awake_sleep_circle_progress_bar = view.findViewById(R.id.tv_awake_sleep_circle_progress_bar);

        tv_sleep_move_times = view.findViewById(R.id.tv_sleep_move_times);

        tv_noise_value = view.findViewById(R.id.tv_noise_value);
        tv_noise_environment_value = view.findViewById(R.id.tv_noise_environment_value);
        tv_environment_humidity_highest_value = view.findViewById(R.id.tv_environment_humidity_highest_value);
        tv_environment_humidity_lowest_value = view.findViewById(R.id.tv_environment_humidity_lowest_value);
        tv_environment_temperature_highest_value = view.findViewById(R.id.tv_environment_temperature_highest_value);
        tv_environment_temperature_lowest_value = view.findViewById(R.id.tv_environment_temperature_lowest_value);

        // Both bar charts get their shared styling before any data exists, so their no-data text
        // and legend settings are in place when refresh fills them.
        showSleepBarChart(nightSleepChart, "夜间安睡");
        showSleepBarChart(noonBreakSleepChart, "高效午休");

        //设置当前日期
        String today = new DateTime().toString("yyyy/MM/dd");
        // The label must hold a date before the first refresh, because refresh sends its text as
        // the date parameter.
        tv_current_date.setText(today);

        // Logged in, the first refresh loads the logged-in user's data.
        if(UserInfo.sharedUserInfo().isLogin()){
            refresh();
        }else{
            emptyData();
        }
    }

    /**
     * 展示折线图模板
     * @param lineChart
     */
    public void showLineChartView(LineChart lineChart){
        // Zooming is turned off for double taps and for each axis, so the chart stays at the scale
        // that fits its data.
        lineChart.setDoubleTapToZoomEnabled(false); //双击屏幕是否可进行缩放
        lineChart.setScaleXEnabled(false); //X轴是否可进行缩放
        lineChart.setScaleYEnabled(false); //Y轴是否可进行缩放

        lineChart.getDescription().setText("");
        lineChart.setNoDataText("暂无数据");
        lineChart.setNoDataTextColor(MyApplication.getInstance().getResources().getColor(R.color.grayColor));

        lineChart.getAxisRight().setEnabled(false); //去除右侧Y轴
        // Axis line and label colors follow getThemeTag: 1 gives black, and any other value gives
        // white. The value text set in drawLineChart follows the same rule.
        lineChart.getAxisLeft().setAxisLineColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));
        lineChart.getAxisLeft().setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));
        // A label size of 0 hides the left axis values while its line is still drawn. The grid is
        // made transparent, and the minimum is pinned at 0 so every curve is measured from a zero
        // baseline.
        lineChart.getAxisLeft().setTextSize(0f); //调节左边刻度值大小
        lineChart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        lineChart.getAxisLeft().setGridColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));
        lineChart.getAxisLeft().setAxisMinimum(0f);

        lineChart.getXAxis().setGranularityEnabled(true); //设置数据拉伸缩放时，标签跟之跟随变化
        lineChart.getXAxis().setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));
        lineChart.getXAxis().setTextSize(10f);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setGridColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));
        lineChart.getXAxis().setAxisLineColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));

        // Twelve is only a starting label count. drawLineChart replaces it with the number of
        // labels it builds.
        lineChart.getXAxis().setLabelCount(12); //设置标签个数
    }

    /**
     * 绘制环境折线图（湿度/温度）
     * @param lineChart
     * @param dataList
     * @param tempString
     */
    public void drawLineChart(LineChart lineChart, JSONArray dataList, String tempString){
        // An empty list returns at once and leaves the chart's current data in place. Clearing
        // charts is done by emptyData.
        if(dataList.size() != 0){
            ArrayList<String> desc = new ArrayList<>();
            ArrayList<Entry> yVals = new ArrayList<>();
            for(int i = 0; i < dataList.size(); i++){
                // Each list element is cast to a map of label to integer reading. Every key in
                // element i adds a point at x = i and a label taken from the text before its first
                // colon, so a key 23:30 with value 55 gives the point (i, 55) labelled 23.
                for(String key : ((Map<String, Integer>) (dataList.get(i))).keySet()){
                    yVals.add(new Entry(Float.valueOf(i), ((Map<String, Integer>) (dataList.get(i))).get(key)));
                    desc.add(key.split(":")[0]);
                }
            }

            // The points are joined by a 1-pixel line without circle markers. Its color is set
            // separately from the theme color used for the value text.
            LineDataSet lineDataSet = new LineDataSet(yVals, "");
            lineDataSet.setValueTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));
            lineDataSet.setColor(MyApplication.getInstance().getResources().getColor(R.color.deepOrangeColor));

            lineDataSet.setDrawCircles(false);
            lineDataSet.setLineWidth(1f);
            LineData data = new LineData(lineDataSet);
            lineChart.setData(data);

            // The collected labels become the x-axis text, indexed by x position. The label count
            // is set to their number so the axis can show one label per point.
            IndexAxisValueFormatter myXVals = new IndexAxisValueFormatter();
            myXVals.setValues(desc.toArray(new String[desc.size()]));
            lineChart.getXAxis().setValueFormatter(myXVals);
            lineChart.getXAxis().setLabelCount(desc.size());

            // notifyDataSetChanged recomputes the chart bounds from the new data, and invalidate
            // redraws the chart.
            lineChart.notifyDataSetChanged();
            lineChart.invalidate();
        }
    }

    /**
     * 绘制夜间安睡图标
     * @param barChart
     * @param xValues
     * @param awakeYValues
     * @param deepYValues
     * @param lightYValues
     */
    public void setNightBarChartData(BarChart barChart, ArrayList<String> xValues, ArrayList<Double> awakeYValues, ArrayList<Double> deepYValues, ArrayList<Double> lightYValues){

        // Each of the three value lists is read at the same indexes as xValues, so each must hold
        // at least as many items as xValues. Value i becomes the bar at x = i; going through
        // String.valueOf and Float.valueOf turns 100.0 into 100f.
        ArrayList<BarEntry> awake_yVals = new ArrayList<BarEntry>();
        for(int i = 0; i < xValues.size(); i++){
            awake_yVals.add(new BarEntry(Float.valueOf(i), Float.valueOf(String.valueOf(awakeYValues.get(i)))));
        }
        // The set labels 清醒, 深睡 and 浅睡 appear in the legend that showSleepBarChart enables, each
        // with the color set on the line below.
        BarDataSet awake_set = new BarDataSet(awake_yVals, "清醒");
        awake_set.setColor(MyApplication.getInstance().getResources().getColor(R.color.deepOrangeColor));

        ArrayList<BarEntry> deep_yVals = new ArrayList<BarEntry>();
        for(int i = 0; i < xValues.size(); i++){
            deep_yVals.add(new BarEntry(Float.valueOf(i), Float.valueOf(String.valueOf(deepYValues.get(i)))));
        }
        BarDataSet deep_set = new BarDataSet(deep_yVals, "深睡");
        deep_set.setColor(MyApplication.getInstance().getResources().getColor(R.color.light_green));

        ArrayList<BarEntry> light_yVals = new ArrayList<BarEntry>();
        for(int i = 0; i < xValues.size(); i++){
            light_yVals.add(new BarEntry(Float.valueOf(i), Float.valueOf(String.valueOf(lightYValues.get(i)))));
        }
        BarDataSet light_set = new BarDataSet(light_yVals, "浅睡");
        light_set.setColor(MyApplication.getInstance().getResources().getColor(R.color.light_blue));

        // The sets are added in the order awake, deep, light, which is also their legend order.
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(awake_set);
        dataSets.add(deep_set);
        dataSets.add(light_set);
        BarData data = new BarData(dataSets);
        // A value text size of 0 and a transparent value color hide the number above each bar, so
        // only bar heights show.
        data.setValueTextSize(0f);
        data.setValueTextColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));

        barChart.setData(data);

        // The x labels are the minute indexes passed in from refresh. Because showSleepBarChart
        // disables the x axis, these labels are kept with the data but not drawn.
        IndexAxisValueFormatter myXF = new IndexAxisValueFormatter();
        myXF.setValues(xValues.toArray(new String[xValues.size()]));
        barChart.getXAxis().setValueFormatter(myXF);
        barChart.getXAxis().setLabelCount(xValues.size());

        barChart.notifyDataSetChanged();
        barChart.invalidate();
    }

    /**
     * 绘制高效午休图形
     * @param barChart
     * @param xValues
     * @param awakeYValues
     * @param deepYValues
     * @param lightYValues
     */
    public void setNoonBarChartData(BarChart barChart, ArrayList<String> xValues, ArrayList<Double> awakeYValues, ArrayList<Double> deepYValues, ArrayList<Double> lightYValues){

        // Builds the noon chart exactly as setNightBarChartData builds the night chart, with the
        // same stage labels and colors. The two methods must be changed together to keep both
        // charts' legends matching.
        ArrayList<BarEntry> awake_yVals = new ArrayList<BarEntry>();
        for(int i = 0; i < xValues.size(); i++){
            awake_yVals.add(new BarEntry(Float.valueOf(i), Float.valueOf(String.valueOf(awakeYValues.get(i)))));
        }
        BarDataSet awake_set = new BarDataSet(awake_yVals, "清醒");
        awake_set.setColor(MyApplication.getInstance().getResources().getColor(R.color.deepOrangeColor));

        ArrayList<BarEntry> deep_yVals = new ArrayList<BarEntry>();
        for(int i = 0; i < xValues.size(); i++){
            deep_yVals.add(new BarEntry(Float.valueOf(i), Float.valueOf(String.valueOf(deepYValues.get(i)))));
        }
        BarDataSet deep_set = new BarDataSet(deep_yVals, "深睡");
        deep_set.setColor(MyApplication.getInstance().getResources().getColor(R.color.light_green));

        ArrayList<BarEntry> light_yVals = new ArrayList<BarEntry>();
        for(int i = 0; i < xValues.size(); i++){
            light_yVals.add(new BarEntry(Float.valueOf(i), Float.valueOf(String.valueOf(lightYValues.get(i)))));
        }
        BarDataSet light_set = new BarDataSet(light_yVals, "浅睡");
        light_set.setColor(MyApplication.getInstance().getResources().getColor(R.color.light_blue));

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(awake_set);
        dataSets.add(deep_set);
        dataSets.add(light_set);
        BarData data = new BarData(dataSets);
        data.setValueTextSize(0f);
        data.setValueTextColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));

        barChart.setData(data);

        IndexAxisValueFormatter myXF = new IndexAxisValueFormatter();
        myXF.setValues(xValues.toArray(new String[xValues.size()]));
        barChart.getXAxis().setValueFormatter(myXF);
        barChart.getXAxis().setLabelCount(xValues.size());

        barChart.notifyDataSetChanged();
        barChart.invalidate();
    }

    /**
     * 柱状统计图模板
     * @param barChart
     * @param name
     */
    public void showSleepBarChart(BarChart barChart, String name){
        // Dragging and scaling are turned off so the whole period stays in view. Borders, the grid
        // background and both y axes are turned off, which leaves only the bars and the legend.
        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setBorderWidth(0f);

        barChart.setDrawGridBackground(false);
        barChart.setDrawBorders(false);
        barChart.setBorderColor(MyApplication.getInstance().getResources().getColor(R.color.white));

        barChart.setNoDataText("暂无数据");
        barChart.setNoDataTextColor(MyApplication.getInstance().getResources().getColor(R.color.grayColor));

        barChart.getDescription().setEnabled(false);
        barChart.getDescription().setText("");

        // A formatter with no values stays in place until setNightBarChartData or
        // setNoonBarChartData installs the minute labels.
        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter();
        formatter.setValues(null);
        barChart.getXAxis().setValueFormatter(formatter);

        // A granularity of 1 keeps x positions on whole indexes, which matches the one bar per
        // integer x built in refresh.
        barChart.getXAxis().setGranularity(1f);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getXAxis().setEnabled(false);
        barChart.getXAxis().setGridColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));
        barChart.getXAxis().setDrawAxisLine(false);
        barChart.getXAxis().setAxisLineColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));

        barChart.getXAxis().setTextColor(MyApplication.getInstance().getResources().getColor(R.color.blackColor));
        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisLeft().setDrawGridLines(false);
        // The legend is the only text these charts show: circle markers of size 10 with orange
        // text naming the three stages, offset by 5 from the chart edges.
        barChart.getLegend().setEnabled(true);
        barChart.getLegend().setTextColor(MyApplication.getInstance().getResources().getColor(R.color.orangeColor));
        barChart.getLegend().setFormSize(10f);
        barChart.getLegend().setForm(Legend.LegendForm.CIRCLE);
        barChart.getLegend().setYOffset(5f);
        barChart.getLegend().setXOffset(5f);
    }

    /**
     * 改变标题类型
     * @param text 需要转化的文本，如 1h20min
     */
    public void setTextStyle(TextView tv, String text) {
        // Enlarges the hour and minute digits and shrinks the letters between and after them. It
        // expects digits, then h, then digits, then a three-letter suffix. For 1h20min, hourLength
        // is 1: the 1 gets 1.2x, the h at index 1 gets 0.7x, the 20 at indexes 2 to 3 gets 1.2x,
        // and min at 4 to 6 gets 0.7x.
        SpannableString spanString = new SpannableString(text);
        RelativeSizeSpan hour = new RelativeSizeSpan(1.2f); //数字的大小
        RelativeSizeSpan hr = new RelativeSizeSpan(0.7f); //文字的大小
        RelativeSizeSpan min = new RelativeSizeSpan(1.2f); //数字的大小
        RelativeSizeSpan mine = new RelativeSizeSpan(0.7f); //文字的大小

        // Empty text gives a first piece of length 0; secToData returns empty text for zero
        // seconds. The method then returns before setText, so the view keeps whatever text it had.
        Integer hourLength = text.split("h")[0].length();
        if (hourLength == 0){
            return;
        }
        // Each span covers the range from its start up to, but not including, its end. Together
        // the four spans cover the whole text with no overlap.
        spanString.setSpan(hour, 0, hourLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(hr, hourLength, hourLength + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(min, hourLength + 1, text.length() - 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(mine, text.length() - 3, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(spanString);
    }

    /**
     * 秒数转换成X小时X分钟（XhXmin）
     * @param currentsecond
     * @return
     */
    public String secToData(Integer currentsecond) {
        // Zero seconds returns an empty string rather than 0h0min, so setTextStyle leaves its view
        // unchanged for such a value.
        if(currentsecond == 0){
            return "";
        }
        // 总的小时数
        Integer hour = currentsecond/60/60;
        // 剩余的分钟数
        Integer minute = (currentsecond - hour*60*60)/60;

        // For 4800 seconds, hour is 4800/60/60 = 1 and minute is (4800 - 3600)/60 = 20, which
        // gives 1h20min. Leftover seconds are dropped, so 4859 also gives 1h20min. Hours are not
        // wrapped at 24.
        return hour.toString() + "h" + minute.toString() + "min";
    }

    /**
     * 置空数据
     */
    public void emptyData(){
        // Resets every view that refresh fills to its zero form, and clears all four charts so
        // they show their 暂无数据 text. It is used when no user is logged in and when the reply's
        // rspdata has no keys.
        tv_sleep_score_value.setText("0");
        tv_sleep_score_time.setText("");
        tv_sleep_summary.setText("");

        tv_sleep_time.setText("");
        tv_get_up_time.setText("");
        tv_sleep_duration.setText("");
        cp_deep_sleep_circle_progress_bar.setValue(0f);
        // setText first puts the plain 0h0min in place; setTextStyle then replaces it with the
        // styled version of the same text.
        tv_deep_sleep_circle_progress_bar.setText("0h0min");
        setTextStyle(tv_deep_sleep_circle_progress_bar, "0h0min");

        cp_light_sleep_circle_progress_bar.setValue(0f);
        tv_light_sleep_circle_progress_bar.setText("0h0min");
        setTextStyle(tv_light_sleep_circle_progress_bar, "0h0min");

        cp_awake_sleep_circle_progress_bar.setValue(0f);
        tv_awake_sleep_circle_progress_bar.setText("0h0min");
        setTextStyle(tv_awake_sleep_circle_progress_bar, "0h0min");

        tv_sleep_move_times.setText("0次");

        tv_noise_value.setText("0db");
        tv_noise_environment_value.setText("0");
        tv_environment_humidity_highest_value.setText("0%");
        tv_environment_humidity_lowest_value.setText("0%");
        tv_environment_temperature_highest_value.setText("0℃");
        tv_environment_temperature_lowest_value.setText("0℃");

        // Setting null data makes each chart fall back to the no-data text from its style method.
        // The notify and invalidate calls make the change show at once.
        HumidityLineChart.setData(null);
        HumidityLineChart.notifyDataSetChanged();
        HumidityLineChart.invalidate();
        TemperatureLineChart.setData(null);
        TemperatureLineChart.notifyDataSetChanged();
        TemperatureLineChart.invalidate();

        // The titles go back to their plain names, dropping any period text from the previous day.
        tv_night_sleep_chart_tip.setText("夜间安睡");
        nightSleepChart.setData(null);
        nightSleepChart.notifyDataSetChanged();
        nightSleepChart.invalidate();

        tv_noon_sleep_chart_tip.setText("高效午休");
        noonBreakSleepChart.setData(null);
        noonBreakSleepChart.notifyDataSetChanged();
        noonBreakSleepChart.invalidate();
    }

    /**
     * 数据刷新
     */
    public void refresh(){
        // With no logged-in user, the login screen opens and a toast is shown instead of sending a
        // request, and the views are left as they are.
        if(!UserInfo.sharedUserInfo().isLogin()){
            startActivity(new Intent(getActivity(), LoginActivity.class));
            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // A blank or null userId stands for the logged-in user, whose id is read for each request.
        String requestUserId = userId;
        if(userId == null ||  userId.equals("")){
            requestUserId = UserInfo.sharedUserInfo().user_userId;
        }

        Log.i("数据刷新", "上一日数据刷新 userId：" + requestUserId);
        // The progress HUD stays on screen while the request runs, and the reply callback closes
        // it.
        final KProgressHUD hud = UtilsManager.showHud(getActivity());

        // The request carries the resolved user id, and the label text as the date, in
        // year/month/day form with slashes.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", requestUserId);
        params.put("date", tv_current_date.getText().toString());
        Log.i("aaaadfasdf",params.toString());
        // The callback treats a null json as a failed request and shows the raw response text as a
        // toast.
        APIManager.get(APIConst.monitor_data_day_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject json, String response) {
                // Nothing is shown once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                // The progress HUD is closed next, whatever the outcome of the reply.
                hud.dismiss();

                if (json == null){
                    Log.e("出错了：", response);
                    Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only code 200 updates the screen. Any other code leaves the views as they were,
                // with the HUD already closed.
                if(json.getString("code").equals("200")){
                    JSONObject data = json.getJSONObject("rspdata");
                    if(data.keySet().size() == 0){
                        //当对象里面没有返回数值的时候，显示为空白
                        emptyData();
                    }else{
                        // This one formatter parses both the stage boundaries and the night and
                        // noon grid starts, so all of them are read in the same time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        JSONObject nightSituation = data.getJSONObject("nightSituation");
                        // The score object may be absent. When present, it supplies the score, the
                        // advice text and the night period.
                        if(nightSituation.getJSONObject("score") != null){
                            tv_sleep_score_value.setText(nightSituation.getJSONObject("score").getString("fraction"));
                            tv_sleep_summary.setText(nightSituation.getJSONObject("score").getString("suggest"));
                            if(!nightSituation.getJSONObject("score").getString("periodStart").equals("") && !nightSituation.getJSONObject("score").getString("periodEnd").equals("")){
                                // Shows the part after the first space of each period end, the
                                // clock time, so ends reading 23:05 and 06:40 show as 23:05-06:40.
                                tv_sleep_score_time.setText(nightSituation.getJSONObject("score").getString("periodStart").split(" ")[1] + "-" + nightSituation.getJSONObject("score").getString("periodEnd").split(" ")[1]);
                            }else{
                                tv_sleep_score_time.setText("");
                            }
                        }else{
                            // A night without sleep has no score, so the last day's is cleared as
                            // emptyData does.
                            tv_sleep_score_value.setText("0");
                            tv_sleep_summary.setText("");
                            tv_sleep_score_time.setText("");
                        }
                        // Reads back the period text set just above, so this line must stay after
                        // that branch. A period gives a title such as 夜间安睡(23:05-06:40), and an
                        // empty one gives plain 夜间安睡.
                        tv_night_sleep_chart_tip.setText("夜间安睡" + (tv_sleep_score_time.getText().toString().equals("") ? "" : "(" + tv_sleep_score_time.getText().toString() + ")") );

                        // Without a score the period stays empty. fallAsleepTime then remains 0,
                        // the minute loop is skipped, and the night chart receives empty data
                        // sets.
                        String periodStart = "";
                        String periodEnd = "";
                        if(nightSituation.getJSONObject("score") != null){
                            periodStart = nightSituation.getJSONObject("score").getString("periodStart");
                            periodEnd = nightSituation.getJSONObject("score").getString("periodEnd");
                        }

                        Integer fallAsleepTime = 0;
                        // Appending :00 means both ends must be in yyyy-MM-dd HH:mm form for
                        // parseDateTime to accept them. A period from 23:00 to 06:40 the next day
                        // spans 27600 seconds, so totalMinu below is 460.
                        if(!periodStart.equals("") && !periodEnd.equals("")){
                            DateTime dts = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(periodStart+":00");
                            DateTime dte = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(periodEnd+":00");
                            fallAsleepTime = Seconds.secondsBetween(dts,dte).getSeconds();
                        }

                        // Integer division drops a partial last minute. An end earlier than the
                        // start gives a negative count, so no bars are made.
                        Integer totalMinu = fallAsleepTime / 60;
                        ArrayList<String> xDesc = new ArrayList<>();
                        ArrayList<Double> soberY = new ArrayList<>();
                        ArrayList<Long> soberTimes = new ArrayList<>();
                        // Each entry of dataAnalysis.sober is a two-item array holding a start and
                        // an end time string. Each string is cut to its first 16 characters, the
                        // yyyy-MM-dd HH:mm part, and given :00, so seconds are dropped. Both ends
                        // are stored as Unix seconds in one flat list, where index 2j is a start
                        // and 2j+1 is its end.
                        for(int i = 0; i < nightSituation.getJSONObject("dataAnalysis").getJSONArray("sober").size(); i++){
                            JSONArray timeDes = (JSONArray) nightSituation.getJSONObject("dataAnalysis").getJSONArray("sober").get(i);
                            //开始时间与结束时间
                            String systime = timeDes.get(0).toString().substring(0, 16) + ":00";
                            String entime = timeDes.get(1).toString().substring(0, 16) + ":00";

                            Date dateSys = null;
                            try {
                                dateSys = sdf.parse(systime);
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            soberTimes.add(dateSys.getTime() / 1000);

                            Date dateEn = null;
                            try {
                                dateEn = sdf.parse(entime);
                            } catch (ParseException e2) {
                                e2.printStackTrace();
                            }
                            soberTimes.add(dateEn.getTime() / 1000);
                        }

                        // Deep-sleep segments are read the same way into deepTimes. deepY is
                        // filled later, in the minute loop.
                        ArrayList<Double> deepY = new ArrayList<>();
                        ArrayList<Long> deepTimes = new ArrayList<>();
                        for(int i = 0; i < nightSituation.getJSONObject("dataAnalysis").getJSONArray("deepSleep").size(); i++){
                            JSONArray timeDes = (JSONArray) nightSituation.getJSONObject("dataAnalysis").getJSONArray("deepSleep").get(i);
                            String systime = timeDes.get(0).toString().substring(0, 16) + ":00";
                            String entime = timeDes.get(1).toString().substring(0, 16) + ":00";

                            Date dateSys = null;
                            try {
                                dateSys = sdf.parse(systime);
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            deepTimes.add(dateSys.getTime() / 1000);

                            Date dateEn = null;
                            try {
                                dateEn = sdf.parse(entime);
                            } catch (ParseException e2) {
                                e2.printStackTrace();
                            }
                            deepTimes.add(dateEn.getTime() / 1000);
                        }

                        // Light-sleep segments are read the same way into lightTimes, and lightY
                        // is filled in the minute loop.
                        ArrayList<Double> lightY = new ArrayList<>();
                        ArrayList<Long> lightTimes = new ArrayList<>();
                        for(int i = 0; i < nightSituation.getJSONObject("dataAnalysis").getJSONArray("lightSleep").size(); i++){
                            JSONArray timeDes = (JSONArray) nightSituation.getJSONObject("dataAnalysis").getJSONArray("lightSleep").get(i);
                            String systime = timeDes.get(0).toString().substring(0, 16) + ":00";
                            String entime = timeDes.get(1).toString().substring(0, 16) + ":00";

                            Date dateSys = null;
                            try {
                                dateSys = sdf.parse(systime);
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            lightTimes.add(dateSys.getTime() / 1000);

                            Date dateEn = null;
                            try {
                                dateEn = sdf.parse(entime);
                            } catch (ParseException e2) {
                                e2.printStackTrace();
                            }
                            lightTimes.add(dateEn.getTime() / 1000);
                        }

                        // One bar per whole minute from the night's start. Each slot's time is
                        // start plus i*60 seconds, so 23:00 to 07:00 gives 480 slots. The loop
                        // only runs when both period ends were present, so periodStart is never
                        // empty here.
                        for(int i = 0; i < totalMinu; i++){
                            xDesc.add(String.valueOf(i));
                            Date dt = null;
                            try {
                                dt = sdf.parse(periodStart.substring(0, 16) + ":00");
                            } catch (ParseException e2) {
                                e2.printStackTrace();
                            }
                            // current is the slot's instant in Unix seconds, the same unit as the
                            // stored segment boundaries it is compared against.
                            Long current = dt.getTime() / 1000 + i*60;

                            //处理清醒数据
                            boolean isSober = false;
                            // A slot counts as awake only when it lies strictly inside some awake
                            // segment; a slot exactly on a boundary does not count. With a start
                            // of 23:00 and a segment from 23:10 to 23:20, slots 11 to 19 get 100
                            // and slots 10 and 20 get 0.
                            for(int j = 0; j < soberTimes.size() / 2; j++){
                                if(soberTimes.get(j*2) < current && soberTimes.get(j*2 + 1) > current ){
                                    isSober = true;
                                }
                            }
                            // Membership becomes a bar height of 100 inside a segment and 0
                            // outside, so each stage's set marks exactly the minutes it covers.
                            if(isSober){
                                soberY.add(100d);
                            }else{
                                soberY.add(0d);
                            }

                            //处理深睡数据
                            boolean isDeep = false;
                            // Deep sleep uses the same strict inside test against the flat
                            // start/end pairs in deepTimes.
                            for(int j = 0; j < deepTimes.size() / 2; j++){
                                if(deepTimes.get(j*2) < current && deepTimes.get(j*2 + 1) > current ){
                                    isDeep = true;
                                }
                            }
                            if(isDeep){
                                deepY.add(100d);
                            }else{
                                deepY.add(0d);
                            }

                            //处理浅睡数据
                            boolean isLight = false;
                            // Light sleep uses the same strict inside test against lightTimes.
                            for(int j = 0; j < lightTimes.size() / 2; j++){
                                if(lightTimes.get(j*2) < current && lightTimes.get(j*2 + 1) > current ){
                                    isLight = true;
                                }
                            }
                            if(isLight){
                                lightY.add(100d);
                            }else{
                                lightY.add(0d);
                            }
                        }

                        // Each of the three height lists has one item per slot, matching xDesc
                        // item for item, as setNightBarChartData needs.
                        setNightBarChartData(nightSleepChart, xDesc, soberY, deepY, lightY);
                        nightSleepChart.notifyDataSetChanged();

                        JSONObject noonSituation = data.getJSONObject("noonSituation");
                        // The noon title names the period when both noon period ends are present;
                        // otherwise it reads plain 高效午休.
                        if(!noonSituation.getJSONObject("dataAnalysis").getString("periodStart").equals("") && !noonSituation.getJSONObject("dataAnalysis").getString("periodEnd").equals("")){
                            tv_noon_sleep_chart_tip.setText("高效午休（" + noonSituation.getJSONObject("dataAnalysis").getString("periodStart").split(" ")[1] + "-" + noonSituation.getJSONObject("dataAnalysis").getString("periodEnd").split(" ")[1] + "）");
                        }else{
                            tv_noon_sleep_chart_tip.setText("高效午休");
                        }

                        // The noon period uses the same yyyy-MM-dd HH:mm form as the night's and
                        // gives its slot count the same way. If either end is empty, the count
                        // stays 0 and the noon loop is skipped.
                        String noonS = noonSituation.getJSONObject("dataAnalysis").getString("periodStart");
                        String noonE = noonSituation.getJSONObject("dataAnalysis").getString("periodEnd");
                        Integer noonFallAsleepTime = 0;
                        if(!noonS.equals("") && !noonE.equals("")){
                            DateTime dts = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(noonS+":00");
                            DateTime dte = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(noonE+":00");
                            noonFallAsleepTime = Seconds.secondsBetween(dts,dte).getSeconds();
                        }

                        Integer noonTotalMinu = noonFallAsleepTime / 60;

                        ArrayList<String> noonDesc = new ArrayList<>();
                        ArrayList<Double> noonSoberY = new ArrayList<>();
                        ArrayList<Long> noonSoberTimes = new ArrayList<>();
                        // Noon segments are read as the night's are, into flat start/end pairs in
                        // Unix seconds, but only when dataAnalysis and that stage's array are
                        // present. A missing array leaves its list empty, so that stage gets 0 for
                        // every minute.
                        if(noonSituation.getJSONObject("dataAnalysis") != null){
                            if(noonSituation.getJSONObject("dataAnalysis").getJSONArray("sober") != null){
                                for(int i = 0; i < noonSituation.getJSONObject("dataAnalysis").getJSONArray("sober").size(); i++){
                                    JSONArray timeDes = (JSONArray) noonSituation.getJSONObject("dataAnalysis").getJSONArray("sober").get(i);
                                    String systime = timeDes.get(0).toString().substring(0, 16) + ":00";
                                    String entime = timeDes.get(1).toString().substring(0, 16) + ":00";

                                    Date dateSys = null;
                                    try {
                                        dateSys = sdf.parse(systime);
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }
                                    noonSoberTimes.add(dateSys.getTime() / 1000);

                                    Date dateEn = null;
                                    try {
                                        dateEn = sdf.parse(entime);
                                    } catch (ParseException e2) {
                                        e2.printStackTrace();
                                    }
                                    noonSoberTimes.add(dateEn.getTime() / 1000);
                                }
                            }
                        }

                        ArrayList<Double> noonDeepY = new ArrayList<>();
                        ArrayList<Long> noonDeepTimes = new ArrayList<>();
                        if(noonSituation.getJSONObject("dataAnalysis") != null){
                            if(noonSituation.getJSONObject("dataAnalysis").getJSONArray("deepSleep") != null){
                                for(int i = 0; i < noonSituation.getJSONObject("dataAnalysis").getJSONArray("deepSleep").size(); i++){
                                    JSONArray timeDes = (JSONArray) noonSituation.getJSONObject("dataAnalysis").getJSONArray("deepSleep").get(i);
                                    String systime = timeDes.get(0).toString().substring(0, 16) + ":00";
                                    String entime = timeDes.get(1).toString().substring(0, 16) + ":00";

                                    Date dateSys = null;
                                    try {
                                        dateSys = sdf.parse(systime);
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }
                                    noonDeepTimes.add(dateSys.getTime() / 1000);

                                    Date dateEn = null;
                                    try {
                                        dateEn = sdf.parse(entime);
                                    } catch (ParseException e2) {
                                        e2.printStackTrace();
                                    }
                                    noonDeepTimes.add(dateEn.getTime() / 1000);
                                }
                            }
                        }

                        ArrayList<Double> noonLightY = new ArrayList<>();
                        ArrayList<Long> noonLightTimes = new ArrayList<>();
                        if(noonSituation.getJSONObject("dataAnalysis") != null){
                            if(noonSituation.getJSONObject("dataAnalysis").getJSONArray("lightSleep") != null){
                                for(int i = 0; i < noonSituation.getJSONObject("dataAnalysis").getJSONArray("lightSleep").size(); i++){
                                    JSONArray timeDes = (JSONArray) noonSituation.getJSONObject("dataAnalysis").getJSONArray("lightSleep").get(i);
                                    String systime = timeDes.get(0).toString().substring(0, 16) + ":00";
                                    String entime = timeDes.get(1).toString().substring(0, 16) + ":00";

                                    Date dateSys = null;
                                    try {
                                        dateSys = sdf.parse(systime);
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }
                                    noonLightTimes.add(dateSys.getTime() / 1000);

                                    Date dateEn = null;
                                    try {
                                        dateEn = sdf.parse(entime);
                                    } catch (ParseException e2) {
                                        e2.printStackTrace();
                                    }
                                    noonLightTimes.add(dateEn.getTime() / 1000);
                                }
                            }
                        }

                        // Builds the noon minute grid from noonS in the same way the night loop
                        // builds from periodStart: one slot per minute, the same strict inside
                        // test, and heights of 100 or 0.
                        for(int i = 0; i < noonTotalMinu; i++){
                            noonDesc.add(String.valueOf(i));

                            Date dt = null;
                            try {
                                dt = sdf.parse(noonS.substring(0, 16) + ":00");
                            } catch (ParseException e2) {
                                e2.printStackTrace();
                            }
                            Long current = dt.getTime() / 1000 + i*60;

                            //处理清醒数据
                            boolean isSober = false;
                            // As at night, a slot on a boundary does not count, and every segment
                            // is checked for each slot.
                            for(int j = 0; j < noonSoberTimes.size() / 2; j++){
                                if(noonSoberTimes.get(j*2) < current && noonSoberTimes.get(j*2 + 1) > current ){
                                    isSober = true;
                                }
                            }
                            if(isSober){
                                noonSoberY.add(100d);
                            }else{
                                noonSoberY.add(0d);
                            }

                            //处理深睡数据
                            boolean isDeep = false;
                            for(int j = 0; j < noonDeepTimes.size() / 2; j++){
                                if(noonDeepTimes.get(j*2) < current && noonDeepTimes.get(j*2 + 1) > current ){
                                    isDeep = true;
                                }
                            }
                            if(isDeep){
                                noonDeepY.add(100d);
                            }else{
                                noonDeepY.add(0d);
                            }

                            //处理浅睡数据
                            boolean isLight = false;
                            for(int j = 0; j < noonLightTimes.size() / 2; j++){
                                if(noonLightTimes.get(j*2) < current && noonLightTimes.get(j*2 + 1) > current ){
                                    isLight = true;
                                }
                            }
                            if(isLight){
                                noonLightY.add(100d);
                            }else{
                                noonLightY.add(0d);
                            }

                        }
                        // Each noon list has one item per slot, matching noonDesc, as
                        // setNoonBarChartData needs.
                        setNoonBarChartData(noonBreakSleepChart, noonDesc, noonSoberY, noonDeepY, noonLightY);
                        noonBreakSleepChart.notifyDataSetChanged();

                        String sleepUnderTime = nightSituation.getJSONObject("time").getString("sleepUnderTime");

                        String sleepUnderHour = "0";
                        String sleepUnderMin = "0";
                        if(!sleepUnderTime.equals("")){
                            sleepUnderHour = sleepUnderTime.split(":")[0];
                            sleepUnderMin = sleepUnderTime.split(":")[1];
                        }

                        Integer sleepUnderHourInt = Integer.parseInt(sleepUnderHour);
                        Integer sleepUnderMinInt = Integer.parseInt(sleepUnderMin);
                        Integer sleepDuration = nightSituation.getJSONObject("time").getIntValue("sleepingDuration");
                        Integer total = sleepUnderHourInt*60 + sleepUnderMinInt + sleepDuration;

                        Integer minute = total % 60;
                        Integer hour = (total - minute)%24;

                        tv_sleep_time.setText(nightSituation.getJSONObject("time").getString("sleepUnderTime"));
                        tv_get_up_time.setText(nightSituation.getJSONObject("time").getString("getUpTime"));
                        // sleepDuration is in seconds and goes through secToData, so 28800 shows
                        // 8h0min and 0 shows empty text.
                        tv_sleep_duration.setText(secToData(nightSituation.getJSONObject("time").getInteger("sleepDuration")));

                        // The rings are updated only when sleepDuration is nonzero, which keeps
                        // the divisions below from using a zero divisor. Otherwise they keep their
                        // earlier values and labels.
                        if(nightSituation.getJSONObject("time").getDouble("sleepDuration") !=0){
                            // Each ring gets its stage's share of sleepDuration: 7200 deep seconds
                            // out of 28800 give 0.25, and the label beside it reads 2h0min.
                            cp_deep_sleep_circle_progress_bar.setValue(nightSituation.getJSONObject("time").getFloatValue("deepSleepDuration") / nightSituation.getJSONObject("time").getFloatValue("sleepDuration"));
                            setTextStyle(tv_deep_sleep_circle_progress_bar, secToData(nightSituation.getJSONObject("time").getInteger("deepSleepDuration")));

                            cp_light_sleep_circle_progress_bar.setValue(nightSituation.getJSONObject("time").getFloatValue("lightSleepDuration") / nightSituation.getJSONObject("time").getFloatValue("sleepDuration"));
                            setTextStyle(tv_light_sleep_circle_progress_bar, secToData(nightSituation.getJSONObject("time").getInteger("lightSleepDuration")));

                            cp_awake_sleep_circle_progress_bar.setValue(nightSituation.getJSONObject("time").getFloatValue("soberDuration") / nightSituation.getJSONObject("time").getFloatValue("sleepDuration"));
                            setTextStyle(tv_awake_sleep_circle_progress_bar, secToData(nightSituation.getJSONObject("time").getInteger("soberDuration")));
                        }

                        // The night's leave value is shown as a count with the 次 suffix. The noise
                        // lines show milieu.noise with db and the dbGrade text as sent.
                        tv_sleep_move_times.setText(nightSituation.getJSONObject("dataAnalysis").getString("leave") + "次");

                        tv_noise_value.setText(nightSituation.getJSONObject("milieu").getString("noise") + "db");
                        tv_noise_environment_value.setText(nightSituation.getJSONObject("milieu").getString("dbGrade"));

                        // The sentinels -1000 and 1000 mean no reading has been seen yet. Every
                        // key of every humidity element is compared, so readings of 40, 55 and 48
                        // give 55% highest and 40% lowest.
                        int max = -1000;
                        int min = 1000;
                        if(nightSituation.getJSONObject("milieu").getJSONArray("humiditys").size() != 0){
                            for(int i = 0; i < nightSituation.getJSONObject("milieu").getJSONArray("humiditys").size(); i++){
                                Map<String, Integer> currentHm = (Map<String, Integer>) nightSituation.getJSONObject("milieu").getJSONArray("humiditys").get(i);

                                for(String key : currentHm.keySet()){
                                    if(currentHm.get(key) > max){
                                        max = currentHm.get(key);
                                    }

                                    if(currentHm.get(key) < min){
                                        min = currentHm.get(key);
                                    }
                                }
                            }
                        }

                        // If humiditys is empty or its objects have no keys, the sentinels survive
                        // and both labels show 0%.
                        tv_environment_humidity_highest_value.setText(max == -1000 ? "0%" : max + "%");
                        tv_environment_humidity_lowest_value.setText(min == 1000 ? "0%" : min + "%");

                        // The sentinels are reset before the temperature pass, so humidity
                        // extremes cannot carry into the temperature labels. An empty temperature
                        // list shows 0℃ in both labels.
                        max = -1000;
                        min = 1000;
                        if(nightSituation.getJSONObject("milieu").getJSONArray("temperatures").size() != 0){
                            for(int i = 0; i < nightSituation.getJSONObject("milieu").getJSONArray("temperatures").size(); i++){
                                Map<String, Integer> currentTp = (Map<String, Integer>) nightSituation.getJSONObject("milieu").getJSONArray("temperatures").get(i);

                                for(String key : currentTp.keySet()){
                                    if(currentTp.get(key) > max){
                                        max = currentTp.get(key);
                                    }

                                    if(currentTp.get(key) < min){
                                        min = currentTp.get(key);
                                    }
                                }
                            }
                        }

                        tv_environment_temperature_highest_value.setText(max == -1000 ? "0℃" : max + "℃");
                        tv_environment_temperature_lowest_value.setText(min == 1000 ? "0℃" : min + "℃");

                        // The same milieu arrays then drive the two curves. drawLineChart returns
                        // early for an empty array, leaving that chart as it was.
                        drawLineChart(HumidityLineChart, nightSituation.getJSONObject("milieu").getJSONArray("humiditys"), "环境湿度");
                        HumidityLineChart.notifyDataSetChanged();

                        drawLineChart(TemperatureLineChart, nightSituation.getJSONObject("milieu").getJSONArray("temperatures"), "环境温度");
                        TemperatureLineChart.notifyDataSetChanged();
                    }
                }
            }


        });
    }
}
