/*
 * Has no screen of its own: it sets the shared isFinishIntent flag in WayEditAndShowConstants,
 * starts MainActivity and finishes itself at once.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;

public class WayRecordFinishAty extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WayEditAndShowConstants.isFinishIntent = true;
		final Intent finishIntent = new Intent(this, MainActivity.class);
		startActivity(finishIntent);
		finish();
	}
	
}
