/*
 * Starts CKeuanganService again whenever any broadcast reaches this receiver.
 */
package com.landenia.bwi.catatankeuangan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CKeuanganBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(CKeuanganBroadcastReceiver.class.getSimpleName(), "Service Stops! Oooooooooooooppppssssss!!!!");
        // The receiver's Context starts the service; a second start only reaches onStartCommand
        // again.
        context.startService(new Intent(context, CKeuanganService.class));
    }
}
