package com.game.usdk.xutils.permission;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

/**
 * Tells the player why a permission is asked while the system asks it.
 */
public class GameUSDKPermissionRationaleDialog extends Dialog {

    private final TextView messageView;

    public GameUSDKPermissionRationaleDialog(Activity activity) {
        super(activity);
        messageView = new TextView(activity);
        messageView.setPadding(48, 24, 48, 24);
        setContentView(messageView);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
