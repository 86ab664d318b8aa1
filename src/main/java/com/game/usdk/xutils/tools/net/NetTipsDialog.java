package com.game.usdk.xutils.tools.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks the player before a download on mobile data: confirm calls back, cancel only closes.
 */
public class NetTipsDialog {

    public interface Callback {
        void onConfirm();
    }

    private final AlertDialog dialog;

    public NetTipsDialog(Activity activity, final Callback callback) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage("") // a message set before show() keeps its view for setMsg
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void setMsg(String msg) {
        dialog.setMessage(msg);
    }
}
