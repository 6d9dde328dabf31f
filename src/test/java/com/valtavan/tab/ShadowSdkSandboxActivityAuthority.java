package com.valtavan.tab;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host fix: on SDK 35 every activity launch through LocalActivityManager (the main frame's
 * child screens) asks whether the intent belongs to an SDK sandbox, which Robolectric's package
 * manager can't answer. No intent of this app does.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
