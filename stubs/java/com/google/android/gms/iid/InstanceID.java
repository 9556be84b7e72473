/*
 * Stand-in for Google Play services' instance ID, which no registry serves: getToken makes a
 * registration token for this install once, keeps it, and hands out the same one afterwards.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private final SharedPreferences mStore;

	private InstanceID(Context context) {
		mStore = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String key = authorizedEntity + "|" + scope;
		synchronized (InstanceID.class) {
			String token = mStore.getString(key, null);
			if (token == null) {
				token = UUID.randomUUID().toString().replace("-", "");
				mStore.edit().putString(key, token).commit();
			}
			return token;
		}
	}
}
