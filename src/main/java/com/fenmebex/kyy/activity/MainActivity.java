/*
 * Hosts the app's main tabbed screen. MainFragmentManager swaps content fragments inside
 * fl_main_content, and MainMenuFragment drives navigation, starting on the data tab. On creation
 * the activity records a launch flag, shows a user authorization dialog until the user accepts it,
 * registers a connectivity receiver, and asks for the two location permissions through
 * MainActivityPermissionsDispatcher. It also starts a user data sync that repeats every 60
 * seconds. onDestroy stops that sync and unregisters the receiver. A back press sends the user to
 * the home screen instead of closing the activity.
 */
package com.fenmebex.kyy.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.mine.PrivatePolicyActivity;
import com.fenmebex.kyy.activity.mine.UserLicenseActivity;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.fragment.MainMenuFragment;
import com.fenmebex.kyy.manager.MainFragmentManager;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainActivity extends BaseActivity {
    public MainFragmentManager mMainFragmentManager;   //fragment管理者
    public MainMenuFragment mMenuFragment;          //主页面菜单按钮fragment，实现导航跳转

    /**
     * Created along with the activity, so it posts runnable to the main thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself after every run, so the sync repeats every 60000 ms on this activity's
     * handler until onDestroy removes its callbacks.
     */
    private Runnable runnable = new Runnable() {
        //每隔60s循环执行run方法
        public void run() {
            UserInfo.sharedUserInfo().synchronousData(false);
            handler.postDelayed(this, 60000);
        }
    };
    private Button acceptDialogButton;
    private TextView declineDialogButton;
    private NetWorkChangeReceiver networkChangeReceiver;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because it installs the base layout that activity_main is
        // added into.
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_main, null);
        // Writes "1" under "isFirstLaunch" in the "Launch" preferences on every creation,
        // overwriting any earlier value.
        SharedPreferences launchPreferences = getSharedPreferences("Launch", Context.MODE_PRIVATE);
        SharedPreferences.Editor launchEditor = launchPreferences.edit();
        launchEditor.putString("isFirstLaunch","1");
        launchEditor.commit();
        SharedPreferences authorizePreferences = getSharedPreferences("splash", Context.MODE_PRIVATE);
        // The authorization dialog appears while the "splash" flag is true. The default when
        // the flag is missing is true, so it shows on first launch until accepted.
        boolean showDialog = authorizePreferences.getBoolean("splash", true);
        if (showDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = View.inflate(this, R.layout.layout_user_authorize_dialog, null);
            // Assigns acceptDialogButton and declineDialogButton, so it must run before the
            // listeners below are attached.
            initAuthorizeDialog(view);
            builder.setView(view);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Accepting stores false under "splash", so later creations skip the dialog. apply
            // writes to disk in the background.
            acceptDialogButton.setOnClickListener(v -> {
                SharedPreferences sharedPreferences = getSharedPreferences("splash", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("splash", false);
                editor.apply();
                alertDialog.dismiss();
            });
            // Declining closes the dialog and then ends the whole app process straight away.
            declineDialogButton.setOnClickListener(v -> {
                alertDialog.dismiss();
                killAppProcess();
            });
            // Only touches outside the dialog are blocked; the dialog stays cancelable in other
            // ways.
            alertDialog.setCanceledOnTouchOutside(false);
        }
        // initView must come before the check call below, because that call uses mMenuFragment,
        // which initView sets.
        initView();
        //设置首页默认选中为数据
        mMenuFragment.check(R.id.rb_main_menu_data);

        // 注册网络更改监听
        intentFilter = new IntentFilter();
        // From here on, CONNECTIVITY_ACTION broadcasts reach networkChangeReceiver until onDestroy
        // unregisters it.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetWorkChangeReceiver();
        registerReceiver(networkChangeReceiver, intentFilter);
        //设置栏目条颜色
        if (getThemeTag() == 1){
            // Same choice as in BaseActivity.onCreate: white for tag 1, darkMainColor for any
            // other tag.
            StatusBarCompat.setStatusBarColor(this,MyApplication.mcontext.getResources().getColor(R.color.white));
        }else {
            StatusBarCompat.setStatusBarColor(this,MyApplication.mcontext.getResources().getColor(R.color.darkMainColor));
        }
        //申请权限
        MainActivityPermissionsDispatcher.BlePermissionWithPermissionCheck(this);

        // Syncs once right away; runnable then repeats the same call every 60000 ms.
        UserInfo.sharedUserInfo().synchronousData(false);
        //每隔60s循环执行run方法
        handler.postDelayed(runnable, 60000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The dispatcher only receives the results because this method passes them on; it reads
        // nothing but requestCode and grantResults.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without removeCallbacks, runnable would keep reposting itself after the activity is
        // gone. The receiver is unregistered to match registerReceiver in onCreate.
        handler.removeCallbacks(runnable);
        unregisterReceiver(networkChangeReceiver);
    }

    /**
     * Set in onCreate and used only to register networkChangeReceiver.
     */
    private IntentFilter intentFilter;

    /**
     * 动态注册的广播，监听网络变更。
     */
    class NetWorkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            //获取网络状态管理器
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            //NetworkInfo类中封装好了关于网络状态的大量方法
            NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();//获取网络状态

            if (netWorkInfo != null) {
                if (netWorkInfo.isAvailable()) { //判断网络是否可用
                }
            }
        }
    }


    /**
     * 控件赋值
     */
    private void initView() {
        // Content fragments go into fl_main_content. The menu fragment is fetched from the
        // inflated layout rather than created here.
        mMainFragmentManager = new MainFragmentManager(getSupportFragmentManager(), R.id.fl_main_content, this);
        mMenuFragment = (MainMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_main_menu);
    }

    /**
     * Stores the accept and decline buttons in fields for onCreate's listeners, and wires the two
     * text links to open the license and privacy screens.
     */
    private void initAuthorizeDialog(View view) {
        acceptDialogButton = view.findViewById(R.id.authorize_permit);
        declineDialogButton = view.findViewById(R.id.authorize_grant);
        TextView userLicenseView = view.findViewById(R.id.goto_user_license);
        TextView privatePolicyView = view.findViewById(R.id.goto_private_policy);
        userLicenseView.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, UserLicenseActivity.class);
            startActivity(intent);
        });
        privatePolicyView.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, PrivatePolicyActivity.class);
            startActivity(intent);
        });
    }
    /**
     * Ends the current process at once, so lifecycle callbacks such as onDestroy do not run.
     */
    public void killAppProcess() {
        Process.killProcess(Process.myPid());
    }

    /**
     * Passes index straight to MainFragmentManager, so initView must already have created the
     * manager.
     */
    public void showFragment(int index) {
        mMainFragmentManager.showFragment(index);
    }

    public int getIndex() {
        return mMainFragmentManager.getIndex();
    }

    /**
     * Opens the home screen in a new task without calling super, so this activity is not finished
     * and stays on its back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Called when both location permissions are held, whether already granted or granted after the
     * request.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void BlePermission() {

    }

    /**
     * Called when a rationale should be shown. request.proceed asks the system again, and
     * request.cancel reports a denial.
     */
    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showBlePermission(final PermissionRequest request) {

    }

    /**
     * Called when the request is refused but the system would still show a rationale next time.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void DeniedBlePermission() {

    }

    /**
     * Called when the request is refused and the system would no longer show a rationale.
     */
    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void AskAgainBlePermission() {

    }
}
