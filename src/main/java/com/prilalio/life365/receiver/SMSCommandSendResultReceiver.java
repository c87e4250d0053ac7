/*
 * Maps the result code set on a received broadcast to one of two abstract callbacks: onSuccess for
 * Activity.RESULT_OK and onFailed for any other code.
 */
package com.prilalio.life365.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class SMSCommandSendResultReceiver extends BroadcastReceiver {

    /**
     * 发送成功
     */
    public abstract void onSuccess();

    /**
     * 发送失败
     */
    public abstract void onFailed();

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (getResultCode()) {
        case Activity.RESULT_OK:
        	onSuccess();
            break;
        default:
        	onFailed();
            break;
        }
    }
}
