package net.daum.android.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import net.daum.android.cloud.activity.DaumCloudMainTabActivity;
import net.daum.android.cloud.constants.C;
import net.daum.android.cloud.widget.BaseNotification;
import net.daum.mf.report.impl.JavaCrashHandler;
import net.daum.mf.report.impl.ReportHandlerManager;
import net.daum.mf.tiara.TiaraManager;
import stubserver.StubServers.Req;

/**
 * The jobs behind the screens: push registration and notices (the test plays Google's push
 * service, sending its broadcasts to the app as Android delivers them), usage tracking and crash
 * reports.
 */
public class BackgroundJobsTest extends AppTest {
	private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Test
	public void signInRegistersPushTokenOnce() throws Exception {
		signIn();
		Intent register = startedService(REGISTER);
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), ((PendingIntent) register.getParcelableExtra("app")).getCreatorPackage());

		c2dm(REGISTRATION, "error", "SERVICE_NOT_AVAILABLE");
		c2dm(REGISTRATION, "registration_id", "APA91-token");
		waitFor(() -> servers.store.pushTokens.containsKey("APA91-token"));
		assertEquals(C.PUSH_TOKEN_KIND_GCM, servers.store.pushTokens.get("APA91-token"));
		assertEquals(1, requests("cloud.daum.net", "/disk/api/0/device/token").size());

		// the main tabs again, with the same user, token and version: Google is not asked again
		Robolectric.buildActivity(DaumCloudMainTabActivity.class).setup();
		assertNull(startedService(REGISTER));
	}

	@Test
	public void pushNoticeShowsOnlyBehindOtherAppsAndOpensTheApp() throws Exception {
		ShadowNotificationManager notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		c2dm(RECEIVE, "message", "{\"title\":\"Cloud\",\"message\":\"in front\"}");
		setTopActivity("com.android.launcher2.Launcher");
		c2dm(RECEIVE, "message", "{\"title\":\"\",\"message\":\"no title\"}");
		c2dm(RECEIVE, "message", "{\"title\":\"Cloud\",\"message\":\"\"}");
		assertEquals(0, notices.size());

		c2dm(RECEIVE, "message", "{\"title\":\"Cloud\",\"message\":\"3 new photos\"}");
		Notification notice = notices.getNotification(BaseNotification.ID_PUSH_NOTI);
		assertEquals("3 new photos", notice.tickerText.toString());
		assertEquals("Cloud", shadowOf(notice).getContentTitle().toString());
		assertEquals("3 new photos", shadowOf(notice).getContentText().toString());

		notice.contentIntent.send();
		assertTrue(startNext() instanceof DaumCloud);
		assertEquals(0, notices.size());
	}

	@Test
	public void tiaraTracksTheFirstStartAndAnUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		Req download = startWithStoredVersion(null, "DOWNLOAD");
		assertEquals("http://daumcloud.m.app/", download.p("url"));
		assertEquals("daumcloud|" + version, download.p("param4"));
		assertEquals("Android|" + Build.VERSION.RELEASE, download.p("param2"));
		assertEquals(Build.MODEL, download.p("param5"));
		assertEquals("daumcloud|" + version, startWithStoredVersion("1.0", "UPDATE").p("param4"));
	}

	@Test
	public void tiaraTracksTheUserComingBackAndLeaving() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		startWithStoredVersion(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, "LIVE");

		// the user leaves for another app and comes back
		ActivityController<DaumCloud> splash = launch();
		int mark = tracks().size();
		setTopActivity("com.android.launcher2.Launcher");
		splash.pause().stop();
		track(mark, "EXIT");
		mark = tracks().size();
		setTopActivity(DaumCloud.class.getName());
		splash.restart().start().resume();
		track(mark, "LIVE");
	}

	@Test
	public void uncaughtExceptionIsReportedOrKeptForTheNextStart() throws Exception {
		assertSame(JavaCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		String marker = "crash " + System.nanoTime();
		crash(marker);
		Req report = waitForReports(marker, 1).get(0);
		assertEquals("ma_daumcloud", report.p("service"));
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), report.p("ma_package_name"));

		// the stand-in fails: the report is kept in the app's files and sent at the next start
		File kept = RuntimeEnvironment.getApplication().getFileStreamPath(ReportHandlerManager.CRASH_INFO_FILE_NAME);
		assertFalse(kept.exists());
		String second = "crash " + System.nanoTime();
		servers.crashReportStatus = 500;
		try {
			crash(second);
			waitFor(() -> kept.exists());
		} finally {
			servers.crashReportStatus = 200;
		}
		restart();
		List<Req> sent = waitForReports(second, 2);
		assertEquals("ma_daumcloud", sent.get(1).p("service"));
		assertEquals(sent.get(0).p("ma_stack_trace"), sent.get(1).p("ma_stack_trace"));
		assertFalse(kept.exists());

		// no network: the report is kept too, and sent at the next start with the network back
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		String offline = "crash " + System.nanoTime();
		shadowOf(network).setActiveNetworkInfo(null);
		crash(offline);
		assertTrue(kept.exists());
		shadowOf(network).setActiveNetworkInfo(online);
		restart();
		waitForReports(offline, 1);
	}

	/** Google's push service delivers a broadcast to the app's manifest receiver. */
	private static void c2dm(String action, String key, String value) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtra(key, value));
		idle();
	}

	/** The service intent with this action that the app started, or null. */
	private static Intent startedService(String action) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	private static List<Req> requests(String host, String path) {
		List<Req> list = new ArrayList<Req>();
		for (Req r : servers.received(host)) {
			if (r.path.equals(path)) {
				list.add(r);
			}
		}
		return list;
	}

	private static List<Req> tracks() {
		return requests("track.tiara.daum.net", "/queen/footsteps");
	}

	/** Waits for a Tiara log of this type among the logs after the first {@code from}. */
	private static Req track(int from, String type) throws Exception {
		Req[] found = new Req[1];
		waitFor(() -> {
			List<Req> all = tracks();
			for (Req r : all.subList(from, all.size())) {
				if (r.p("param3").equals(type)) {
					found[0] = r;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * The app starts again with this version in Tiara's record of the installed version (null:
	 * never installed) and sends this log.
	 */
	private static Req startWithStoredVersion(String stored, String type) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		SharedPreferences tiara = app.getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE);
		// the last start writes the version in the background
		waitFor(() -> version.equals(tiara.getString("daumcloud", null)));
		tiara.edit().putString("daumcloud", stored).commit();
		int mark = tracks().size();
		restart();
		return track(mark, type);
	}

	/** An exception that nothing in the thread catches. */
	private static void crash(String message) throws InterruptedException {
		Thread t = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		t.start();
		t.join();
	}

	/** Waits until the crash-report stand-in got this many reports of the exception. */
	private static List<Req> waitForReports(String message, int count) throws Exception {
		List<Req> reports = new ArrayList<Req>();
		waitFor(() -> {
			reports.clear();
			for (Req r : requests("crash-report.example", "/opencounter/Open.do")) {
				if (r.p("ma_stack_trace").contains(message)) {
					reports.add(r);
				}
			}
			return reports.size() >= count;
		});
		return reports;
	}

	/**
	 * The process ends and the app starts again (onCreate): Tiara's state of the ended process is
	 * cleared as the app's own onTerminate clears it, which Android never calls.
	 */
	private static void restart() {
		Application app = RuntimeEnvironment.getApplication();
		TiaraManager.getInstance().uninitializeTiara(app);
		app.onCreate();
		idle();
	}
}
