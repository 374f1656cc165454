// Stand-in for the Umeng social SDK's SocializeConfig: no single-sign-on login is ever started, so
// no request code has a handler.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
