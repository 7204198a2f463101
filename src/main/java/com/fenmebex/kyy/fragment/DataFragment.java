/*
 * Shows data for a chosen user in three pages (last day, week and month), paged by a ViewPager and
 * titled by a SlidingTabLayout. The page fragments are kept both in mFragments for the adapter and
 * in typed fields, so a user id can be pushed into them and a refresh started. A tab tap copies
 * userId into that page and refreshes it, while a swipe only records the index and resizes the
 * titles. Each tap on the member label loads the family list from the server. Picking a member
 * stores that member's id in all three pages but refreshes only the page on screen.
 */
package com.fenmebex.kyy.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.data.LastDayViewFragment;
import com.fenmebex.kyy.activity.data.MonthViewFragment;
import com.fenmebex.kyy.activity.data.WeekViewFragment;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.entity.FamilyMembersData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data界面
 */
public class DataFragment extends BaseFragment implements OnTabSelectListener {
    private MyPagerAdapter mAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private SlidingTabLayout tabLayout;
    /**
     * Index i titles page i, so this array and mFragments must keep the same length and order.
     */
    private final String[] mTitles = {"上一日", "周数据", "月数据"};
    /**
     * Point at the same objects as mFragments so this class can set userId and call refresh;
     * instantiateItem keeps them pointing at the pages actually shown.
     */
    private LastDayViewFragment lastDayViewFragment;
    private WeekViewFragment weekViewFragment;
    private MonthViewFragment monthViewFragment;
    /**
     * The page shown: set by tab taps (onTabSelect) and by swipes (onPageSelected).
     */
    private Integer currentIndex = 0;
    /**
     * Empty, for the logged-in user, until another family member is picked from the popup.
     */
    private String userId = "";//当前请求数据的用户编号
    private TextView tv_family_member;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_data;
    }

    @Override
    protected void initView(View rootView) {
        // The pages are made once; a rebuilt view shows the same pages again.
        if (mFragments.isEmpty()) {
            lastDayViewFragment = LastDayViewFragment.getInstance();
            weekViewFragment = WeekViewFragment.getInstance();
            monthViewFragment = MonthViewFragment.getInstance();
            mFragments.add(lastDayViewFragment);
            mFragments.add(weekViewFragment);
            mFragments.add(monthViewFragment);
        }

        ViewPager viewPager = rootView.findViewById(R.id.data_viewpager);
        // The pages are held by this fragment's child FragmentManager.
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Reopens the page that was shown before the view was rebuilt; the first time it is 0.
        viewPager.setCurrentItem(currentIndex);

        // A swipe does not push userId or call refresh, so the newly shown page keeps whatever id
        // it last received.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                changeTabTextSize(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout = rootView.findViewById(R.id.Data_TabLayout);

        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabSelectListener(this);

        tv_family_member = rootView.findViewById(R.id.tv_family_member);
        tv_family_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member list needs a logged-in account, so without one only a prompt is shown
                // and no request is made.
                if (UserInfo.sharedUserInfo().isLogin()) {
                    getFamilyMember(v);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Must come after tabLayout is found and bound, because changeTabTextSize reads its title
        // views; it sizes the titles for the page restored above.
        changeTabTextSize(currentIndex);
    }

    /**
     * 切换Tab的字体大小
     */
    public void changeTabTextSize(int index) {
        // Every title is set on each call, so exactly one is large. Example: index 1 sets title 1
        // to 20 and titles 0 and 2 to 16, in sp as TextView.setTextSize(float) uses.
        for (int i = 0; i < mFragments.size(); i++) {
            if (i == index) {
                tabLayout.getTitleView(i).setTextSize(20);
            } else {
                tabLayout.getTitleView(i).setTextSize(16);
            }
        }
    }

    @Override
    public void onTabSelect(int position) {
        // Positions follow mTitles: 0 is last day, 1 is week, and any other value is the month
        // page. userId is copied in before refresh so the page asks for the member picked in the
        // popup, or uses the blank id for the logged-in user.
        if (position == 0) {
            lastDayViewFragment.userId = userId;
            lastDayViewFragment.refresh();
        } else if (position == 1) {
            weekViewFragment.userId = userId;
            weekViewFragment.refresh();
        } else {
            monthViewFragment.userId = userId;
            monthViewFragment.refresh();
        }

        currentIndex = position;
        changeTabTextSize(position);
    }

    @Override
    public void onTabReselect(int position) {

    }

    /**
     * Hands out the stored fragment objects; FragmentPagerAdapter calls getItem only when its
     * FragmentManager holds no page for that position yet.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is made again the child FragmentManager hands back the pages it
            // kept, so the page fields point at the pages shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Anything that is not a last-day or week page is taken to be the month page, which
            // holds while mFragments has only these three types.
            if (fragment instanceof LastDayViewFragment) {
                lastDayViewFragment = (LastDayViewFragment) fragment;
            } else if (fragment instanceof WeekViewFragment) {
                weekViewFragment = (WeekViewFragment) fragment;
            } else {
                monthViewFragment = (MonthViewFragment) fragment;
            }
            return fragment;
        }
    }

    /**
     * Runs on every label tap, so the popup always reflects the latest server response. The HUD is
     * shown before the request and dismissed in the callback.
     */
    private void getFamilyMember(View anchorView) {
        //显示hud
        final KProgressHUD hud = UtilsManager.showHud(getActivity());

        //请求参数
        HashMap<String, String> params = new HashMap<>();
        APIManager.get(APIConst.relations_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject responseObject, String error) {
                // Nothing is shown once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                //消除hud
                hud.dismiss();

                // A null response means the request failed; error holds the message, which is
                // logged and shown in a toast.
                if (responseObject == null) {
                    Log.e("出错了：", error);
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // With any code other than "200" the HUD closes and neither a popup nor a message
                // appears.
                if (responseObject.getString("code").equals("200")) {
                    List<FamilyMembersData> dataArrays;
                    // An empty rspdata string means no members are linked, which leaves only "我"
                    // once the insert below runs.
                    if (responseObject.getString("rspdata").equals("")) {
                        dataArrays = new ArrayList<>();
                    } else {
                        JSONObject jsonRspData = responseObject.getJSONObject("rspdata");
                        // Members come from rspdata.records and are turned into FamilyMembersData
                        // through a JSON string round trip in fastjson.
                        JSONArray familyMembersArray = jsonRspData.getJSONArray("records");
                        String familyMembers = familyMembersArray.toString();
                        dataArrays = JSONArray.parseArray(familyMembers, FamilyMembersData.class);
                    }

                    // The current user is inserted at index 0, so popup position 0 always means
                    // "我" and each position maps directly to dataArrays. Its blank id stands for
                    // whoever is logged in when a page sends its request.
                    FamilyMembersData member = new FamilyMembersData();
                    member.setRelationName("我");
                    member.setRelatedId("");
                    dataArrays.add(0, member);


                    //构造弹窗参数
                    List<String> actions = new ArrayList<>();
                    // actions, icons and dataArrays share indexes, and each row gets the same user
                    // icon. Example: two records give three rows, "我" and then the two members.
                    int[] icons = new int[dataArrays.size()];
                    for (int i = 0; i < dataArrays.size(); i++) {
                        FamilyMembersData oneData = dataArrays.get(i);
                        actions.add(oneData.getRelationName().toString());
                        icons[i] = R.drawable.user;
                    }

                    new XPopup.Builder(getContext())
                            .atView(anchorView)
                            .asAttachList(actions.toArray(new String[actions.size()]), icons,
                                    new OnSelectListener() {
                                        @Override
                                        public void onSelect(int position, String text) {
                                            // Example: with two records, position 2 takes the
                                            // second record's related id, and position 0 takes the
                                            // blank id of "我".
                                            userId = dataArrays.get(position).getRelatedId();

                                            //改变查询ID
                                            lastDayViewFragment.userId = dataArrays.get(position).getRelatedId();
                                            weekViewFragment.userId = dataArrays.get(position).getRelatedId();
                                            monthViewFragment.userId = dataArrays.get(position).getRelatedId();

                                            //执行刷新
                                            if (currentIndex == 0) {
                                                lastDayViewFragment.refresh();
                                            } else if (currentIndex == 1) {
                                                weekViewFragment.refresh();
                                            } else {
                                                monthViewFragment.refresh();
                                            }

                                            tv_family_member.setText(dataArrays.get(position).getRelationName().toString());
                                        }
                                    })
                            .show();
                }
            }
        });
    }
}
