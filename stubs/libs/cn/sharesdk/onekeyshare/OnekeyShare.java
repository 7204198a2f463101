// Stand-in for OnekeyShare (cn.sharesdk.onekeyshare, Mob), which no registry serves: only the members this app calls.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

/** The share sheet. Nothing leaves the device: show only shows a Toast "分享: <title> <url>". */
public class OnekeyShare {

    private String title;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageData(Bitmap imageData) {
    }

    public void show(Context context) {
        Toast.makeText(context, "分享: " + title + " " + url, Toast.LENGTH_SHORT).show();
    }
}
