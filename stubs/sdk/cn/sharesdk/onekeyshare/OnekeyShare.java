// Stand-in for ShareSDK's OnekeyShare: a list of platforms to pick; the pick shares the content there.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String s) { params.setTitle(s); }
    public void setTitleUrl(String s) { params.setTitleUrl(s); }
    public void setText(String s) { params.setText(s); }
    public void setImagePath(String s) { params.setImagePath(s); }
    public void setUrl(String s) { params.setUrl(s); }
    public void setComment(String s) { }
    public void setSite(String s) { params.setSite(s); }

    /**
     * Lists only QQ and Wechat in a plain dialog, unlike OnekeyShare's own panel of configured
     * platforms.
     */
    public void show(Context context) {
        final String[] names = {QQ.NAME, Wechat.NAME};
        new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareSDK.getPlatform(names[which]).share(params);
            }
        }).show();
    }
}
