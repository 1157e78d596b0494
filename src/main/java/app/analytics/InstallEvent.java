/*
 * Builds the install record: the package's first install time, the install source (an empty string
 * when null), and the shared id and timestamp.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.JsonObject;

import app.device.TimeProvider;
import app.common.AdErrorFactory;

public abstract class InstallEvent extends AnalyticsEvent {
	public static JsonObject buildInstallPayload(Context context) {
		JsonObject obj = new JsonObject();
		long installTime = 0L;
		obj.addProperty("uiem", "install");
		try {
			String packageName = AdErrorFactory.getPackageName(context);
			// Any lookup failure leaves installTime at 0 instead of aborting the payload.
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			installTime = pkgInfo.firstInstallTime;
		} catch (Exception e) {
		}
		obj.addProperty("sl3v", installTime);
		String installSource = AdErrorFactory.getInstallSource(context);
		if (installSource == null) {
			installSource = "";
		}
		obj.addProperty("install_source", installSource);
		long ts = TimeProvider.now();
		addTimestamp(obj, ts);
		return obj;
	}
}
