// Stand-in for XPopup (com.lxj:xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Popups built in code: a list at the bottom of the screen, or a list (with icons) opened under a
 * view. Tapping an item calls the listener and dismisses the popup. Nothing is draggable.
 */
public class XPopup {

    public static class Builder {

        private final Context context;
        private boolean shadowBg = true;
        private View atView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isCenterHorizontal(boolean centerHorizontal) {
            return this;
        }

        public Builder enableDrag(boolean dragEnabled) {
            return this;
        }

        /** Whether the screen behind the popup is dimmed. */
        public Builder hasShadowBg(boolean shadowBg) {
            this.shadowBg = shadowBg;
            return this;
        }

        public Builder atView(View atView) {
            this.atView = atView;
            return this;
        }

        /** A list at the bottom of the screen, with the title above the items. */
        public BasePopupView asBottomList(String title, String[] items, OnSelectListener listener) {
            Dialog dialog = list(title, items, null, listener);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            return new BasePopupView(dialog);
        }

        /** A list with an icon before each item, its top left corner under atView's. */
        public BasePopupView asAttachList(String[] items, int[] iconIds, OnSelectListener listener) {
            Dialog dialog = list(null, items, iconIds, listener);
            int[] anchor = new int[2];
            atView.getLocationOnScreen(anchor);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = anchor[0];
            params.y = anchor[1] + atView.getHeight();
            dialog.getWindow().setAttributes(params);
            return new BasePopupView(dialog);
        }

        private Dialog list(String title, final String[] items, int[] iconIds, final OnSelectListener listener) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (!shadowBg) {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Color.WHITE);
            if (title != null) {
                list.addView(row(title));
            }
            for (int i = 0; i < items.length; i++) {
                final int position = i;
                TextView item = row(items[i]);
                if (iconIds != null) {
                    item.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
                }
                item.setOnClickListener(v -> {
                    listener.onSelect(position, items[position]);
                    dialog.dismiss();
                });
                list.addView(item);
            }
            dialog.setContentView(list);
            return dialog;
        }

        private TextView row(String text) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(Color.BLACK);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            return view;
        }
    }
}
