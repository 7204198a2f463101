/*
 * Controls a connected device's light music and alpha sound over Bluetooth, and shows a strip of
 * popular goods. initView wires the tab toggle, the play, previous and next buttons, and the
 * volume slider. Every control checks MyApplication.isConn first and then sends numbered
 * MusicOrder or AlphaOrder commands through MyApplication.bleManager; when not connected it shows
 * a toast instead. The fragment keeps its own flags and volume value as a mirror of the device
 * state, and the handlers read and update them. refresh is called from initView and fills
 * ll_hot_goods with square image tiles that open the goods detail screen.
 */
package com.fenmebex.kyy.activity.sleep;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ruffian.library.widget.RTextView;
import com.xw.repo.BubbleSeekBar;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.find.GoodsDetailActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.fragment.BaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 辅助
 */
@SuppressLint("ValidFragment")
public class AssistViewFragment extends BaseFragment {
    private RTextView rtv_music,rtv_alpha;
    private LinearLayout ll_hot_goods;
    private ImageView iv_alpha_play_btn,            // 大自然音播放按钮
            iv_last_play,                           // 上一个
            iv_light_music_play_btn,                // 灯光音乐播放按钮
            iv_next_play;                           // 下一个

    private BubbleSeekBar bubbleSeekBar;            // 音量调节

    /**
     * Takes no arguments; each call builds a fresh fragment.
     */
    public static AssistViewFragment getInstance() {
        return new AssistViewFragment();
    }

    /**
     * Local guesses of the device state, never read back from it. They start false, so the first
     * tap on either play button sends the start command 0. The volume mirror starts at 30.
     */
    boolean isPlayingLightMusic = false;
    boolean isPlayingAlpha = false;

    // 当前音量值
    int currentMusicVolumeValue = 30;

    @Override
    protected void initView(View view) {
        // ll_hot_goods is looked up before refresh because the request callback fills this layout.
        ll_hot_goods = (LinearLayout) view.findViewById(R.id.ll_hot_goods);
        refresh();

        rtv_music = (RTextView) view.findViewById(R.id.rtv_music);
        // The two tab handlers mirror each other. Each shows its own panel, hides the other,
        // paints its own tab orange with white text, and resets the other tab to transparent. The
        // reset tab gets black text when getThemeTag() is 1 and white text otherwise.
        rtv_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.rl_light_music).setVisibility(View.VISIBLE);
                rtv_music.getHelper().setBackgroundColorNormal(MyApplication.getInstance().getResources().getColor(R.color.lightOrangeColor));
                rtv_music.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));

                view.findViewById(R.id.rl_alpha).setVisibility(View.GONE);
                rtv_alpha.getHelper().setBackgroundColorNormal(MyApplication.getInstance().getResources().getColor(R.color.transparent));
                rtv_alpha.setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));
            }
        });
        rtv_alpha = (RTextView)view.findViewById(R.id.rtv_alpha);
        rtv_alpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.rl_light_music).setVisibility(View.GONE);
                rtv_music.getHelper().setBackgroundColorNormal(MyApplication.getInstance().getResources().getColor(R.color.transparent));
                rtv_music.setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));

                view.findViewById(R.id.rl_alpha).setVisibility(View.VISIBLE);
                rtv_alpha.getHelper().setBackgroundColorNormal(MyApplication.getInstance().getResources().getColor(R.color.lightOrangeColor));
                rtv_alpha.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
            }
        });
        // Sets only the tab colours for the music tab being selected; which panel shows at start
        // is left to the layout.
        rtv_music.getHelper().setBackgroundColorNormal(MyApplication.getInstance().getResources().getColor(R.color.lightOrangeColor));
        rtv_music.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));

        rtv_alpha.getHelper().setBackgroundColorNormal(MyApplication.getInstance().getResources().getColor(R.color.transparent));
        rtv_alpha.setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor) : MyApplication.mcontext.getResources().getColor(R.color.white));

        iv_alpha_play_btn = (ImageView) view.findViewById(R.id.iv_alpha_play_btn);
        // Toggle for the alpha sound. It sends AlphaOrder(1) when isPlayingAlpha is true and
        // AlphaOrder(0) when it is false, swaps the icon to match, then flips the flag. The flag
        // changes only when connected, so a tap while disconnected leaves the state untouched.
        iv_alpha_play_btn.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onClick(View v) {
                // 大自然音
                if(MyApplication.isConn) {
                    if(isPlayingAlpha) {
                        // 播放中 -> 暂停
                        iv_alpha_play_btn.setImageDrawable(getResources().getDrawable(R.drawable.play));

                        MyApplication.bleManager.AlphaOrder(1);
                    } else {
                        // 等待 -> 播放
                        iv_alpha_play_btn.setImageDrawable(getResources().getDrawable(R.drawable.stop));

                        MyApplication.bleManager.AlphaOrder(0);
                    }
                    isPlayingAlpha = !isPlayingAlpha;
                } else {
                    Toast.makeText(getActivity(), "设备尚未连接", Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_light_music_play_btn = (ImageView) view.findViewById(R.id.iv_light_music_play_btn);
        // Same toggle pattern with MusicOrder. Only the start path also sets MyApplication's
        // isTapMusic to true.
        iv_light_music_play_btn.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onClick(View v) {
                // 灯光音乐
                if(MyApplication.isConn) {
                    if(isPlayingLightMusic) {
                        // 播放中 -> 暂停
                        iv_light_music_play_btn.setImageDrawable(getResources().getDrawable(R.drawable.play));

                        MyApplication.bleManager.MusicOrder(1);
                    } else {
                        // 等待 -> 播放
                        MyApplication.getInstance().isTapMusic = true;
                        iv_light_music_play_btn.setImageDrawable(getResources().getDrawable(R.drawable.stop));

                        MyApplication.bleManager.MusicOrder(0);
                    }
                    isPlayingLightMusic = !isPlayingLightMusic;
                } else {
                    Toast.makeText(getActivity(), "设备尚未连接", Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_last_play = (ImageView) view.findViewById(R.id.iv_last_play);
        // Sends MusicOrder(3). If music was already marked as playing it follows with
        // MusicOrder(0). In both cases it then marks music as playing.
        iv_last_play.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onClick(View v) {
                if(MyApplication.isConn) {
                    MyApplication.bleManager.MusicOrder(3);
                    if(isPlayingLightMusic) {
                        MyApplication.bleManager.MusicOrder(0);
                    }
                    isPlayingLightMusic = true;
                } else {
                    Toast.makeText(getActivity(), "设备尚未连接", Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_next_play = (ImageView) view.findViewById(R.id.iv_next_play);
        // Same sequence as the previous button, using command 4.
        iv_next_play.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onClick(View v) {
                if(MyApplication.isConn) {
                    MyApplication.bleManager.MusicOrder(4);
                    if(isPlayingLightMusic) {
                        MyApplication.bleManager.MusicOrder(0);
                    }
                    isPlayingLightMusic = true;
                } else {
                    Toast.makeText(getActivity(), "设备尚未连接", Toast.LENGTH_SHORT).show();
                }
            }
        });


        bubbleSeekBar = (BubbleSeekBar) view.findViewById(R.id.bubbleSeekBar);
        // Only the release callback does anything; the progress and finally callbacks are empty.
        bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // 滑动条滑动中

            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void getProgressOnActionUp(final int progress, float progressFloat) {
                // 滑动条停止滑动
                if(MyApplication.isConn) {
                    // 更新音量
                    if (progress > currentMusicVolumeValue) {
                        // Steps are sent off the main thread. The stored value changes only after
                        // the loop ends, so the loop bound stays fixed while steps go out.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("==============+++", "333"+currentMusicVolumeValue+"---"+progress);
                                for (int i = 0; i < progress - currentMusicVolumeValue; i++) {
                                    Log.i("==============+++", "111");
                                    MyApplication.bleManager.MusicOrder(5);
                                }
                                currentMusicVolumeValue = progress;
                            }
                        }).start();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("==============+++", "444"+currentMusicVolumeValue+"---"+progress);
                                for (int i = 0; i < currentMusicVolumeValue - progress; i++) {
                                    Log.i("==============+++", "222");
                                    MyApplication.bleManager.MusicOrder(6);
                                }
                                currentMusicVolumeValue = progress;
                            }
                        }).start();
                    }
                    // Sent on this thread right away, without waiting for the step thread to
                    // finish. Music then plays, so the play button shows it.
                    MyApplication.bleManager.MusicOrder(0);
                    isPlayingLightMusic = true;
                    // The icon is switched to stop to match isPlayingLightMusic now being true.
                    iv_light_music_play_btn.setImageDrawable(getResources().getDrawable(R.drawable.stop));
                } else {
                    Toast.makeText(getActivity(), "设备尚未连接", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
                // 滑动条停止完成

            }
        });
    }

    public void refresh() {
        // Shows a progress HUD, requests popular goods with an empty parameter map, and dismisses
        // the HUD at the start of the callback, whatever the outcome.
        final KProgressHUD hud = UtilsManager.showHud(getActivity());
        //请求参数
        HashMap<String, String> params = new HashMap<>();
        // 热销商品
        APIManager.get(APIConst.popular_commoditys_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject jsonObject, String error) {
                hud.dismiss();
                // Nothing is shown once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                // A null response means no data: the error text is logged and shown in a toast.
                if (jsonObject == null) {
                    Log.e("出错了：", error);
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                } else {
                    // Only code "200" renders anything. Any other code leaves the earlier tiles as
                    // they were.
                    if (jsonObject.getString("code").equals("200")) {
                        // Expects rspdata.records to be an array of maps, each carrying
                        // commodityCover and commodityId.
                        JSONArray array = jsonObject.getJSONObject("rspdata").getJSONArray("records");

                        // Clearing first makes a repeated refresh replace the tiles instead of
                        // appending to them.
                        ll_hot_goods.removeAllViews();
                        int screenWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                                .getDefaultDisplay().getWidth();
                        // Each image is a square half the screen width across. A 1080-pixel-wide
                        // display gives 540 by 540 tiles.
                        int tileSide = screenWidth / 2;
                        for (int i=0;i<array.size();i++) {
                            // Declared final so that this tile's click listener can read its own
                            // commodityId.
                            final Map map = (Map) array.get(i);
                            RelativeLayout rl_item = new RelativeLayout(MyApplication.mcontext);
                            rl_item.setBackgroundColor(MyApplication.mcontext.getResources().getColor(R.color.transparent));
                            // The wrapper's width wraps its content and its height equals the tile
                            // side, so the centred square image fills it.
                            rl_item.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, tileSide));
                            ImageView iv_icon = new ImageView(MyApplication.mcontext);
                            RelativeLayout.LayoutParams rlp_icon = new RelativeLayout.LayoutParams(tileSide, tileSide);
                            rlp_icon.addRule(RelativeLayout.CENTER_IN_PARENT);
                            iv_icon.setLayoutParams(rlp_icon);
                            // Loads the cover by its URL string with Universal Image Loader, using
                            // the app's shared display options.
                            ImageLoader.getInstance().displayImage(map.get("commodityCover").toString(), iv_icon, UtilsManager.getImageOption());
                            iv_icon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                    intent.putExtra("commodityId", map.get("commodityId").toString());
                                    startActivity(intent);
                                }
                            });
                            rl_item.addView(iv_icon);
                            ll_hot_goods.addView(rl_item);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Layout that initView searches for every view used above.
        return R.layout.fragment_assist_view;
    }
}
