// Stand-in for XPopup (com.lxj:xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Popups built in code: a list at the bottom of the screen, or a small list attached under a view.
 * Tapping an item calls the listener and dismisses the popup.
 */
public class XPopup {

    public static class Builder {

        private final Context context;
        private boolean centerHorizontal;
        private boolean dragEnabled = true;
        private boolean shadowBg = true;
        private View atView;

        public Builder(Context context) {
            this.context = context;
        }

        /** For an attached list: centre it under the anchor instead of aligning it to its left edge. */
        public Builder isCenterHorizontal(boolean centerHorizontal) {
            this.centerHorizontal = centerHorizontal;
            return this;
        }

        /** Whether a bottom list could be dragged down to close; kept only, the list is not draggable. */
        public Builder enableDrag(boolean dragEnabled) {
            this.dragEnabled = dragEnabled;
            return this;
        }

        /** Whether the screen behind the popup is dimmed. */
        public Builder hasShadowBg(boolean shadowBg) {
            this.shadowBg = shadowBg;
            return this;
        }

        /** The view an attached list opens under. */
        public Builder atView(View atView) {
            this.atView = atView;
            return this;
        }

        /** A full-width list at the bottom of the screen, with the title above the items. */
        public BasePopupView asBottomList(String title, String[] items, OnSelectListener listener) {
            Dialog dialog = newDialog();
            LinearLayout list = itemList(dialog, title, items, null, listener, Gravity.CENTER);
            dialog.setContentView(scrolling(list));
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return new BasePopupView(dialog);
        }

        /** A small list with an icon per item (iconIds may be null), opened under atView. */
        public BasePopupView asAttachList(String[] items, int[] iconIds, OnSelectListener listener) {
            Dialog dialog = newDialog();
            LinearLayout list = itemList(dialog, null, items, iconIds, listener, Gravity.CENTER_VERTICAL | Gravity.START);
            View content = scrolling(list);
            dialog.setContentView(content);
            Window window = dialog.getWindow();
            if (window != null && atView != null) {
                placeUnderAnchor(window, content);
            }
            return new BasePopupView(dialog);
        }

        private Dialog newDialog() {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (shadowBg) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setDimAmount(0.5f);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
            return dialog;
        }

        private LinearLayout itemList(final Dialog dialog, String title, final String[] items, int[] iconIds,
                                      final OnSelectListener listener, int gravity) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(8));
            list.setBackground(background);

            if (title != null && !title.isEmpty()) {
                TextView titleView = row(title, Gravity.CENTER);
                titleView.setTextColor(Color.GRAY);
                list.addView(titleView);
            }
            for (int i = 0; i < items.length; i++) {
                final int position = i;
                TextView item = row(items[i], gravity);
                if (iconIds != null && i < iconIds.length && iconIds[i] != 0) {
                    item.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
                    item.setCompoundDrawablePadding(dp(10));
                }
                item.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onSelect(position, items[position]);
                    }
                    dialog.dismiss();
                });
                list.addView(item);
            }
            return list;
        }

        private TextView row(String text, int gravity) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(Color.BLACK);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setGravity(gravity);
            view.setPadding(dp(16), dp(12), dp(16), dp(12));
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        private View scrolling(LinearLayout list) {
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            return scroll;
        }

        /** Puts the window's top under the anchor, kept inside the screen's width. */
        private void placeUnderAnchor(Window window, View content) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            content.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = content.getMeasuredWidth();
            int[] anchor = new int[2];
            atView.getLocationOnScreen(anchor);
            int x = centerHorizontal ? anchor[0] + (atView.getWidth() - width) / 2 : anchor[0];
            x = Math.max(0, Math.min(x, metrics.widthPixels - width));

            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = x;
            params.y = anchor[1] + atView.getHeight();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        private int dp(float value) {
            return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
