/*
 * Builds a single-choice list of rings and records the one the user taps. A default entry comes
 * first, with the fixed url marker "default_ring_url" in place of a real uri. The rings
 * RingtoneManager reports for the alarm and ringtone types follow it. The row whose url equals the
 * url saved in the shared preferences file starts checked. ringList and the adapter's names are
 * filled in the same order, so a click position picks the matching map.
 */
package com.fenmebex.kyy.activity.sleep;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.alarmClock.util.RingItemComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 铃声选择
 * Lists the default ring first, then the system's alarm and phone rings by name. A tap returns
 * RESULT_OK with "ring_name", "ring_url" and "ring_pager_position"; the choice is also stored as
 * the ring new alarms start with.
 */
public class AlarmClockRingSelectActivity extends BaseActivity {
    /**
     * Rows in display order: ListView position i is ringList.get(i), which the click listener
     * relies on.
     */
    private final List<Map<String, String>> ringList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_alarm_ring_select, null);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without a result, so the caller keeps its ring.
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("铃声");

        SharedPreferences preferences = getSharedPreferences("extra_weac_shared_preferences_file", MODE_PRIVATE);
        // If no ring was ever saved, the fallback equals the default entry's marker, so row 0 is
        // checked.
        String currentUrl = preferences.getString("ring_url", "default_ring_url");

        Map<String, String> defaultRing = new HashMap<>();
        defaultRing.put("ring_name", getString(R.string.default_ring));
        defaultRing.put("ring_url", "default_ring_url");
        ringList.add(defaultRing);
        // The system rings are sorted inside loadSystemRings before they are appended, so the
        // default entry stays at index 0.
        ringList.addAll(loadSystemRings());

        List<String> names = new ArrayList<>();
        // Stays 0 when no row's url matches, as when the saved ring is no longer on the device.
        // The loop does not break, so if two rows share a url the last one is checked.
        int checked = 0;
        for (int i = 0; i < ringList.size(); i++) {
            names.add(ringList.get(i).get("ring_name"));
            if (ringList.get(i).get("ring_url").equals(currentUrl)) {
                checked = i;
            }
        }
        ListView lv_ring = (ListView) findViewById(R.id.lv_ring);
        // Single choice mode with simple_list_item_single_choice makes the list draw the check
        // mark on one row only.
        lv_ring.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_ring.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Set before any click, so the screen opens showing the ring that is currently saved.
        lv_ring.setItemChecked(checked, true);
        lv_ring.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectRing(ringList.get(position));
            }
        });
    }

    // 系统铃声, sorted by name
    private List<Map<String, String>> loadSystemRings() {
        List<Map<String, String>> rings = new ArrayList<>();
        RingtoneManager ringtoneManager = new RingtoneManager(this);
        // The two type flags are ORed, so one cursor covers both alarm sounds and phone ringtones.
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM | RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = ringtoneManager.getCursor();
        while (cursor.moveToNext()) {
            Map<String, String> ring = new HashMap<>();
            ring.put("ring_name", cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            // getRingtoneUri takes the cursor's current position, so it must be called while the
            // cursor still sits on this row.
            ring.put("ring_url", ringtoneManager.getRingtoneUri(cursor.getPosition()).toString());
            rings.add(ring);
        }
        Collections.sort(rings, new RingItemComparator());
        return rings;
    }

    private void selectRing(Map<String, String> ring) {
        String ringName = ring.get("ring_name");
        String ringUrl = ring.get("ring_url");
        // read back by AlarmClockAddActivity and SleepFunctionViewAdapter for new alarms
        SharedPreferences.Editor editor = getSharedPreferences("extra_weac_shared_preferences_file", MODE_PRIVATE).edit();
        editor.putString("ring_name", ringName);
        editor.putString("ring_url", ringUrl);
        // apply writes to disk in the background, but later getString calls on this preferences
        // file see the new values at once.
        editor.apply();
        Intent intent = new Intent();
        intent.putExtra("ring_name", ringName);
        intent.putExtra("ring_url", ringUrl);
        // All rings sit on one page (系统铃声), page 0.
        intent.putExtra("ring_pager_position", 0);
        // setResult must come before finish, or the caller's onActivityResult would not get these
        // extras.
        setResult(RESULT_OK, intent);
        finish();
    }
}
