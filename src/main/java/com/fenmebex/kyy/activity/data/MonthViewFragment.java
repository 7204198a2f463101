/*
 * Shows one month of sleep and room-environment figures for a user: three circular gauges, four
 * line charts, a set of environment text fields and a calendar whose days are coloured by sleep
 * grade. initView binds the views and styles each chart once. It also wires the previous and next
 * arrows and a year-month picker to the shared currentYear and currentMonth pair. Every change,
 * the first setup and each onResume go through refresh, which requests that month from the monthly
 * data endpoint and fills every widget from the JSON reply. emptyData instead resets every widget
 * to zeros when the user is logged out or the reply holds no data. Both refresh and emptyData
 * write straight to the bound views, so initView must have run first.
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
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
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
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Fragment for the month view; besides the bound widgets it holds the selected year and month,
 * which the request parameters and the calendar marks are built from.
 */
@SuppressLint("ValidFragment")
public class MonthViewFragment extends BaseFragment {

    //选中后的比例图填充颜色
    private static final int[] BLUE_COLORS_Select = {MyApplication.getInstance().getResources().getColor(R.color.blue_circle_select), MyApplication.getInstance().getResources().getColor(R.color.blue_circle_select), MyApplication.getInstance().getResources().getColor(R.color.blue_circle_select)};
    /**
     * Each array repeats one colour resource three times and is passed to setGradientColors on one
     * gauge in initView; being static, the arrays are read from application resources when the
     * class first loads.
     */
    private static final int[] PURPLE_COLORS_Select = {MyApplication.getInstance().getResources().getColor(R.color.purple_circle_select), MyApplication.getInstance().getResources().getColor(R.color.purple_circle_select), MyApplication.getInstance().getResources().getColor(R.color.purple_circle_select)};
    private static final int[] GREEN_COLORS_Select = {MyApplication.getInstance().getResources().getColor(R.color.green_circle_select), MyApplication.getInstance().getResources().getColor(R.color.green_circle_select), MyApplication.getInstance().getResources().getColor(R.color.green_circle_select)};

    /**
     * Receives the reply's "suggest" text, or "无" from emptyData.
     */
    private TextView tv_sleep_advice;

    /**
     * The first two labels show durations in the "XhYmin" shape that setTextStyle expects; the
     * third shows the average score as plain text.
     */
    private TextView tv_sleep_day_avg_circle_progress_bar;
    private TextView tv_sleeping_day_avg_circle_progress_bar;
    private TextView tv_sleep_avg_circle_progress_bar;

    /**
     * Each gauge takes a fraction: the first two a share of the average sleep duration, the third
     * the average score divided by 100.
     */
    private CircleProgress cp_sleep_day_avg_circle_progress_bar;
    private CircleProgress cp_sleeping_day_avg_circle_progress_bar;
    private CircleProgress cp_sleep_avg_circle_progress_bar;

    private ImageView iv_lastMonth;
    private ImageView iv_nextMonth;

    private TextView tv_date;

    /**
     * Month of year from 1 to 12 with its year; set from the device clock in initView, changed by
     * the arrows and the picker, and sent by refresh as the month and year parameters.
     */
    private Integer currentMonth=0;
    private Integer currentYear=0;

    //折线图
    private LineChart SleepTimeChart;
    /**
     * showSleepLineChart compares its argument with these fields by identity to choose a marker
     * title, so each field must hold its chart before that call.
     */
    private LineChart SleepingTimeChart;
    private LineChart GetUpTimeChart;
    private LineChart NoonTimeChart;

    //日历控件
    CalendarView mCalendarView;

    //当前环境状态数据
    private TextView tv_this_month_enviroument_status_value;
    /**
     * With the field above, these show the average noise, peak noise, average temperature, average
     * humidity and summary text taken from the reply's "milieu" object.
     */
    private TextView tv_this_month_enviroument_status_tip;
    private TextView tv_this_month_environment_status_left_one_value;
    private TextView tv_this_month_environment_status_left_two_value;
    private TextView tv_this_month_summary;

    /**
     * Each call builds a new fragment with no arguments; all of its state comes from initView and
     * later user actions.
     */
    public static MonthViewFragment getInstance()
    {
        return new MonthViewFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_month_view;
    }

    /**
     * Sent as the userId request parameter; at its blank default, refresh sends the logged-in
     * user's id instead.
     */
    public String userId = "";


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the month is requested again each time, and a
        // logout elsewhere shows the zeroed state on the next return.
        if(!UserInfo.sharedUserInfo().isLogin()) {
            emptyData();
        }else {
            refresh();
        }
    }

    @Override
    protected void initView(View view) {
        // Starts on the clock's current month, e.g. a clock in March gives currentMonth 3.
        DateTime dateTime = new DateTime();
        currentMonth = dateTime.getMonthOfYear();
        currentYear = dateTime.getYear();

        tv_sleep_advice = view.findViewById(R.id.tv_sleep_advice);

        iv_lastMonth = view.findViewById(R.id.iv_lastMonth);
        iv_lastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // January steps back to December of the previous year (month 1 becomes 12 and the
                // year drops by one); any other month just decrements.
                if(currentMonth!=1){
                    currentMonth--;
                }else {
                    currentMonth = 12;
                    currentYear--;
                }
                tv_date.setText(currentYear.toString()+"年"+currentMonth.toString()+"月");

                //日历控件切换月份
                mCalendarView.scrollToYear(currentYear);
                mCalendarView.scrollToPre();

                // Called after the fields change, so the request carries the new month; when
                // logged out it opens the login screen instead.
                refresh();
            }

        });


        iv_nextMonth = view.findViewById(R.id.iv_nextMonth);
        iv_nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // December wraps to January of the next year; any other month increments.
                if (currentMonth == 12){
                    currentMonth = 1;
                    currentYear++;
                }else {
                    currentMonth++;
                }

                tv_date.setText(currentYear.toString()+"年"+currentMonth.toString()+"月");

                //日历控件切换月份
                mCalendarView.scrollToYear(currentYear);
                mCalendarView.scrollToNext();

                refresh();
            }
        });

        // tv_date is bound after the arrow listeners are created; they only read it when tapped,
        // by which time it is set.
        tv_date = view.findViewById(R.id.tv_date);
        tv_date.setText(currentYear.toString()+"年"+currentMonth.toString()+"月");
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flags passed to setType leave only the year and month columns of the picker
                // on; the chosen Date is split into year and month through a Joda DateTime, the
                // calendar is moved to the 1st of that month, and refresh loads it.
                TimePickerView pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        DateTime selectDataTime = new DateTime(date);

                        currentYear = selectDataTime.getYear();
                        currentMonth= selectDataTime.getMonthOfYear();
                        tv_date.setText(currentYear.toString()+"年"+currentMonth.toString()+"月");

                        //日历控件切换月份
                        mCalendarView.scrollToCalendar(currentYear,currentMonth,1);

                        refresh();
                    }
                })
                        .setType(new boolean[] { true, true,false,false,false,false })
                        .build();
                pvTime.show();//弹出时间选择器

            }
        });

        // Gradient colours are set once here; later code changes only each gauge's value.
        cp_sleep_day_avg_circle_progress_bar = view.findViewById(R.id.cp_sleep_day_avg_circle_progress_bar);
        cp_sleep_day_avg_circle_progress_bar.setGradientColors(BLUE_COLORS_Select);
        tv_sleep_day_avg_circle_progress_bar = view.findViewById(R.id.tv_sleep_day_avg_circle_progress_bar);

        cp_sleeping_day_avg_circle_progress_bar = view.findViewById(R.id.cp_sleeping_day_avg_circle_progress_bar);
        cp_sleeping_day_avg_circle_progress_bar.setGradientColors(PURPLE_COLORS_Select);
        tv_sleeping_day_avg_circle_progress_bar = view.findViewById(R.id.tv_sleeping_day_avg_circle_progress_bar);

        cp_sleep_avg_circle_progress_bar = view.findViewById(R.id.cp_sleep_avg_circle_progress_bar);
        cp_sleep_avg_circle_progress_bar.setGradientColors(GREEN_COLORS_Select);
        tv_sleep_avg_circle_progress_bar = view.findViewById(R.id.tv_sleep_avg_circle_progress_bar);

        SleepTimeChart = view.findViewById(R.id.SleepTimeChart);
        // Each chart is styled and given its marker once here; setLineChartData later replaces
        // only its data, x labels and label count.
        showSleepLineChart(SleepTimeChart);

        SleepingTimeChart = view.findViewById(R.id.SleepingTimeChart);
        showSleepLineChart(SleepingTimeChart);

        GetUpTimeChart = view.findViewById(R.id.GetUpTimeChart);
        showSleepLineChart(GetUpTimeChart);

        NoonTimeChart = view.findViewById(R.id.NoonTimeChart);
        showSleepLineChart(NoonTimeChart);


        /**
         * 初始化环境状态数据
         */
        tv_this_month_enviroument_status_value = view.findViewById(R.id.tv_this_month_enviroument_status_value);
        tv_this_month_enviroument_status_tip = view.findViewById(R.id.tv_this_month_enviroument_status_tip);
        tv_this_month_environment_status_left_one_value = view.findViewById(R.id.tv_this_month_environment_status_left_one_value);
        tv_this_month_environment_status_left_two_value = view.findViewById(R.id.tv_this_month_environment_status_left_two_value);
        tv_this_month_summary = view.findViewById(R.id.tv_this_month_summary);


        // Bound before the closing refresh or emptyData call, since both write scheme dates to it.
        mCalendarView = view.findViewById(R.id.calendarView);
        //屏蔽日历点击事件
        view.findViewById(R.id.rl_calendarView_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // Logged in, the first refresh loads the logged-in user's data.
        if(UserInfo.sharedUserInfo().isLogin()){
            refresh();
        }else {
            emptyData();
        }
    }


    /**
     * Builds a calendar day carrying a scheme colour and text; refresh calls it twice per marked
     * day, once to make the map key from toString and once for the stored value, giving two
     * objects with equal fields.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);

        return calendar;
    }

    /**
     * 数据为空时候的UI处理
     */
    public void emptyData(){
        // Puts every widget back to its zero state; used when logged out and when the reply's
        // rspdata has no keys.
        tv_sleep_advice.setText("无");

        // An empty map passed to setSchemeDate removes the day colours of any month shown before.
        Map<String, Calendar> map = new HashMap<>();
        mCalendarView.setSchemeDate(map);

        cp_sleep_day_avg_circle_progress_bar.setValue(0);
        // setTextStyle replaces the plain text just set with a spanned copy of the same string.
        tv_sleep_day_avg_circle_progress_bar.setText("0h0min");
        setTextStyle(tv_sleep_day_avg_circle_progress_bar,"0h0min");//开始美化文本

        cp_sleeping_day_avg_circle_progress_bar.setValue(0);
        tv_sleeping_day_avg_circle_progress_bar.setText("0h0min");
        setTextStyle(tv_sleeping_day_avg_circle_progress_bar,"0h0min");//开始美化文本

        cp_sleep_avg_circle_progress_bar.setValue(0);
        // The score label gets plain "0" without setTextStyle, which only handles the "XhYmin"
        // shape.
        tv_sleep_avg_circle_progress_bar.setText("0");

        /**
         * 重置入睡时间数据
         */
        SleepTimeChart.setData(null);
        // Clearing the data, then notifying and invalidating, makes the chart redraw with its
        // no-data text "暂无数据" set in showSleepLineChart.
        SleepTimeChart.notifyDataSetChanged();
        SleepTimeChart.invalidate();

        /**
         * 重置入睡时长数据
         */
        SleepingTimeChart.setData(null);
        SleepingTimeChart.notifyDataSetChanged();
        SleepingTimeChart.invalidate();

        /**
         * 重置起床时间数据
         */
        GetUpTimeChart.setData(null);
        GetUpTimeChart.notifyDataSetChanged();
        GetUpTimeChart.invalidate();

        /**
         * 重置午睡数据
         */
        NoonTimeChart.setData(null);
        NoonTimeChart.notifyDataSetChanged();
        NoonTimeChart.invalidate();

        /**
         * 重置当前环境状态数据
         */
        tv_this_month_enviroument_status_value.setText("0dB");
        // The zero placeholders carry the same units that refresh appends to real values.
        tv_this_month_enviroument_status_tip.setText("噪音最高0dB");
        tv_this_month_environment_status_left_one_value.setText("0℃");
        tv_this_month_environment_status_left_two_value.setText("0%");
        tv_this_month_summary.setText("");
    }

    /**
     * 初始化睡眠折线图信息
     */
    public void showSleepLineChart(LineChart chart){
        // Styling only: zoom by double tap and by scaling is off, and data arrives later through
        // setLineChartData.
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);

        // 清空描述文本
        chart.getDescription().setText("");

        // 设置没有设置数据时显示的文字
        chart.setNoDataText("暂无数据");
        chart.setNoDataTextColor(MyApplication.getInstance().getResources().getColor(R.color.grayColor));

        // 是否绘制标记
        chart.setDrawMarkers(true);

        //右边的Y轴不显示
        chart.getAxisRight().setEnabled(false);

        // The left axis is hidden; refresh still sets its bounds per chart, e.g. 0 to 24 for the
        // bedtime chart.
        YAxis yAxis = chart.getAxisLeft();
        //左Y轴
        yAxis.setEnabled(false);
        yAxis.setAxisLineColor(MyApplication.getInstance().getResources().getColor(R.color.blackColor));    // 设置Y轴坐标线颜色
        yAxis.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.blackColor));
        yAxis.setTextSize(14);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setGridColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));     //背景网格设置为透明色

        //Y轴的最小值
        yAxis.setAxisMinimum(0);

        //X轴
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularityEnabled(true);

        // A getThemeTag() of 1 gives black axis text; any other tag gives white.
        xAxis.setTextColor(getThemeTag()==1?MyApplication.mcontext.getResources().getColor(R.color.blackColor):MyApplication.mcontext.getResources().getColor(R.color.white));
        xAxis.setTextSize(14);
        xAxis.setGridColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));//背景网格设置为透明色
        xAxis.setAxisLineColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));// 设置X轴 线的颜色
        //X轴标签个数
        xAxis.setLabelCount(12);



        //图例文字颜色
        Legend legend = chart.getLegend();
        // The legend follows the same theme rule as the axis text.
        legend.setTextColor(getThemeTag()==1?MyApplication.mcontext.getResources().getColor(R.color.blackColor):MyApplication.mcontext.getResources().getColor(R.color.white));

        //点击折线图显示标记
        CustomMarkerView customMarkerView = new CustomMarkerView(getActivity());

        // The marker's type title is chosen by which field this chart is; a chart matching none of
        // the four gets a marker with no type and no chart view set.
        if (chart == SleepTimeChart) {
            customMarkerView.type = "入睡时间";
            customMarkerView.setChartView(SleepTimeChart); // For bounds control
        } else if (chart == GetUpTimeChart) {
            customMarkerView.type = "起床时间";
            customMarkerView.setChartView(GetUpTimeChart); // For bounds control
        } else if(chart == SleepingTimeChart)
        {
            customMarkerView.type = "入睡时长";
            customMarkerView.setChartView(SleepingTimeChart); // For bounds control
        }else if(chart == NoonTimeChart)
        {
            customMarkerView.type = "午睡时长";
            customMarkerView.setChartView(NoonTimeChart); // For bounds control
        }

        // The marker appears when a point is tapped, since drawing markers is switched on above.
        chart.setMarker(customMarkerView);
    }
    /**
     * 设置睡眠折线图数据
     */
    public void setLineChartData(LineChart chart, ArrayList<String> label, ArrayList<Double> value, String labelName){
        // Point i takes x value i, and IndexAxisValueFormatter prints label i under it, so label
        // and value must line up; refresh always builds both lists in the same loop, one item each
        // per element.
        IndexAxisValueFormatter iaxfmt = new IndexAxisValueFormatter();
        String[] arr = label.toArray(new String[label.size()]);
        iaxfmt.setValues(arr);
        chart.getXAxis().setValueFormatter(iaxfmt);

        ArrayList<Entry> yval = new ArrayList<>();
        for (int i=0;i<value.size();i++){
            // Each Double goes through its string form to a Float, e.g. 7.5 becomes 7.5f.
            yval.add(new Entry(Float.valueOf(i),Float.valueOf(value.get(i).toString())));
        }

        //创建实例的LineDataSet
        LineDataSet lineDataSet = new LineDataSet(yval, labelName);
        //线的颜色
        lineDataSet.setColor(MyApplication.getInstance().getResources().getColor(R.color.light_blue));
        //不显示数值文字
        lineDataSet.setValueTextSize(0);

        lineDataSet.setLineWidth(2);

        lineDataSet.setCircleColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));// 设置小圆点颜色
        lineDataSet.setCircleHoleColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));
        lineDataSet.setCircleRadius(0);//设置小圆点大小
        lineDataSet.setCircleHoleRadius(0);// 小圆点中空心大小
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);
        // Circles are switched off and sized zero, so only the smoothed horizontal-bezier line
        // shows.
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);//绘制曲线

        LineData lineData = new LineData(lineDataSet);

        // One label slot per point lets every day be labelled; refresh gives odd days an empty
        // label.
        chart.getXAxis().setLabelCount(label.size());

        // The data is set before notifyDataSetChanged and invalidate, which then recompute the
        // ranges and redraw.
        chart.setData(lineData);

        //刷新函数在对图表有任何的改变之后都必须使用
        chart.notifyDataSetChanged();
        chart.invalidate();//刷新
    }


    /**
     * 初始化睡眠柱状图信息
     */
    public void showSleepBarChart(BarChart chart, String descriptionText){
        //是否可以拖动
        chart.setDragEnabled(false);
        //是否可以缩放
        chart.setScaleEnabled(false);
        //设置表格4条边宽度
        chart.setBorderWidth(0f);
        //是否绘制网格背景
        chart.setDrawGridBackground(false);
        //是否绘制边框
        chart.setDrawBorders(true);
        //边框颜色
        chart.setBorderColor(MyApplication.getInstance().getResources().getColor(R.color.white));

        //图表没有数据的时候，会显示这个
        chart.setNoDataText("暂无数据");
        // Styling only; data arrives through setBarChartData, which also replaces the x-axis
        // formatter.
        chart.setNoDataTextColor(MyApplication.getInstance().getResources().getColor(R.color.grayColor));

        // 不显示描述文本
        chart.getDescription().setEnabled(false);
        chart.getDescription().setText("");

        // With null values the formatter prints empty x labels until setBarChartData installs one
        // with real labels.
        IndexAxisValueFormatter iaxfmt = new IndexAxisValueFormatter();
        iaxfmt.setValues(null);
        //X轴交互
        chart.getXAxis().setValueFormatter(iaxfmt);
        //X轴分隔量
        chart.getXAxis().setGranularity(1f);
        //X轴位置
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        //是否绘制X轴上的网格线（图表内部的横线）
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setEnabled(true);
        //X轴网格网格线颜色
        chart.getXAxis().setGridColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));
        //是否绘制坐标轴线
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setAxisLineColor(MyApplication.getInstance().getResources().getColor(R.color.transparent));// 设置X轴 线的颜色
        // Axis text follows the theme rule: tag 1 is black, any other tag white.
        chart.getXAxis().setTextColor(getThemeTag()==1?MyApplication.mcontext.getResources().getColor(R.color.blackColor):MyApplication.mcontext.getResources().getColor(R.color.white));

        chart.getAxisRight().setEnabled(false);
        //Y轴是否可见
        chart.getAxisLeft().setEnabled(true);
        //是否绘制Y轴上的网格线（图表内部的横线）
        chart.getAxisLeft().setDrawGridLines(true);
        chart.getAxisLeft().setTextColor(getThemeTag()==1?MyApplication.mcontext.getResources().getColor(R.color.blackColor):MyApplication.mcontext.getResources().getColor(R.color.white));

        // Unlike the line charts, the legend here uses a fixed orange colour with a circular form.
        Legend legend = chart.getLegend();
        //是否显示图例
        legend.setEnabled(true);
        //图例的字体颜色
        legend.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.orangeColor));
        //图例标志形状大小
        legend.setFormSize(10);
        //图例标志形状(圆形)
        legend.setForm(Legend.LegendForm.CIRCLE);
        //图例X,Y轴的偏移量
        legend.setYOffset(5);
        legend.setXOffset(5);

    }

    /**
     * 设置睡眠柱状图数据
     */
    public void setBarChartData(BarChart chart, ArrayList<String> label, ArrayList<Double> value, String labelName){
        // The loop runs over label.size() and reads value.get(i), so value must hold at least as
        // many items as label.
        Log.i("hhhhhhh",label.toString());
        ArrayList<BarEntry> list=new ArrayList<>();
        for (int i=0;i<label.size();i++){
            BarEntry barEntry = new BarEntry(Float.valueOf(i),Float.valueOf(String.valueOf(value.get(i))));
            list.add(barEntry);
        }

        // The data set is added before setDrawValues, which acts on the sets the BarData already
        // holds, so value text is hidden on it.
        BarData bardata = new BarData();
        BarDataSet bardataset = new BarDataSet(list, labelName);
        bardata.addDataSet(bardataset);


        //不显示浮动数值
        bardata.setDrawValues(false);

        //设置柱状图颜色
        bardataset.setColor(MyApplication.getInstance().getResources().getColor(R.color.light_blue));

        chart.setData(bardata);


        // The index formatter and label count are set after setData; notifyDataSetChanged and
        // invalidate then redraw with both.
        IndexAxisValueFormatter iaxfmt = new IndexAxisValueFormatter();
        String[] axisArr = label.toArray(new String[label.size()]);
        iaxfmt.setValues(axisArr);
        chart.getXAxis().setValueFormatter(iaxfmt);
        chart.getXAxis().setLabelCount(label.size());

        //刷新函数在对图表有任何的改变之后都必须使用
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * 美化TextView信息(放大小时分钟数值,缩小h/min)
     */
    public void setTextStyle(TextView textView,String text){
        // Scales the digits up and the unit letters down for text shaped like "XhYmin" from
        // secToData. For "7h30min" (length 7): m is 1, "7" spans 0-1 at 1.3x, "h" 1-2 at 0.8x,
        // "30" 2-4 at 1.3x and "min" 4-7 at 0.8x. For "0h0min" the middle span is 2-3.
        SpannableString ss = new SpannableString(text);
        //第二个参数表示起始位置，第三个参数表示终止位置
        RelativeSizeSpan rss_1 = new RelativeSizeSpan(1.3f);//将时间变大
        RelativeSizeSpan rss_2 = new RelativeSizeSpan(0.8f);//将h缩小

        RelativeSizeSpan rss_3 = new RelativeSizeSpan(1.3f);//将时间变大
        RelativeSizeSpan rss_4 = new RelativeSizeSpan(0.8f);//将min缩小

        // m is the length of the hour digits before the first "h", which is also the index of the
        // "h".
        int m = text.split("h")[0].length();
        ss.setSpan(rss_1, 0, m, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(rss_2, m, m+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(rss_3, m+1, text.length()-3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(rss_4, text.length()-3, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }

    /**
     * 秒转换为"XhYmin"格式
     */
    public String secToData(Integer second){
        // Integer division drops the remainder at each step: 27000 seconds gives hour 7 and minute
        // (27000-25200)/60 = 30, so "7h30min", while 59 seconds gives "0h0min".
        Integer hour = second/60/60;
        Integer minute = (second-hour*60*60)/60;

        return  hour.toString()+"h"+minute.toString()+"min";
    }

    /**
     * 更新数据
     */
    public void refresh(){
        // When logged out, the login screen opens with a toast and no request is made.
        if(!UserInfo.sharedUserInfo().isLogin()){
            startActivity(new Intent(getActivity(), LoginActivity.class));
            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // A blank or null userId stands for the logged-in user, whose id is read for each request.
        String requestUserId = userId;
        if(userId==null||userId.equals("")){
            requestUserId = UserInfo.sharedUserInfo().user_userId;
        }

        Log.i("数据刷新","月数据刷新 userId："+requestUserId);
        // The HUD is shown before the request and dismissed in the callback.
        final KProgressHUD hud = UtilsManager.showHud(getActivity());

        HashMap<String,String> params = new HashMap<>();
        params.put("userId",requestUserId);
        // Month and year go out as plain decimal strings, e.g. month 3 is sent as "3".
        params.put("month",currentMonth.toString());
        params.put("year",currentYear.toString());
        Log.i("monthviewFragment：",params.toString());
        // Fills every widget from the reply. A null response logs and toasts errorMsg, and a reply
        // whose code is not the string "200" leaves the widgets as they were.
        APIManager.get(APIConst.monitor_data_month_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject response, String errorMsg) {
                // Nothing is shown once the user has left the screen.
                if(getActivity() == null){
                    return;
                }
                // The progress HUD is dismissed next, so it closes on every outcome, including
                // the early return for empty data.
                hud.dismiss();

                if (response != null) {
                    if(response.getString("code").equals("200")){
                        {
                            // rspdata with no keys means the month has no data, so the widgets are
                            // zeroed and nothing further is read.
                            JSONObject rspdata = response.getJSONObject("rspdata");
                            /**
                             * 如果是空数据就置为空
                             */
                            if(rspdata.keySet().size()==0){
                                emptyData();
                                return;
                            }
                            tv_sleep_advice.setText(rspdata.getString("suggest"));

                            //选中后比例图
                            if(rspdata.getJSONObject("avgThisMonth").getDouble("avgSleepDuration")!=0){
                                cp_sleep_day_avg_circle_progress_bar.setValue(rspdata.getJSONObject("avgThisMonth").getFloatValue("avgSleepingDuration")/rspdata.getJSONObject("avgThisMonth").getFloatValue("avgSleepDuration"));
                                setTextStyle(tv_sleep_day_avg_circle_progress_bar,secToData(rspdata.getJSONObject("avgThisMonth").getIntValue("avgSleepingDuration")));

                                cp_sleeping_day_avg_circle_progress_bar.setValue(rspdata.getJSONObject("avgThisMonth").getFloatValue("avgDeepSleepDuration")/rspdata.getJSONObject("avgThisMonth").getFloatValue("avgSleepDuration"));
                                setTextStyle(tv_sleeping_day_avg_circle_progress_bar,secToData(rspdata.getJSONObject("avgThisMonth").getIntValue("avgDeepSleepDuration")));

                            }else {
                                cp_sleep_day_avg_circle_progress_bar.setValue(0);
                                setTextStyle(tv_sleep_day_avg_circle_progress_bar,"0h0min");

                                cp_sleeping_day_avg_circle_progress_bar.setValue(0);
                                setTextStyle(tv_sleeping_day_avg_circle_progress_bar,"0h0min");
                            }

                            //均值的圆形图
                            cp_sleep_avg_circle_progress_bar.setValue(rspdata.getJSONObject("avgThisMonth").getFloatValue("avgScore")/100);
                            tv_sleep_avg_circle_progress_bar.setText(rspdata.getJSONObject("avgThisMonth").getString("avgScore"));

                            /**
                             * 睡眠折线图数据设置
                             */
                            {   //入睡时间

                                ArrayList<String> xAxis = new ArrayList<String>();
                                ArrayList<Double> values = new ArrayList<Double>();

                                // Each element of sleepUnderTimes is an object whose first key is
                                // a day of the month and whose value is a clock string. Only the
                                // hour before ":" is plotted, so "23:40" plots as 23.0 and an
                                // empty string as 0.
                                for (int i = 0; i < rspdata.getJSONArray("sleepUnderTimes").size(); i++) {
                                    JSONObject obj = (JSONObject) rspdata.getJSONArray("sleepUnderTimes").get(i);

                                    String key = String.valueOf(obj.keySet().toArray()[0]);
                                    String value = obj.getString(key);


                                    //Y轴点数据
                                    if(value.equals("")){
                                        values.add(0.0);
                                    }else {
                                        values.add(Double.valueOf(value.split(":")[0]));
                                    }

                                    //X轴标签数据
                                    if (Integer.valueOf(key)%2==0){
                                        xAxis.add(key);
                                    }else {
                                        xAxis.add("");
                                    }

                                }

                                SleepTimeChart.getAxisLeft().setAxisMinimum(0);
                                // Bedtime hours are plotted on a fixed 0 to 24 range.
                                SleepTimeChart.getAxisLeft().setAxisMaximum(24f);

                                setLineChartData(SleepTimeChart,xAxis,values,"入睡时间(单位：时)");

                            }

                            //入睡时长
                            {
                                ArrayList<String> xAxis = new ArrayList<String>();
                                ArrayList<Double> values = new ArrayList<Double>();

                                for (int i = 0; i < rspdata.getJSONArray("sleepingTimes").size(); i++) {
                                    JSONObject obj = (JSONObject) rspdata.getJSONArray("sleepingTimes").get(i);

                                    String key = String.valueOf(obj.keySet().toArray()[0]);
                                    // The value is read through toString, so a number or a numeric
                                    // string both work, and it is then divided by 60. E.g. 450
                                    // plots as 7.5 on the chart labelled in hours.
                                    String value = obj.get(key).toString();

                                    //Y轴点数据
                                    values.add(Double.valueOf(value)/60);

                                    //X轴标签数据
                                    if (Integer.valueOf(key)%2==0){
                                        xAxis.add(key);
                                    }else {
                                        xAxis.add("");
                                    }

                                }

                                // Only the minimum is fixed here; the top of the range follows the
                                // data.
                                SleepingTimeChart.getAxisLeft().setAxisMinimum(0);
                                setLineChartData(SleepingTimeChart,xAxis,values,"入睡时长(单位：时)");
                            }

                            {   //起床时间

                                ArrayList<String> xAxis = new ArrayList<String>();
                                ArrayList<Double> values = new ArrayList<Double>();

                                for (int i = 0; i < rspdata.getJSONArray("getUpTimes").size(); i++) {
                                    JSONObject obj = (JSONObject) rspdata.getJSONArray("getUpTimes").get(i);

                                    String key = String.valueOf(obj.keySet().toArray()[0]);
                                    String value = obj.getString(key);

                                    //Y轴点数据
                                    if(value.equals("")){
                                        values.add(0.0);
                                    }else {
                                        // Same parsing as bedtime: hour before ":", 0 for an empty
                                        // value.
                                        values.add(Double.valueOf(value.split(":")[0]));
                                    }

                                    //X轴标签数据
                                    if (Integer.valueOf(key)%2==0){
                                        xAxis.add(key);
                                    }else {
                                        xAxis.add("");
                                    }

                                }

                                // Only the maximum of 24 is set here; the minimum of 0 comes from
                                // showSleepLineChart.
                                GetUpTimeChart.getAxisLeft().setAxisMaximum(24f);

                                setLineChartData(GetUpTimeChart,xAxis,values,"起床时间(单位：时)");

                            }

                            {   //午睡时间
                                ArrayList<String> xAxis = new ArrayList<String>();
                                ArrayList<Double> values = new ArrayList<Double>();

                                for (int i = 0; i < rspdata.getJSONArray("noonTimes").size(); i++) {
                                    JSONObject obj = (JSONObject) rspdata.getJSONArray("noonTimes").get(i);

                                    String key = String.valueOf(obj.keySet().toArray()[0]);
                                    // Nap values are scaled by 60 like sleep duration, but the
                                    // chart has no range set beyond the 0 minimum from
                                    // showSleepLineChart.
                                    String value = String.valueOf(obj.get(key));

                                    //Y轴点数据
                                    values.add(Double.valueOf(value)/60);

                                    //X轴标签数据
                                    if (Integer.valueOf(key)%2==0){
                                        xAxis.add(key);
                                    }else {
                                        xAxis.add("");
                                    }

                                }

                                setLineChartData(NoonTimeChart,xAxis,values,"午睡时长");

                            }

                            {
                                /**
                                 * 当前环境状态数据
                                 */
                                tv_this_month_enviroument_status_value.setText(rspdata.getJSONObject("milieu").getString("avgNoise")+"dB");
                                tv_this_month_enviroument_status_tip.setText("噪音最高"+rspdata.getJSONObject("milieu").getString("maxNoise")+"dB");
                                tv_this_month_environment_status_left_one_value.setText(rspdata.getJSONObject("milieu").getString("avgTemperature")+"℃");
                                tv_this_month_environment_status_left_two_value.setText(rspdata.getJSONObject("milieu").getString("avgHumidity")+"%");
                                tv_this_month_summary.setText(rspdata.getJSONObject("milieu").getString("info"));

                            }

                            //日历控件数据，按睡眠等级标记颜色
                            {
                                // Marks use the year and month held when the reply arrives.
                                int year = currentYear;
                                int month = currentMonth;
                                Map<String, Calendar> map = new HashMap<>();
                                for (int i = 0; i < rspdata.getJSONArray("sleepGrade").size(); i++) {
                                    JSONObject obj = (JSONObject) rspdata.getJSONArray("sleepGrade").get(i);
                                    String keystr = String.valueOf(obj.keySet().toArray()[0]);

                                    // The grade decides the colour: 0 is skipped, 1 to 3 each map
                                    // to one fixed scheme colour, and any other grade adds no
                                    // mark. The key is the day of the month.
                                    Integer value = Integer.valueOf(obj.getString(keystr));

                                    Log.i("日历数据", keystr+"----"+value.toString());
                                    if (value == 0)
                                    {
                                        continue;
                                    }else if (value == 1) {
                                        // Keys are the Calendar's toString, so a day repeated in
                                        // sleepGrade replaces the earlier entry.
                                        map.put(getSchemeCalendar(year, month, Integer.valueOf(keystr), -16659991, "").toString(),
                                                getSchemeCalendar(year, month, Integer.valueOf(keystr), -16659991, ""));
                                    } else if (value == 2)
                                    {
                                        map.put(getSchemeCalendar(year, month, Integer.valueOf(keystr), -10170428, "").toString(),
                                                getSchemeCalendar(year, month, Integer.valueOf(keystr), -10170428, ""));
                                    } else if (value == 3)
                                    {
                                        map.put(getSchemeCalendar(year, month, Integer.valueOf(keystr), -12639, "").toString(),
                                                getSchemeCalendar(year, month, Integer.valueOf(keystr), -12639, ""));
                                    }
                                }
                                // Replaces all existing day marks with this month's map.
                                mCalendarView.setSchemeDate(map);
                            }
                        }
                    }

                }else {
                    // Reached only when response is null; the error text is logged and shown as a
                    // toast.
                    Log.e("出错了：",errorMsg);
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }


            }
        });

    }


}
