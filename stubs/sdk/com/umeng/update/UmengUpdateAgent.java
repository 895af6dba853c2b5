// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent: it records the requests
// and never checks a server for a new version.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static boolean updateOnlyWifi = true;
	public static int updateRequests;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		updateRequests++;
	}
}
