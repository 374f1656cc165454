// Stand-in for the Umeng social SDK's UMSsoHandler: takes the result of a single-sign-on login.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
