// Stand-in for OnekeyShare (cn.sharesdk.onekeyshare, Mob), which no registry serves: only the members this app calls.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

/**
 * The share sheet. Nothing leaves the device: show records what was shared (lastShared) and
 * shows a Toast naming it.
 */
public class OnekeyShare {

    private static OnekeyShare lastShared;

    private String title;
    private String titleUrl;
    private String text;
    private Bitmap imageData;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        lastShared = this;
        Toast.makeText(context, "分享: " + (title == null ? "" : title) + " " + (url == null ? "" : url),
                Toast.LENGTH_SHORT).show();
    }

    /** The share last shown, or null. */
    public static OnekeyShare getLastShared() {
        return lastShared;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public String getText() {
        return text;
    }

    public Bitmap getImageData() {
        return imageData;
    }

    public String getUrl() {
        return url;
    }
}
