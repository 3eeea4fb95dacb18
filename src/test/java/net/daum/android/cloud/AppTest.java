package net.daum.android.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.daum.android.cloud.activity.DaumCloudMainTabActivity;
import stubserver.StubServers;

/**
 * Runs the app as the host does, each test a fresh start of its process (AppTestRunner): the
 * replacement servers are up before the application starts,
 * the device reports a mounted SD card at /sdcard (the app's fixed path) and this app as the top
 * task, and the tabs run their embedded activities as Android's LocalActivityManager does. The
 * JDK's own TLS serves the stub servers and the app (Robolectric's Conscrypt can't run the JDK's
 * https server).
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = { LegacyServiceIntentContext.class, FrameworkTabs.Child.class, FrameworkTabs.Tabs.class, FrameworkTabs.Group.class, FrameworkTabs.Host.class,
		FrameworkTabs.Spec.class, EmbeddedActivities.class })
public abstract class AppTest {
	protected static StubServers servers;

	@Before
	public void device() {
		servers = StubServers.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(new File("/sdcard").toPath());
		setTopActivity(DaumCloudMainTabActivity.class.getName());
	}

	/** What the device reports as the top task's activity. */
	protected static void setTopActivity(String className) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(className.startsWith("net.daum.android.cloud") ? app.getPackageName() : "other.app", className);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The launcher starts the app: the splash screen. */
	protected static ActivityController<DaumCloud> launch() {
		return Robolectric.buildActivity(DaumCloud.class).setup();
	}

	/** Launch, then sign in with the stub account through the sign-in form: the main tabs. */
	protected static DaumCloudMainTabActivity signIn() throws Exception {
		launch();
		Activity login = startNext();
		((EditText) login.findViewById(R.id.mf_mlex_login_id)).setText(servers.loginId);
		((EditText) login.findViewById(R.id.mf_mlex_login_password)).setText(servers.loginPassword);
		login.findViewById(R.id.mf_mlex_login_btn).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE); // auto login: yes
		return startNext();
	}

	/** The activity shown in a tab of the main tabs. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(DaumCloudMainTabActivity tabs, int index) {
		tabs.getTabHost().setCurrentTab(index);
		idle();
		return (T) tabs.getCurrentActivity();
	}

	/** Waits for the next activity that the app starts, and runs it as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T startNext() throws Exception {
		Intent next = nextStarted();
		Class<T> c = (Class<T>) Class.forName(next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(c, next).setup().get();
		idle();
		return activity;
	}

	/** The next activity intent that the app starts, waiting for it. */
	protected static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits for an alert dialog to show and clicks one of its buttons. */
	protected static void clickDialog(final int button) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && d.getButton(button) != null;
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Whether a TextView under v shows exactly this text. */
	protected static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Time passes for the user: real time for the background work, the same on the main looper's clock. */
	protected static void pass(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the main looper until the condition holds, while background work goes on; its clock
	 * moves on with real time, so that delayed messages come due as on a device.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			pass(20);
		}
	}
}
