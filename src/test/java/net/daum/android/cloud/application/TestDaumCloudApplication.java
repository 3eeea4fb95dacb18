package net.daum.android.cloud.application;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import java.security.Provider;
import java.security.Security;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;

/**
 * The application as Robolectric runs it (it picks up "Test" + the manifest's class), with
 * Android's part that Robolectric leaves to the test: the manifest's permissions are granted at
 * install (the app targets 17), the platform's "Crypto" provider of seeded SHA1PRNG random
 * numbers is there (as on the Android versions of the app's time; the JDK's SHA1PRNG gives the same
 * seeded sequence), bindService creates the bound service and hands its binder over, and the
 * process ends without onTerminate, which Android never calls on a device (Robolectric calls it
 * after each test). Everything else is the app's own DaumCloudApplication.
 */
public class TestDaumCloudApplication extends DaumCloudApplication {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		// each start of the process has its own provider: the one before is gone with its sandbox
		Security.removeProvider("Crypto");
		Provider crypto = new Provider("Crypto", 1.0, "SHA1PRNG of the platform") {
		};
		crypto.put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
		Security.addProvider(crypto);
		try {
			shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}

	@Override
	public void onTerminate() {
	}

	@Override
	public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Service service = Robolectric.buildService(c, intent).get();
			service.onCreate();
			shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return super.bindService(intent, conn, flags);
	}
}
