/*
 * A single static helper that scales a dp length by the screen density of a context.
 */
package com.android.notik.instasaver;

import android.content.Context;

public class DeviceInfo {

	/**
	 * Converts density independent pixels to pixels for the screen of the given context.
	 */
	public static int dip(int dp, Context context) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
