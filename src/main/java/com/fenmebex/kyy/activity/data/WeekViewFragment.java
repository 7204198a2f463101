/*
 * Shows one week of sleep data for a user: average and deep-sleep rings for this week and last
 * week, a daily score bar chart, four daily line charts, a written summary and advice, and
 * environment readings. The week on show is held in currentWeek and currentYear, which use Joda's
 * ISO week numbering. The arrow icons and the date picker change these two fields, rewrite the
 * date label and call refresh. refresh sends userId, weekNo and year to the weekly monitor
 * endpoint and writes the JSON reply into every view. When the user is not logged in, or the reply
 * is an empty object, emptyData resets the same views to zeros. initView binds all views and
 * styles the charts once through the show methods, and the set...Data methods later fill in each
 * chart's points.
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

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;

@SuppressLint("ValidFragment")
public class WeekViewFragment extends BaseFragment {

     /**
      * Public and never assigned in this class; any non-empty value is sent as the userId request
      * parameter in place of the logged-in user's id.
      */
     public  String userId = "";
    private ImageView iv_lastWeek;
    private ImageView iv_nextWeek;
    /**
     * ISO week of the week-based year, 1 to 52 or 53. It stays 0 until initView runs, and together
     * with currentYear it is the only state the week navigation and the request share.
     */
    private Integer currentWeek = 0;
    /**
     * Week-based year, which can differ from the calendar year in the first and last days of
     * January or December, so it must never be swapped for the calendar year of the same date.
     */
    private Integer currentYear = 0;
    private TextView tv_date;
    /**
     * Each ring below is paired with the label that follows it; rings take a fraction from 0 to 1
     * and labels show text built by secToData and setTextStyle, except the score labels, which get
     * the raw score string.
     */
    private CircleProgress cp_this_week_sleep_avg_circle_progress_bar;
    private TextView tv_this_week_sleep_avg_circle_progress_bar;
    private CircleProgress cp_this_week_deep_sleep_circle_progress_bar;
    private TextView tv_this_week_deep_sleep_circle_progress_bar;
    private CircleProgress cp_this_week_sleep_score_circle_progress_bar;
    private TextView tv_this_week_sleep_score_circle_progress_bar;
    private CircleProgress cp_last_week_sleep_avg_circle_progress_bar;
    private TextView tv_last_week_sleep_avg_circle_progress_bar;
    private CircleProgress cp_last_week_deep_sleep_circle_progress_bar;
    private TextView tv_last_week_deep_sleep_circle_progress_bar;
    private CircleProgress cp_last_week_sleep_score_circle_progress_bar;
    private TextView tv_last_week_sleep_score_circle_progress_bar;
    private TextView tv_avg_this_week;
    private TextView tv_avg_last_week;

    /**
     * One bar chart of daily scores and four line charts (sleep-onset hour, time to fall asleep,
     * get-up hour, noon nap), all styled in initView and filled in refresh.
     */
    private BarChart SleepScoreChart;
    private LineChart SleepTimeChart;
    private LineChart SleepingTimeChart;
    private LineChart GetUpTimeChart;
    private LineChart NoonTimeChart;
    private TextView tv_this_week_enviroument_status_value;
    private TextView tv_this_week_enviroument_status_tip;
    private TextView tv_this_week_environment_status_left_one_value;
    private TextView tv_this_week_environment_status_left_two_value;

    private TextView tv_sleep_summary;
    private TextView tv_sleep_advice;
    private TextView tv_this_week_summary;




    /**
     * Three identical entries, so setGradientColors paints each ring in one flat colour; these
     * static arrays are built when the class first loads, so MyApplication.getInstance() must
     * already return the application at that point.
     */
    private static final int[] BLUE_COLORS_Select = {
            MyApplication.getInstance().getResources().getColor(R.color.blue_circle_select),
            MyApplication.getInstance().getResources().getColor(R.color.blue_circle_select),
            MyApplication.getInstance().getResources().getColor(R.color.blue_circle_select)};
    private static final int[] PURPLE_COLORS_Select = {
            MyApplication.getInstance().getResources().getColor(R.color.purple_circle_select),
            MyApplication.getInstance().getResources().getColor(R.color.purple_circle_select),
            MyApplication.getInstance().getResources().getColor(R.color.purple_circle_select)};
    private static final int[] GREEN_COLORS_Select = {
            MyApplication.getInstance().getResources().getColor(R.color.green_circle_select),
            MyApplication.getInstance().getResources().getColor(R.color.green_circle_select),
            MyApplication.getInstance().getResources().getColor(R.color.green_circle_select)};




    /**
     * Returns a fresh fragment on each call, with userId empty and no week chosen until initView
     * runs.
     */
    public static WeekViewFragment getInstance() {
        return new WeekViewFragment();
    }


    /**
     * Checks login again every time the fragment comes back to the foreground, so a logout made
     * elsewhere clears the screen and a login made elsewhere loads the chosen week.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!UserInfo.sharedUserInfo().isLogin()){
            emptyData();
        }else {
            refresh();
        }


    }

    /**
     * Binds and styles every view, then loads data; the week fields are set first so the date
     * label and the first request both see the current ISO week.
     */
    @Override
    protected void initView(View contentView ){

        //现在时间
        DateTime nowTime = new DateTime();
        //当前周
        currentWeek = nowTime.getWeekOfWeekyear();
        // currentYear is the week-based year that currentWeek belongs to.
        currentYear = nowTime.getWeekyear();


        //建议和总结
        tv_sleep_advice = contentView.findViewById(R.id.tv_sleep_advice);
        tv_sleep_summary = contentView.findViewById(R.id.tv_sleep_summary);

        //上一周icon
        iv_lastWeek  = contentView.findViewById(R.id.iv_lastWeek);
        iv_lastWeek.setOnClickListener(new View.OnClickListener() {
            // Week 1 steps back into the last week (52 or 53) of the previous week-based year;
            // 4 January always lies in week 1 of its year.
            @Override
            public void onClick(View v) {

                //判断currentWeek是不是1
                if (currentWeek != 1) {
                    currentWeek--;
                } else {
                    //判断上一年的最后一天是第几周
                    currentWeek = new DateTime(currentYear-1, 1, 4, 0, 0).weekOfWeekyear().getMaximumValue();
                    //年份也-1
                    currentYear--;
                }
                // Label format is "<year>年 第<week>周", rebuilt after every change so it always
                // matches the week that refresh is about to request.
                tv_date.setText(currentYear.toString()+"年 第"+currentWeek.toString()+"周");
                refresh();
            }
        });

        //下一周icon
        iv_nextWeek = contentView.findViewById(R.id.iv_nextWeek);
        iv_nextWeek.setOnClickListener(new View.OnClickListener() {
            // The last week (52 or 53) of the week-based year rolls over to week 1 of the next.
            @Override
            public void onClick(View v) {


                //算出当前年的周总数
                int current_year_total_week = new DateTime(currentYear, 1, 4, 0, 0).weekOfWeekyear().getMaximumValue();
                //判断当前周是不是年最后一周
                if(current_year_total_week == currentWeek){
                    //如果是，currentWeek到下一年的第一周
                    currentWeek = 1;
                    //年份+1
                    currentYear++;
                }else{
                    // Weeks below the year's maximum just step forward; for example week 52 in a
                    // 53-week weekyear goes to 53, not to week 1.
                    currentWeek++;
                }

                tv_date.setText(currentYear.toString()+"年 第"+currentWeek.toString()+"周");
                refresh();
            }
        });


        //显示时间的TextView
        tv_date = contentView.findViewById(R.id.tv_date);
        tv_date.setText(currentYear.toString()+"年 第"+currentWeek.toString()+"周");
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a date picker; any day the user picks is turned into the ISO week that
                // contains it, so picking a Sunday shows the week that began on the Monday before.
                TimePickerBuilder pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // The picked date sets the week and the week-based year it belongs to.
                        DateTime weekTime = new DateTime(date);
                        currentYear = weekTime.getWeekyear();
                        currentWeek = weekTime.getWeekOfWeekyear();
                        tv_date.setText(currentYear.toString()+"年 第"+currentWeek.toString()+"周");
                        refresh();
                    }
                }).build();
                pvTime.show();


            }
        });

        //平均数据
        tv_avg_this_week = contentView.findViewById(R.id.tv_avg_this_week);
        tv_avg_last_week = contentView.findViewById(R.id.tv_avg_last_week);
        //本周
        cp_this_week_sleep_avg_circle_progress_bar = contentView.findViewById(R.id.cp_this_week_sleep_avg_circle_progress_bar);
        // Both weeks use the same colour scheme: blue for average sleep, purple for deep sleep,
        // green for score.
        cp_this_week_sleep_avg_circle_progress_bar.setGradientColors(BLUE_COLORS_Select);
        tv_this_week_sleep_avg_circle_progress_bar = contentView.findViewById(R.id.tv_this_week_sleep_avg_circle_progress_bar);
        cp_this_week_deep_sleep_circle_progress_bar = contentView.findViewById(R.id.cp_this_week_deep_sleep_circle_progress_bar);
        cp_this_week_deep_sleep_circle_progress_bar.setGradientColors(PURPLE_COLORS_Select);
        tv_this_week_deep_sleep_circle_progress_bar = contentView.findViewById(R.id.tv_this_week_deep_sleep_circle_progress_bar);
        cp_this_week_sleep_score_circle_progress_bar = contentView.findViewById(R.id.cp_this_week_sleep_score_circle_progress_bar);
        cp_this_week_sleep_score_circle_progress_bar.setGradientColors(GREEN_COLORS_Select);
        tv_this_week_sleep_score_circle_progress_bar = contentView.findViewById(R.id.tv_this_week_sleep_score_circle_progress_bar);
        //上周
        cp_last_week_sleep_avg_circle_progress_bar = contentView.findViewById(R.id.cp_last_week_sleep_avg_circle_progress_bar);
        cp_last_week_sleep_avg_circle_progress_bar.setGradientColors(BLUE_COLORS_Select);
        tv_last_week_sleep_avg_circle_progress_bar = contentView.findViewById(R.id.tv_last_week_sleep_avg_circle_progress_bar);
        cp_last_week_deep_sleep_circle_progress_bar = contentView.findViewById(R.id.cp_last_week_deep_sleep_circle_progress_bar);
        cp_last_week_deep_sleep_circle_progress_bar.setGradientColors(PURPLE_COLORS_Select);
        tv_last_week_deep_sleep_circle_progress_bar = contentView.findViewById(R.id.tv_last_week_deep_sleep_circle_progress_bar);
        cp_last_week_sleep_score_circle_progress_bar = contentView.findViewById(R.id.cp_last_week_sleep_score_circle_progress_bar);
        cp_last_week_sleep_score_circle_progress_bar.setGradientColors(GREEN_COLORS_Select);
        tv_last_week_sleep_score_circle_progress_bar = contentView.findViewById(R.id.tv_last_week_sleep_score_circle_progress_bar);

        //睡眠数据柱状图
        SleepScoreChart = contentView.findViewById(R.id.SleepScoreChart);
        // Only styles the chart; no points exist until refresh calls setBarChartData, so the
        // "暂无数据" text shows until then.
        showSleepBarChart(SleepScoreChart,"睡眠评分");

        //睡眠数据折线图
        SleepTimeChart = contentView.findViewById(R.id.SleepTimeChart);
        // Each chart field is assigned before showSleepLineChart runs because that method picks
        // the marker type by comparing the argument with these fields; calling it before the
        // assignment would leave the marker type unset.
        showSleepLineChart(SleepTimeChart);
        SleepingTimeChart = contentView.findViewById(R.id.SleepingTimeChart);
        showSleepLineChart(SleepingTimeChart);
        GetUpTimeChart = contentView.findViewById(R.id.GetUpTimeChart);
        showSleepLineChart(GetUpTimeChart);
        NoonTimeChart = contentView.findViewById(R.id.NoonTimeChart);
        showSleepLineChart(NoonTimeChart);

        //环境数据
        tv_this_week_enviroument_status_value = contentView.findViewById(R.id.tv_this_week_enviroument_status_value);
        tv_this_week_enviroument_status_tip = contentView.findViewById(R.id.tv_this_week_enviroument_status_tip);
        tv_this_week_environment_status_left_one_value = contentView.findViewById(R.id.tv_this_week_environment_status_left_one_value);
        tv_this_week_environment_status_left_two_value = contentView.findViewById(R.id.tv_this_week_environment_status_left_two_value);
        tv_this_week_summary = contentView.findViewById(R.id.tv_this_week_summary);



        //登录后加载数据
        if (UserInfo.sharedUserInfo().isLogin()) {
            // Runs last because both refresh and emptyData write to every view bound above.
            //加载数据
            refresh();
        }else {
            emptyData();
        }


    }



    /**
     * Puts every view into its zero state, using the same text formats and units that refresh
     * writes, so switching between the two never leaves stale values behind.
     */
    public void emptyData(){

        tv_sleep_advice.setText("无");

        tv_avg_this_week.setText("0h0min");
        tv_avg_last_week.setText("0h0min");

        cp_this_week_sleep_avg_circle_progress_bar.setValue(0);
        tv_this_week_sleep_avg_circle_progress_bar.setText("0h0min");
        // setTextStyle replaces the plain text set on the line above with the same text carrying
        // size spans; the score labels go through it too and therefore read "0h0min" here.
        setTextStyle(tv_this_week_sleep_avg_circle_progress_bar, "0h0min");
        cp_this_week_deep_sleep_circle_progress_bar.setValue(0);
        tv_this_week_deep_sleep_circle_progress_bar.setText("0h0min");
        setTextStyle(tv_this_week_deep_sleep_circle_progress_bar, "0h0min");
        cp_this_week_sleep_score_circle_progress_bar.setValue(0);
        tv_this_week_sleep_score_circle_progress_bar.setText("0h0min");
        setTextStyle(tv_this_week_sleep_score_circle_progress_bar, "0h0min");

        cp_last_week_sleep_avg_circle_progress_bar.setValue(0);
        tv_last_week_sleep_avg_circle_progress_bar.setText("0h0min");
        setTextStyle(tv_last_week_sleep_avg_circle_progress_bar, "0h0min");
        cp_last_week_deep_sleep_circle_progress_bar.setValue(0);
        tv_last_week_deep_sleep_circle_progress_bar.setText("0h0min");
        setTextStyle(tv_last_week_deep_sleep_circle_progress_bar, "0h0min");
        cp_last_week_sleep_score_circle_progress_bar.setValue(0);
        tv_last_week_sleep_score_circle_progress_bar.setText("0h0min");
        setTextStyle(tv_last_week_sleep_score_circle_progress_bar, "0h0min");

        tv_sleep_summary.setText("------------------");

        //柱状图
        SleepScoreChart.setData(null);
        // Passing null data and then notifying and invalidating makes the chart redraw with its
        // no-data text instead of the previous week's bars.
        SleepScoreChart.notifyDataSetChanged(); // 数据更新
        SleepScoreChart.invalidate();

        //折线图
        NoonTimeChart.setData(null);
        NoonTimeChart.notifyDataSetChanged();
        NoonTimeChart.invalidate();

        SleepTimeChart.setData(null);
        SleepTimeChart.notifyDataSetChanged();
        SleepTimeChart.invalidate();

        SleepingTimeChart.setData(null);
        SleepingTimeChart.notifyDataSetChanged();
        SleepingTimeChart.invalidate();

        GetUpTimeChart.setData(null);
        GetUpTimeChart.notifyDataSetChanged();
        GetUpTimeChart.invalidate();


        // Placeholder readings carry the same units that refresh appends: dB for noise, ℃ for
        // temperature, % for humidity.
        tv_this_week_enviroument_status_value.setText("0dB");
        tv_this_week_enviroument_status_tip.setText("噪音最高0dB");
        tv_this_week_environment_status_left_one_value.setText("0℃");
        tv_this_week_environment_status_left_two_value.setText("0%");
        tv_this_week_summary.setText("");


    }

    /**
     * Styles a line chart once: zooming is turned off, both Y axes are hidden, the Y axis starts
     * at 0, X labels sit at the bottom, and a tap marker is attached whose type depends on which
     * chart this is.
     */
    public void showSleepLineChart(LineChart lineChart) {
        lineChart.setDoubleTapToZoomEnabled(false);//禁用双击放大
        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);
        lineChart.getDescription().setText("");
        lineChart.setNoDataText("暂无数据");
        lineChart.setNoDataTextColor(MyApplication.getInstance().getResources().getColor(R.color.grayColor));
        lineChart.setDrawMarkers(true);

        lineChart.getAxisRight().setEnabled(false);
        //左边Y轴禁用
        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisLeft().setAxisLineColor(MyApplication.getInstance().getResources().getColor(R.color.blackColor));
        lineChart.getAxisLeft().setTextColor(MyApplication.getInstance().getResources().getColor(R.color.blackColor));
        lineChart.getAxisLeft().setTextSize(14f);
        lineChart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        lineChart.getAxisLeft().setGridColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));
        //Y轴的最小值
        lineChart.getAxisLeft().setAxisMinimum(0f);
        //X轴设置显示位置在底部
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getXAxis().setGranularityEnabled(true);
        // Theme tag 1 gives black axis text; any other tag gives white. The legend and the bar
        // chart axes use the same rule.
        lineChart.getXAxis().setTextColor(this.getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));
        lineChart.getXAxis().setTextSize(14f);
        lineChart.getXAxis().setGridColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));
        lineChart.getXAxis().setAxisLineColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));
        // This count of 12 is only a starting value; setLineChartData replaces it with the number
        // of labels for the week.
        lineChart.getXAxis().setLabelCount(12);
        lineChart.getLegend().setTextColor(this.getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));
        //设置点击时的markview
        CustomMarkerView customMarkerView = new CustomMarkerView(getActivity());
        // Compares object identity with the chart fields, so a chart that is not one of these four
        // keeps the marker's default type.
        if (lineChart == SleepTimeChart){
            customMarkerView.type = "入睡时间";
        }else if (lineChart == GetUpTimeChart){
            customMarkerView.type = "起床时间";
        }else if (lineChart == SleepingTimeChart){
            customMarkerView.type = "入睡时长";
        }else if (lineChart == NoonTimeChart){
            customMarkerView.type = "午睡时长";

        }
        lineChart.setMarker(customMarkerView);
    }
    /**
     * Builds one smoothed line from lineData, plotting value i at x = i, and maps each x index
     * back to labels[i] for the axis text. For example, labels [A, B] and values [23.0, 0.0] give
     * the points (0, 23) and (1, 0), shown above A and B. The loop follows lineData's length, so
     * labels are expected to be the same length.
     */
    public void setLineChartData(LineChart lineChart, ArrayList<String> labels, ArrayList<Double> lineData, String LineChartName) {

        IndexAxisValueFormatter axisXvaluestring = new IndexAxisValueFormatter();
        axisXvaluestring.setValues(labels.toArray(new String[labels.size()]));
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setValueFormatter(axisXvaluestring);//设置横坐标标签显示


        //定义一个集合，来保存x轴和y轴的数据类型为Entry
        ArrayList<Entry> values = new ArrayList<>();

        //entry构造方法，有两个参数，第一个代表x轴的数据，第二个代表y轴数据
        for (int i = 0; i < lineData.size(); i++) {
            // The Double is turned to text and parsed as a Float, so for example 1.5 becomes 1.5f;
            // a null element would throw here.
            values.add(new Entry(Float.valueOf(i), Float.valueOf(lineData.get(i).toString())));
        }

        //LineDataSet 是LineChart的数据集合，可以放入label和对应的值
        //之后会将LineDataSet放入到LineData中
        //第二个参数就是label-----折线对应的标示
        LineDataSet dataSet = new LineDataSet(values, LineChartName);
        //折线的颜色
        dataSet.setColor(MyApplication.getInstance().getResources().getColor(R.color.light_blue));
        //不显示数值文字
        dataSet.setValueTextSize(0f);
        //折线的宽度
        dataSet.setLineWidth(2f);
        // Transparent, zero-size and disabled circles together leave only the curve visible, with
        // no dots at the data points.
        dataSet.setCircleColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));
        dataSet.setCircleHoleColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));

        dataSet.setCircleRadius(0f);
        dataSet.setCircleHoleRadius(0f);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);

        // HORIZONTAL_BEZIER draws a smooth curve through the points instead of straight segments.
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        //LineData代表从一条线
        LineData lineData_line = new LineData(dataSet);
        // One label per point, so every day's label can show instead of the axis skipping some.
        lineChart.getXAxis().setLabelCount(labels.size());
        lineChart.setData(lineData_line);   //将数据插入
        lineChart.notifyDataSetChanged(); //数据更新

        lineChart.invalidate();
    }
    /**
     * Styles the bar chart once: no drag or zoom, no description, no X labels until data arrives,
     * X step of 1, only the left Y axis, and an orange circular legend. The name argument is not
     * read here; setBarChartData sets the series name that the legend shows.
     */
    public void showSleepBarChart(BarChart barChart, String BarChartName) {
        //禁止拖拽和缩放
        barChart.setDragEnabled(false);//禁用拖拽
        barChart.setScaleEnabled(false);//禁用缩放

        //不显示图表网格
        barChart.setBorderWidth(0);//边界宽度
        barChart.setDrawGridBackground(false);//禁用网格
        barChart.setDrawBorders(true);//显示边界
        barChart.setBorderColor(MyApplication.getInstance().getResources().getColor(R.color.white));//边界颜色
        //当BarChart中没数据的时候，会显示这里，类似ListView的emptyView
        barChart.setNoDataText("暂无数据");
        barChart.setNoDataTextColor(MyApplication.getInstance().getResources().getColor(R.color.grayColor));
        //不显示描述label
        barChart.getDescription().setEnabled(false);
        barChart.getDescription().setText("");
        //不显示x轴数据标签
        IndexAxisValueFormatter axisXvaluestring = new IndexAxisValueFormatter();
        // Starts with no label values; setBarChartData installs the real day labels together with
        // the data.
        axisXvaluestring.setValues(null);
        barChart.getXAxis().setValueFormatter(axisXvaluestring);//设置横坐标标签显示


        //控制X轴
        //X轴的最小间隔为1
        barChart.getXAxis().setGranularity(1f);
        //X轴在底部显示
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        //X轴不显示网格线
        barChart.getXAxis().setDrawGridLines(false);
        //X轴可用
        barChart.getXAxis().setEnabled(true);
        //x轴网格
        barChart.getXAxis().setGridColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));
        barChart.getXAxis().setDrawAxisLine(false);
        barChart.getXAxis().setAxisLineColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));
        barChart.getXAxis().setTextColor(this.getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));


        //控制左边的Y轴
        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisLeft().setEnabled(true);

        barChart.getAxisLeft().setDrawGridLines(true);
        barChart.getAxisLeft().setTextColor(this.getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));


        //图例
        barChart.getLegend().setEnabled(true);
        barChart.getLegend().setTextColor(MyApplication.getInstance().getResources().getColor(R.color.orangeColor));
        barChart.getLegend().setFormSize(10f);
        barChart.getLegend().setForm(Legend.LegendForm.CIRCLE);
        barChart.getLegend().setYOffset(5f);
        barChart.getLegend().setXOffset(5f);

    }


    /**
     * Builds one bar per label, with bar i at x = i and height barData[i], then labels the X axis
     * with labels[i]. The loop runs over labels, so barData must have at least as many elements as
     * labels or get(i) throws. For example, labels [A, B, C] with values [80.0, 0.0, 65.0] give
     * bars of 80, 0 and 65 above A, B and C.
     */
    public void setBarChartData(BarChart barChart, ArrayList<String> labels, ArrayList<Double> barData, String BarChartName) {

        //define an array list to hold BarEntry object
        ArrayList<BarEntry> entries = new ArrayList<>();
        Log.i("hhhhhhh",labels.toString());
        for (int i = 0; i < labels.size(); i++) {

            // The value passes through its String form into Float.valueOf; a null element becomes
            // the text "null" and fails to parse.
            entries.add(new BarEntry(Float.valueOf(i), Float.valueOf(String.valueOf(barData.get(i)))));
        }
        //define a bar dataset
        BarDataSet dataSet = new BarDataSet(entries, BarChartName);
        dataSet.setDrawValues(false);//不显示数值
        dataSet.setColor(MyApplication.getInstance().getResources().getColor(R.color.light_blue));//设置颜色
        ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
        barDataSets.add(dataSet);
        //define the bar object
        BarData data = new BarData(barDataSets);
        //指定数据控件的数据来初始化图表
        barChart.setData(data);
        IndexAxisValueFormatter axisXvaluestring = new IndexAxisValueFormatter();
        axisXvaluestring.setValues(labels.toArray(new String[labels.size()]));
        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(axisXvaluestring);//设置横坐标标签显示
        // Label count equals bar count, so each day's label is drawn under its own bar.
        barChart.getXAxis().setLabelCount(labels.size());
        barChart.notifyDataSetChanged(); // 数据更新
        //刷新图表
        barChart.invalidate();
    }

    /**
     * Expects text like "7h30min": hour digits at 1.3x, "h" at 0.8x, minute digits at 1.3x and the
     * final three characters ("min") at 0.8x. For "7h30min", one_len is 1, so the spans cover
     * [0,1), [1,2), [2,4) and [4,7). Text without an "h", or shorter than the offsets, gives span
     * ranges that setSpan rejects.
     */
    public void setTextStyle(TextView textView, String str){
        SpannableString spannableString = new SpannableString(str);
        RelativeSizeSpan reS1 = new RelativeSizeSpan(1.3f);
        RelativeSizeSpan reS2 = new RelativeSizeSpan(0.8f);
        RelativeSizeSpan reS3 = new RelativeSizeSpan(1.3f);
        RelativeSizeSpan reS4 = new RelativeSizeSpan(0.8f);
        int one_len =  str.split("h")[0].length();//小时的长度
        spannableString.setSpan(reS1,0,one_len,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(reS2,one_len,one_len+1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(reS3,one_len+1,str.length()-3,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(reS4,str.length()-3,str.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
    }

    /**
     * Converts seconds to "XhYmin" using integer division, which drops leftover seconds. For
     * example, 27059 gives h = 7, m = (27059 − 25200) / 60 = 30, and so "7h30min". A null argument
     * throws on unboxing.
     */
    public String secToData(Integer second){
        Integer h = second / 60 / 60;
        Integer m = (second - h*60*60) / 60;
        return h.toString() + "h" + m.toString() + "min";

    }



    /**
     * Loads the chosen week: it opens the login screen with a toast when logged out, and otherwise
     * shows a progress HUD and requests the week with userId, weekNo and year. The callback then
     * either shows the error, clears the views, or fills every ring, label and chart from rspdata.
     */
    public void refresh(){



        if (!UserInfo.sharedUserInfo().isLogin()){
            startActivity(new Intent(getActivity(), LoginActivity.class));
            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // A blank or null userId stands for the logged-in user, whose id is read for each request.
        String requestUserId = userId;
        if (userId == null || userId.equals("")){
            //确认userId，并加载数据
            requestUserId = UserInfo.sharedUserInfo().user_userId;
        }
        Log.i("数据刷新","周数据刷新 userId："+requestUserId);

        // The HUD is only dismissed in the callback below, after the check that the fragment is
        // still attached.
        KProgressHUD hud = UtilsManager.showHud(getActivity());

        HashMap<String, String> params = new HashMap<>();

        params.put("userId",requestUserId);
        // Sent as decimal strings: the Joda week-of-weekyear number and its week-based year.
        params.put("weekNo",currentWeek.toString());
        params.put("year", currentYear.toString());
        Log.i("weekviewFragment：",params.toString());
        // The callback runs once per request; several quick week changes can start several
        // requests, and each one writes the views when it returns.
        APIManager.get(APIConst.monitor_data_week_action, params, new APIManager.RequestCallBack(){
            @Override
            public void onCompelte(JSONObject data, String error) {
                // Nothing is shown once the user has left the screen.
                if (getActivity() == null){
                    return;
                }
                hud.dismiss();
                // A null data object marks a failed request, and the error text goes to the log
                // and a toast; the views keep their previous content.
                if (data == null){
                    Log.e("出错了：",error);
                    Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
                }else{
                    // Compares code as a string with "200"; any other code only hides the HUD and
                    // leaves the previous week's values on screen.
                    if (data.getString("code").equals("200")){

                        JSONObject rspdata = data.getJSONObject("rspdata");
                        // An empty rspdata object means no data for the week, and the same reset
                        // as the logged-out case is used.
                        if (rspdata.keySet().size() == 0){
                            emptyData();
                        }else {
                            //分析睡眠数据
                            Double avgSleepDurationDiff = rspdata.getJSONObject("avgThisWeek").getDoubleValue("avgSleepingDuration") - rspdata.getJSONObject("avgLastWeek").getDoubleValue("avgSleepingDuration");
                            // The summary joins three clauses, each chosen by the sign of this
                            // week minus last week. For example, avgSleepingDuration of 1200 this
                            // week against 900 last week gives +300 and the "入睡快" clause; 0 gives
                            // "一样"; a negative value gives "慢". fastjson's getDoubleValue turns a
                            // missing key into 0.
                            String summary = "";
                            if (avgSleepDurationDiff == 0) {
                                summary += "" + "本周相对上周入睡一样";
                            } else if (avgSleepDurationDiff >0) {
                                summary += "" + "本周相对上周入睡快";
                            } else {
                                summary += "" + "本周相对上周入睡慢";
                            }

                            // Same three-way sign test for deep-sleep duration, appended after
                            // "、".
                            Double avgDeepSleepDurationDiff = rspdata.getJSONObject("avgThisWeek").getDoubleValue("avgDeepSleepDuration") - rspdata.getJSONObject("avgLastWeek").getDoubleValue("avgDeepSleepDuration");

                            if (avgDeepSleepDurationDiff == 0) {
                                summary+= "、深睡时间一样";
                            } else if (avgDeepSleepDurationDiff>0) {
                                summary+= "、深睡时间长";
                            } else {
                                summary+= "、深睡时间短";
                            }


                            // Same test for the average score, which picks the sleep-quality
                            // clause.
                            Double avgScoreDiff = rspdata.getJSONObject("avgThisWeek").getDoubleValue("avgScore") - rspdata.getJSONObject("avgLastWeek").getDoubleValue("avgScore");
                            if (avgScoreDiff == 0) {
                                summary+= "、睡眠质量一样";
                            } else if (avgScoreDiff>0) {
                                summary+= "、睡眠质量好";
                            } else {
                                summary+=  "、睡眠质量差";
                            }

                            tv_sleep_summary.setText(summary);
                            tv_sleep_advice.setText(rspdata.getString("suggest"));

                            //平均数据
                            tv_avg_this_week.setText(secToData(rspdata.getJSONObject("avgThisWeek").getInteger("avgSleepDuration")));
                            // The two headline averages come from avgSleepDuration passed through
                            // secToData; getInteger yields null for a missing key, which secToData
                            // cannot unbox.
                            tv_avg_last_week.setText(secToData(rspdata.getJSONObject("avgLastWeek").getInteger("avgSleepDuration")));

                            // The ring fractions divide by avgSleepDuration, so a zero total sends
                            // both rings and labels to their zero state instead of dividing by
                            // zero. For example, 1800 / 28800 gives 0.0625 for the first ring and
                            // 7200 / 28800 gives 0.25 for deep sleep.
                            if (rspdata.getJSONObject("avgThisWeek").getDouble("avgSleepDuration") != 0) {
                                cp_this_week_sleep_avg_circle_progress_bar.setValue(rspdata.getJSONObject("avgThisWeek").getFloatValue("avgSleepingDuration")/rspdata.getJSONObject("avgThisWeek").getFloatValue("avgSleepDuration"));
                                // getIntValue truncates the value to whole seconds before
                                // secToData formats it.
                                setTextStyle(tv_this_week_sleep_avg_circle_progress_bar,secToData(rspdata.getJSONObject("avgThisWeek").getIntValue("avgSleepingDuration")));

                                cp_this_week_deep_sleep_circle_progress_bar.setValue(rspdata.getJSONObject("avgThisWeek").getFloatValue("avgDeepSleepDuration")/rspdata.getJSONObject("avgThisWeek").getFloatValue("avgSleepDuration"));
                                setTextStyle(tv_this_week_deep_sleep_circle_progress_bar, secToData(rspdata.getJSONObject("avgThisWeek").getIntValue("avgDeepSleepDuration")));
                            } else {
                                cp_this_week_sleep_avg_circle_progress_bar.setValue(0);
                                setTextStyle(tv_this_week_sleep_avg_circle_progress_bar, "0h0min");

                                cp_this_week_deep_sleep_circle_progress_bar.setValue(0);
                                setTextStyle(tv_this_week_deep_sleep_circle_progress_bar, "0h0min");
                            }
                            // Score is divided by 100 to fit the ring's 0 to 1 range, so a score
                            // of 85 fills 0.85 of the ring; its label is the raw score text with
                            // no size spans.
                            cp_this_week_sleep_score_circle_progress_bar.setValue(rspdata.getJSONObject("avgThisWeek").getFloatValue("avgScore")/100);

                            tv_this_week_sleep_score_circle_progress_bar.setText(rspdata.getJSONObject("avgThisWeek").getString("avgScore"));



                            // Last week repeats the same zero check and ring fractions, read from
                            // avgLastWeek.
                            if (rspdata.getJSONObject("avgLastWeek").getDouble("avgSleepDuration") != 0) {
                                cp_last_week_sleep_avg_circle_progress_bar.setValue(rspdata.getJSONObject("avgLastWeek").getFloatValue("avgSleepingDuration")/rspdata.getJSONObject("avgLastWeek").getFloatValue("avgSleepDuration"));
                                setTextStyle(tv_last_week_sleep_avg_circle_progress_bar, secToData(rspdata.getJSONObject("avgLastWeek").getIntValue("avgSleepingDuration")));

                                cp_last_week_deep_sleep_circle_progress_bar.setValue( rspdata.getJSONObject("avgLastWeek").getFloatValue("avgDeepSleepDuration")/rspdata.getJSONObject("avgLastWeek").getFloatValue("avgSleepDuration"));
                                setTextStyle(tv_last_week_deep_sleep_circle_progress_bar, secToData(rspdata.getJSONObject("avgLastWeek").getIntValue("avgDeepSleepDuration")));
                            }else {
                                cp_last_week_sleep_avg_circle_progress_bar.setValue(0);
                                setTextStyle(tv_last_week_sleep_avg_circle_progress_bar, "0h0min");

                                cp_last_week_deep_sleep_circle_progress_bar.setValue(0);
                                setTextStyle(tv_last_week_deep_sleep_circle_progress_bar, "0h0min");
                            }

                            cp_last_week_sleep_score_circle_progress_bar.setValue(rspdata.getJSONObject("avgLastWeek").getFloatValue("avgScore")/100);
                            tv_last_week_sleep_score_circle_progress_bar.setText(rspdata.getJSONObject("avgLastWeek").getString("avgScore"));


                            //睡眠数据柱状图

                            ArrayList<String> SleepScoreChartLabels = new ArrayList<>();
                            // Each sleepScore element is an object with a single key, the day
                            // label, whose value is either an object holding "score" or an empty
                            // object. An element {K: {score: 80}} adds label K with value 80, and
                            // {K: {}} adds K with 0.
                            ArrayList<Double> SleepScoreChartValues = new ArrayList<>();
                            for (int i = 0; i < rspdata.getJSONArray("sleepScore").size(); i++) {
                                JSONObject item = (JSONObject) rspdata.getJSONArray("sleepScore").get(i);
                                String key = String.valueOf(item.keySet().toArray()[0]);
                                JSONObject value = (JSONObject)item.get(key);
                                if (value.keySet().size() != 0){
                                    SleepScoreChartValues.add(Double.valueOf(value.get("score").toString()));
                                }else {
                                    SleepScoreChartValues.add(Double.valueOf(0));
                                }
                                SleepScoreChartLabels.add(key);
                            }

                            // The Y axis is pinned at 0 so bars start from zero and keep
                            // comparable heights.
                            SleepScoreChart.getAxisLeft().setAxisMinimum(0f);
                            setBarChartData(SleepScoreChart, SleepScoreChartLabels, SleepScoreChartValues, "睡眠评分");

                            ArrayList<String> SleepTimeChartLabels = new ArrayList<>();
                            ArrayList<Double> SleepTimeChartValues = new ArrayList<>();
                            // Each sleepUnderTimes value is a clock string; only the part before
                            // the first ":" is plotted, so "23:45" becomes 23.0 and the minutes
                            // are dropped. An empty string plots 0, while a null value would throw
                            // on equals.
                            for (int i = 0; i < rspdata.getJSONArray("sleepUnderTimes").size(); i++) {
                                JSONObject item = (JSONObject) rspdata.getJSONArray("sleepUnderTimes").get(i);
                                String key = String.valueOf(item.keySet().toArray()[0]);
                                String value = item.getString(key);
                                if (value.equals("")){
                                    SleepTimeChartValues.add(Double.valueOf(0));
                                }else {
                                    SleepTimeChartValues.add(Double.valueOf(value.split(":")[0]));
                                }


                                SleepTimeChartLabels.add(key);
                            }
                            SleepTimeChart.getAxisLeft().setAxisMinimum(0);
                            // The hour axis is fixed to 0 to 24 so every week's onset hours use
                            // the same scale.
                            SleepTimeChart.getAxisLeft().setAxisMaximum(24);
                            setLineChartData(SleepTimeChart, SleepTimeChartLabels, SleepTimeChartValues, "入睡时间(单位：时)");

                            ArrayList<String> SleepingTimeChartLabels = new ArrayList<>();
                            ArrayList<Double> SleepingTimeChartValues = new ArrayList<>();
                            // sleepingTimes values are plain numbers divided by 60 for plotting,
                            // so 90 plots as 1.5.
                            for (int i = 0; i < rspdata.getJSONArray("sleepingTimes").size(); i++) {
                                JSONObject item = (JSONObject) rspdata.getJSONArray("sleepingTimes").get(i);
                                String key = String.valueOf(item.keySet().toArray()[0]);
                                SleepingTimeChartValues.add(Double.valueOf(item.get(key).toString()) /60);
                                SleepingTimeChartLabels.add(key);
                            }
                            SleepingTimeChart.getAxisLeft().setAxisMinimum(0f);
                            setLineChartData(SleepingTimeChart, SleepingTimeChartLabels, SleepingTimeChartValues,"入睡时长(单位：时)");

                            ArrayList<String> GetupTimeChartLabels = new ArrayList<>();
                            ArrayList<Double> GetupTimeChartValues = new ArrayList<>();
                            // Parsed the same way as sleepUnderTimes: hour before ":" only, empty
                            // gives 0.
                            for (int i = 0; i < rspdata.getJSONArray("getUpTimes").size(); i++) {
                                JSONObject item = (JSONObject) rspdata.getJSONArray("getUpTimes").get(i);
                                String key = String.valueOf(item.keySet().toArray()[0]);
                                String value = item.getString(key);
                                if (value.equals("")){
                                    GetupTimeChartValues.add(Double.valueOf(0));
                                }else {
                                    GetupTimeChartValues.add(Double.valueOf(value.split(":")[0]));
                                }

                                GetupTimeChartLabels.add(key);
                            }
                            // Only the maximum is set here; the minimum of 0 comes from
                            // showSleepLineChart.
                            GetUpTimeChart.getAxisLeft().setAxisMaximum(24);
                            setLineChartData(GetUpTimeChart, GetupTimeChartLabels, GetupTimeChartValues, "起床时间(单位：时)");

                            ArrayList<String> noonsleepTimeChartLabels = new ArrayList<>();
                            ArrayList<Double> noonSleepTimeChartValues = new ArrayList<>();
                            // noonTimes values are divided by 60 like sleepingTimes; a null value
                            // becomes the text "null" and throws in Double.valueOf.
                            for (int i = 0; i < rspdata.getJSONArray("noonTimes").size(); i++) {
                                JSONObject item = (JSONObject) rspdata.getJSONArray("noonTimes").get(i);
                                String key = String.valueOf(item.keySet().toArray()[0]);
                                noonSleepTimeChartValues.add(Double.valueOf(String.valueOf(item.get(key)))/60);
                                noonsleepTimeChartLabels.add(key);
                            }
                            setLineChartData(NoonTimeChart,noonsleepTimeChartLabels,noonSleepTimeChartValues,"午睡时长");

                            //环境数据
                            tv_this_week_enviroument_status_value.setText(rspdata.getJSONObject("milieu").getString("avgNoise") + "dB");
                            tv_this_week_enviroument_status_tip.setText("噪音最高" + rspdata.getJSONObject("milieu").getString("maxNoise") + "dB");
                            tv_this_week_environment_status_left_one_value.setText(rspdata.getJSONObject("milieu").getString("avgTemperature") + "℃");
                            tv_this_week_environment_status_left_two_value.setText(rspdata.getJSONObject("milieu").getString("avgHumidity") + "%");
                            tv_this_week_summary.setText(rspdata.getJSONObject("milieu").getString("info"));
                        }

                    }
                }
            }
        });

    }

    /**
     * Layout that initView searches for every view id used in this fragment.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_week_view;
    }


}
