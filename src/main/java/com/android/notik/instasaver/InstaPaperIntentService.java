/*
 * Declares an IntentService whose worker thread is named instasaverservice and which receives
 * intents but acts on none of them.
 */
package com.android.notik.instasaver;

import android.app.IntentService;
import android.content.Intent;

public class InstaPaperIntentService extends IntentService {

	public InstaPaperIntentService() {
		super("instasaverservice");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
	}

}
