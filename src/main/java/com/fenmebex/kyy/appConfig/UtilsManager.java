package com.fenmebex.kyy.appConfig;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Small helpers shared by the screens.
 */
public class UtilsManager {

    /**
     * Shows a spinning progress HUD; the caller dismisses it when its request has answered.
     */
    public static KProgressHUD showHud(Context context) {
        KProgressHUD hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setLabel("加载中");
        hud.show();
        return hud;
    }

    public static DisplayImageOptions getImageOption() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * True when the text is a JSON object, the only shape of a server reply.
     */
    public static boolean isJsonString(String text) {
        try {
            return JSON.parseObject(text) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
