/*
 * Stand-in for HoloEverywhere's HoloAlertDialogBuilder, whose served builds no longer hold this class:
 * a plain AlertDialog.Builder made from a Context, nothing more.
 */
package com.WazaBe.HoloEverywhere;

import android.app.AlertDialog;
import android.content.Context;

public class HoloAlertDialogBuilder extends AlertDialog.Builder {

	public HoloAlertDialogBuilder(Context context) {
		super(context);
	}
}
