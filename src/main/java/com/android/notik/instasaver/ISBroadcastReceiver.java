/*
 * Registers a broadcast receiver whose onReceive ignores every intent and does nothing with the
 * context.
 */
package com.android.notik.instasaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ISBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
