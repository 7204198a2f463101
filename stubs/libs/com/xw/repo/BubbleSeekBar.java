// Stand-in for BubbleSeekBar (com.xw.repo:bubbleseekbar), which no registry serves: only the members this app calls (its 1.x/2.x listener).
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar from 0 to 100 that starts at 30. It reports each change while it moves, and the
 * final value when the finger is lifted.
 */
public class BubbleSeekBar extends SeekBar {

    public interface OnProgressChangedListener {

        /** While the value changes. */
        void onProgressChanged(int progress, float progressFloat);

        /** When the finger is lifted. */
        void getProgressOnActionUp(int progress, float progressFloat);

        /** After the finger is lifted and the value has settled. */
        void getProgressOnFinally(int progress, float progressFloat);
    }

    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setProgress(30);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(progress, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    int progress = seekBar.getProgress();
                    listener.getProgressOnActionUp(progress, progress);
                    listener.getProgressOnFinally(progress, progress);
                }
            }
        });
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }
}
