/*
 * Full-screen alarm. onCreate reads the AlarmClock from the host activity's intent, and
 * onCreateView shows its time, label and nap length, then starts the ring. The ring loops in
 * mPlayer until stopRing releases it. close stops the ring and finishes the host, and onDestroy
 * also stops it when the screen ends some other way.
 */
package com.fenmebex.kyy.activity.sleep;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmebex.kyy.R;
import com.fenmebex.kyy.alarmClock.bean.AlarmClock;
import com.fenmebex.kyy.alarmClock.util.MyUtil;

import java.util.Locale;

/**
 * 闹钟响铃界面
 * Shows the ringing alarm (time, label) from the host's "alarm_clock" extra and plays its ring
 * until 关闭 or 小睡 is tapped; both close the screen.
 */
public class AlarmClockOntimeFragment extends Fragment {
    private static final String TAG = "AlarmClockOntime";

    private AlarmClock mAlarmClock;
    private MediaPlayer mPlayer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate because onCreateView uses it straight away; the host has to put the
        // alarm in "alarm_clock" before this screen starts.
        mAlarmClock = getActivity().getIntent().getParcelableExtra("alarm_clock");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_clock_ontime, container, false);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
        TextView tv_nap = (TextView) view.findViewById(R.id.tv_nap);
        // Zero-padded, so hour 7 and minute 5 show as "07:05".
        tv_time.setText(String.format(Locale.CHINA, "%02d:%02d", mAlarmClock.getHour(), mAlarmClock.getMinute()));
        // An empty label shows 闹钟 instead.
        tv_tag.setText(TextUtils.isEmpty(mAlarmClock.getTag()) ? "闹钟" : mAlarmClock.getTag());
        tv_nap.setText(MyUtil.NAP_INTERVAL_MINUTES + "分钟后小睡");
        tv_nap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 小睡: ring again later, with a notification to call it off
                MyUtil.startAlarmClockNap(getActivity(), mAlarmClock);
                // The nap is scheduled before close stops the ring and ends the screen.
                close();
            }
        });
        playRing();
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return view;
    }

    // 播放铃声; the default ring is the system's alarm sound
    private void playRing() {
        String ringUrl = mAlarmClock.getRingUrl();
        // An empty ring URL or the marker "default_ring_url" selects the system's default alarm
        // sound; any other value is parsed as a URI.
        Uri uri = TextUtils.isEmpty(ringUrl) || "default_ring_url".equals(ringUrl)
                ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(ringUrl);
        // Dividing the stored volume by 100 gives MediaPlayer's scale, so 80 plays at 0.8 on both
        // channels.
        float volume = mAlarmClock.getVolume() / 100f;
        mPlayer = new MediaPlayer();
        try {
            // The attributes are set before setDataSource and prepare, as MediaPlayer requires,
            // and mark the sound as an alarm.
            mPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            mPlayer.setDataSource(getActivity(), uri);
            mPlayer.setLooping(true);
            mPlayer.setVolume(volume, volume);
            // prepare is synchronous, so start can follow at once.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            // a ring that cannot be played leaves the screen silent
            Log.w(TAG, "ring not played: " + uri, e);
        }
    }

    /**
     * Releases and clears the player, so a second call from onDestroy after close does nothing.
     */
    private void stopRing() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void close() {
        stopRing();
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        stopRing();
        super.onDestroy();
    }
}
