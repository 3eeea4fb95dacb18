package net.daum.android.cloud.application;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * The application as Robolectric runs it (it picks up "Test" + the manifest's class): Android's
 * part of bindService, creating the bound service and handing its binder over, which Robolectric
 * leaves to the test. Everything else is the app's own DaumCloudApplication.
 */
public class TestDaumCloudApplication extends DaumCloudApplication {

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
