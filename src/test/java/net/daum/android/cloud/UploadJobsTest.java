/*
 * Drives the upload features end to end under Robolectric: each test signs in, makes the app's own
 * screens and upload services run, then checks the stub CloudStore for the bytes that arrived and
 * the screens for what they show. Robolectric records started activities instead of running them,
 * so the helpers build each next screen from the recorded intent and pass results back with
 * receiveResult, in the order Android would. The static fields contentListIntent, browserIntent
 * and contentList carry that chain from openMediaBrowser through bucket and mediaBrowser to
 * finishPick, so those helpers must be called in that order. Media files live in a bucket folder
 * that is emptied before and after each test.
 */
package net.daum.android.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.daum.android.cloud.activity.CloudListActivity;
import net.daum.android.cloud.activity.DaumCloudMainTabActivity;
import net.daum.android.cloud.activity.MediaBrowserActivity;
import net.daum.android.cloud.activity.MediaContentListActivity;
import net.daum.android.cloud.activity.NewUploadActivity;
import net.daum.android.cloud.activity.ReceiveSendActionActivity;
import net.daum.android.cloud.activity.SearchListActivity;
import net.daum.android.cloud.activity.SearchPopupActivity;
import net.daum.android.cloud.activity.UploadFolderSelectorActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.service.BaseUploadService;
import net.daum.android.cloud.service.BaseUploadTask;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.ImageUtils;
import net.daum.android.cloud.widget.BaseNotification;
import net.daum.android.cloud.widget.TitlebarView;

import stubserver.CloudStore;
import stubserver.MediaStoreStub;

/**
 * Upload jobs: the upload screen, uploads picked from the phone's media store, camera and
 * file-browser picks, auto-upload, its confirm prompt and files shared by other apps, each through
 * the app's own upload services against the stub store. The test plays the device's part: the
 * network state, the media files on the SD card (a bucket folder of its own under /sdcard/DCIM),
 * the camera and the file app, and the results that Android hands back to the calling screen.
 */
public class UploadJobsTest extends AppTest {
	/**
	 * Bucket name the media store derives from the folder; tests look it up by this name in the
	 * bucket screen and pass it to the auto-upload settings.
	 */
	private static final String BUCKET = "UploadJobsCam";
	/**
	 * Emptied and recreated before each test and removed after it, so files from one test are
	 * never seen by the next.
	 */
	private static final File BUCKET_DIR = new File("/sdcard/DCIM/" + BUCKET);
	/** The app's fixed name for the auto-upload base folder (AutoUploadTargetFolderHelper). */
	private static final String AUTO_UPLOAD_FOLDER = "자동 올리기";
	/** The app's fixed name for the first row of the bucket screen, all photos or all videos. */
	private static final String ALL_BUCKETS = "전체";

	/**
	 * The Robolectric application, set in phone() before any helper that needs a resolver, a
	 * package manager or string resources runs.
	 */
	private Context app;
	/** Where the camera was told to save its picture (the app's cache folder). */
	private File cameraShot;

	/**
	 * Runs before every test: clears preferences, registers the media store stub so content
	 * queries over the bucket files answer, resets the bucket folder and turns on both Wi-Fi and
	 * mobile data.
	 */
	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		// a fresh install: no settings left from an earlier test in this JVM
		CloudPreference.getInstance().clear();
		// Must come before any mediaStoreUri or path call, which query the media store for the
		// files written to BUCKET_DIR.
		MediaStoreStub.register();
		// FileUtils.deleteFolder is given the path with a trailing slash, and mkdirs then gives an
		// empty folder even if an earlier run crashed before @After.
		FileUtils.deleteFolder(BUCKET_DIR.getPath() + "/");
		BUCKET_DIR.mkdirs();
		network(true, true);
	}

	/**
	 * Deletes what the test wrote: the bucket's files, the folder itself, and the camera picture,
	 * which lives outside the bucket.
	 */
	@After
	public void removeMedia() {
		FileUtils.deleteFolder(BUCKET_DIR.getPath() + "/");
		BUCKET_DIR.delete();
		// Only the camera test sets cameraShot, so the other tests leave it null.
		if (cameraShot != null) {
			cameraShot.delete();
		}
	}

	// ---- upload screen ----

	@Test
	public void uploadButtonChecksTheNetworkThenOpensTheUploadScreen() throws Exception {
		// Tab 0 of the main tabs is the Cloud list, whose title bar holds the upload button on its
		// right.
		CloudListActivity cloud = tab(signIn(), 0);

		// With both networks down the button shows the no-network dialog; assertDialog dismisses
		// it so the next check needs a fresh dialog.
		network(false, false);
		titlebarRight(cloud);
		assertDialog(R.string.dialog_msg_network_none);

		network(false, true); // 3G only, and 3G uploads are off by default
		titlebarRight(cloud);
		assertDialog(R.string.dialog_msg_3g_network_restrict);
		// The refused tap must not have started the upload screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		network(true, true);
		titlebarRight(cloud);
		// The intent is only recorded, so the screen is built from it with setup() and the main
		// looper is idled so its startup posts run.
		Intent started = nextStarted();
		assertEquals(NewUploadActivity.class.getName(), started.getComponent().getClassName());
		// The value -1 is a fallback that cannot equal MODE_USER_UPLOAD, so a missing extra fails
		// the check.
		assertEquals(NewUploadActivity.MODE_USER_UPLOAD, started.getIntExtra(NewUploadActivity.PARAMS_MODE, -1));
		NewUploadActivity up = Robolectric.buildActivity(NewUploadActivity.class, started).setup().get();
		idle();
		assertEquals(app.getString(R.string.ui_new_upload_auto_tab), text(up, R.id.new_upload_autoupload_tab));
		assertEquals(app.getString(R.string.ui_new_upload_user_tab), text(up, R.id.new_upload_userupload_tab));
		assertEquals(View.VISIBLE, up.findViewById(R.id.new_upload_userupload_area).getVisibility());
		assertNotNull(up.findViewById(R.id.new_upload_userupload_btn));
		// an empty list opens the upload browser by itself
		AlertDialog browser = uploadBrowser();
		// The browser's items must be exactly the strings of R.array.upload_type, in order; later
		// tests tap them by index.
		assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.upload_type)), asStrings(shadowOf(browser).getItems()));
	}

	// ---- picks from the media store ----

	@Test
	public void picksPhotosOfABucketAndUploadsThemWithTheirBytes() throws Exception {
		// Different sizes give different bytes, so assertArrayEquals tells a.jpg from b.jpg in the
		// store.
		byte[] a = jpeg(640, 480), b = jpeg(320, 200);
		media("a.jpg", a);
		media("b.jpg", b);
		// c.jpg is in the bucket but never selected, and the final check proves it was not
		// uploaded.
		media("c.jpg", jpeg(100, 100));
		DaumCloudMainTabActivity tabs = signIn();
		NewUploadActivity up = openUploadScreen(tab(tabs, 0));

		// the row of all photos, back, then the bucket's row: each browser is titled with its row
		MediaBrowserActivity browser = openMediaBrowser(up, 0, ALL_BUCKETS);
		TitlebarView title = (TitlebarView) browser.findViewById(R.id.upload_file_selector_titlebar);
		assertTrue(shows(title, ALL_BUCKETS));
		// The left title action closes the all-photos browser; its result code is handed to the
		// bucket screen by hand, as Android would, before the bucket row is tapped.
		title.getTitlebarItem().getLeftActionView().performClick();
		shadowOf(contentList).receiveResult(browserIntent, shadowOf(browser).getResultCode(), null);
		browser = bucket(BUCKET);
		assertTrue(shows(browser.findViewById(R.id.upload_file_selector_titlebar), BUCKET));
		select(browser, "a.jpg", "b.jpg");
		pickerAction(browser);
		finishPick(up, browser);
		// rows() sorts, so the order the list draws in does not matter; both files show the
		// unknown status until the transfer starts.
		assertEquals(Arrays.asList("a.jpg|" + status(BaseUploadTask.UPLOAD_PROGRESS_STATUS_UNKNOWN), "b.jpg|"
				+ status(BaseUploadTask.UPLOAD_PROGRESS_STATUS_UNKNOWN)), rows(up, R.id.new_upload_userupload_list));

		startAndWait(up);
		assertEquals(Arrays.asList("a.jpg|" + status(BaseUploadTask.UPLOAD_PROGRESS_STATUS_SUCCESS), "b.jpg|"
				+ status(BaseUploadTask.UPLOAD_PROGRESS_STATUS_SUCCESS)), rows(up, R.id.new_upload_userupload_list));
		// With both files finished the total reads 100%.
		assertEquals("100%", text(up, R.id.new_upload_userupload_totalpercent));
		assertArrayEquals(a, stored(servers.store.rootId, "a.jpg").data);
		assertArrayEquals(b, stored(servers.store.rootId, "b.jpg").data);
		assertNull(stored(servers.store.rootId, "c.jpg"));

		// The same button that started the transfer now finishes the screen.
		up.findViewById(R.id.new_upload_userupload_btn).performClick(); // done
		assertTrue(up.isFinishing());
		CloudListActivity cloud = backToMain(tabs);
		// Returning to the main tabs must refresh the Cloud list to show the two new files.
		waitFor(listed(cloud, "a.jpg", "b.jpg"));
	}

	@Test
	public void videoIntoASharedFolderIsRefused() throws Exception {
		// shareyn "T" marks Family as a shared folder in the stub store; note.txt gives the list a
		// row to wait for before the upload screen opens inside it.
		CloudStore.Node family = servers.store.mkdir(servers.store.rootId, "Family");
		family.shareyn = "T";
		servers.store.put(family.id, "note.txt", "hi".getBytes(), false);
		media("clip.mp4", "not really a movie".getBytes());
		DaumCloudMainTabActivity tabs = signIn();
		CloudListActivity cloud = tab(tabs, 0);
		open(cloud, "Family");
		waitFor(listed(cloud, "note.txt"));
		NewUploadActivity up = openUploadScreen(cloud);

		// Source 1 is videos; the clip's bytes are not a real movie, which this refusal does not
		// look at.
		pick(up, 1, "clip.mp4");
		startAndWait(up);
		assertDialog(R.string.upload_media_restricted_to_shared_folder);
		assertEquals(Arrays.asList("clip.mp4|" + status(BaseUploadTask.UPLOAD_PROGRESS_STATUS_FAILED_MEDIA_IN_SHARED_FOLDER)),
				rows(up, R.id.new_upload_userupload_list));
		// The refused video must not reach the shared folder.
		assertNull(stored(family.id, "clip.mp4"));
	}

	@Test
	public void picksMusicAfterAnEmptySelectionIsRefused() throws Exception {
		byte[] song = "ID3 not much of a song".getBytes();
		media("song.mp3", song);
		NewUploadActivity up = openUploadScreen(tab(signIn(), 0));

		// Source 2 is music, which opens the media browser straight away with no bucket screen.
		MediaBrowserActivity browser = openMediaBrowser(up, 2);
		// Pressing upload with nothing selected shows a dialog and leaves the browser open.
		pickerAction(browser);
		assertDialog(R.string.dialog_msg_select_upload_file);
		assertFalse(browser.isFinishing());

		select(browser, "song.mp3");
		pickerAction(browser);
		finishPick(up, browser);
		startAndWait(up);
		assertArrayEquals(song, stored(servers.store.rootId, "song.mp3").data);
	}

	// ---- camera and file browser ----

	@Test
	public void cameraShotIsPreviewedRescaledAndUploadedToTheChosenFolder() throws Exception {
		CloudStore.Node trips = servers.store.mkdir(servers.store.rootId, "Trips");
		DaumCloudMainTabActivity tabs = signIn();
		// Set after sign-in and before the upload screen opens, so the preview's upload uses the
		// low size.
		CloudPreference.getInstance().setImageUploadSize(ImageUtils.QUALITY_LOW); // upload size setting: low
		NewUploadActivity up = openUploadScreen(tab(tabs, 0));

		// Item 3 of the upload browser is the camera.
		shadowOf(uploadBrowser()).clickOnItem(3);
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test plays the camera: it writes a 1600x1200 JPEG where the app asked, then returns
		// RESULT_OK with no data.
		cameraShot = new File(path((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		try (FileOutputStream out = new FileOutputStream(cameraShot)) {
			out.write(jpeg(1600, 1200));
		}
		shadowOf(up).receiveResult(camera, Activity.RESULT_OK, null);
		idle();

		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		assertEquals(Arrays.asList(cameraShot.getName()), previewFiles(preview));
		// Changing the folder opens the folder selector, which chooseFolder runs to pick Trips.
		preview.findViewById(R.id.upload_browser_preview_changefolder).performClick();
		chooseFolder(up, "Trips");
		assertEquals("Trips", ((TextView) preview.findViewById(R.id.upload_browser_preview_folderpath)).getText().toString());

		preview.findViewById(R.id.upload_browser_preview_upload_btn).performClick();
		waitForUserUpload();
		BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(stored(trips.id, cameraShot.getName()).data));
		// At the low size the 1600x1200 shot arrives as 400x300, a quarter of each side.
		assertEquals(400, uploaded.getWidth());
		assertEquals(300, uploaded.getHeight());
		// The picture goes only to Trips, not to the folder the upload screen was opened in.
		assertNull(stored(servers.store.rootId, cameraShot.getName()));
	}

	@Test
	public void fileBrowserPickAndRecordedVideoArePreviewedAndUploaded() throws Exception {
		byte[] report = "quarterly report".getBytes();
		File file = media("report.txt", report);
		ResolveInfo files = new ResolveInfo();
		files.activityInfo = new ActivityInfo();
		files.activityInfo.packageName = "com.example.files";
		files.activityInfo.name = "com.example.files.Browse";
		files.activityInfo.applicationInfo = new ApplicationInfo();
		files.activityInfo.applicationInfo.packageName = "com.example.files";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("file/*"), files);
		CloudListActivity cloud = tab(signIn(), 0);
		NewUploadActivity up = openUploadScreen(cloud);

		fileApp(up, Uri.fromFile(file));
		Dialog preview = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("report.txt"), previewFiles(preview));
		preview.findViewById(R.id.upload_browser_preview_upload_btn).performClick();
		waitForUserUpload();
		assertArrayEquals(report, stored(servers.store.rootId, "report.txt").data);

		// done, and again from the title bar: this time a video recorder, which leaves its video in
		// the media store
		up.findViewById(R.id.new_upload_userupload_btn).performClick();
		assertTrue(up.isFinishing());
		up = openUploadScreen(cloud);
		// Item 4 of the upload browser records a video.
		shadowOf(uploadBrowser()).clickOnItem(4);
		Intent record = nextStarted();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
		byte[] movie = "a recorded movie".getBytes();
		// The recorder answers with the media store's content address of the new file, as a real
		// recorder hands it back.
		Uri recorded = mediaStoreUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, media("VID_0001.mp4", movie));
		shadowOf(up).receiveResult(record, Activity.RESULT_OK, new Intent().setData(recorded));
		idle();
		preview = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("VID_0001.mp4"), previewFiles(preview));
		preview.findViewById(R.id.upload_browser_preview_upload_btn).performClick();
		waitForUserUpload();
		assertArrayEquals(movie, stored(servers.store.rootId, "VID_0001.mp4").data);

		// done, and the file app once more: now it answers with the media store's content address
		up.findViewById(R.id.new_upload_userupload_btn).performClick();
		up = openUploadScreen(cloud);
		byte[] scan = jpeg(80, 60);
		fileApp(up, mediaStoreUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media("scan.jpg", scan)));
		preview = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("scan.jpg"), previewFiles(preview));
		preview.findViewById(R.id.upload_browser_preview_upload_btn).performClick();
		waitForUserUpload();
		assertArrayEquals(scan, stored(servers.store.rootId, "scan.jpg").data);
	}

	// ---- auto-upload ----

	@Test
	public void autoUploadPutsNewFilesIntoMonthFoldersAndStopsWithoutNetwork() throws Exception {
		byte[] photo = jpeg(64, 48), movie = "a short movie".getBytes();
		// The year and month in each file name decide its month folder: IMG_20100806_183349.jpg
		// ends up in the 2010 August folder, VID_20110102_101010.mp4 in the 2011 January one.
		media("IMG_20100806_183349.jpg", photo);
		media("VID_20110102_101010.mp4", movie);
		DaumCloudMainTabActivity tabs = signIn();
		useAutoUpload(false);

		// Returning to the main tabs with only mobile data must upload nothing.
		network(false, true); // 3G only: not allowed
		backToMain(tabs);
		CloudStore.Node base = stored(servers.store.rootId, AUTO_UPLOAD_FOLDER);
		// The base folder may not exist yet, or may exist empty.
		assertTrue(base == null || servers.store.children(base).isEmpty());

		network(true, true);
		backToMain(tabs);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ticker counts both files; the text ends in (1/2) while the first one is sent.
		final String title = String.format(app.getString(R.string.upload_balloon_noti), 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Notification n = shadowOf(nm).getNotification(BaseNotification.ID_AUTOUPLOAD_NOTI);
				return n != null && title.equals(String.valueOf(n.tickerText))
						&& String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith("(1/2)");
			}
		});
		network(false, false); // the network drops while the first file is on its way
		// Waits until the auto-upload task stops after the network loss.
		final BaseUploadService auto = DaumCloudApplication.getInstance().getAutoUploadService();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !auto.isTaskExecuting();
			}
		});
		base = stored(servers.store.rootId, AUTO_UPLOAD_FOLDER);
		// The photo finished before the drop; the video's month folder was never made.
		assertArrayEquals(photo, stored(stored(base.id, "2010년 08월").id, "IMG_20100806_183349.jpg").data);
		assertNull(stored(base.id, "2011년 01월"));
		assertEquals(app.getString(R.string.upload_fail_network_noti), DaumCloudApplication.getInstance().getBottomBalloonMessage());
		// The auto-upload notification is gone once the run stops.
		assertNull(shadowOf(nm).getNotification(BaseNotification.ID_AUTOUPLOAD_NOTI));

		network(true, true); // Wi-Fi is back while the user stays on the main tabs
		// Sending the connectivity broadcast by hand stands in for Android's own, which resumes
		// auto-upload without leaving the main tabs.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				CloudStore.Node month = stored(stored(servers.store.rootId, AUTO_UPLOAD_FOLDER).id, "2011년 01월");
				return month != null && stored(month.id, "VID_20110102_101010.mp4") != null;
			}
		});
		assertArrayEquals(movie, stored(stored(base.id, "2011년 01월").id, "VID_20110102_101010.mp4").data);
		CloudListActivity cloud = (CloudListActivity) tabs.getCurrentActivity();
		// Refresh reloads the root so the base folder made during the test shows up before it is
		// opened.
		menu(cloud, R.string.menu_refresh);
		open(cloud, AUTO_UPLOAD_FOLDER);
		waitFor(listed(cloud, "2010년 08월", "2011년 01월"));
	}

	@Test
	public void confirmBeforeAutoUploadWaitsUntilTheUserStarts() throws Exception {
		byte[] photo = jpeg(64, 48);
		media("IMG_20120304_101010.jpg", photo);
		DaumCloudMainTabActivity tabs = signIn();
		// With confirmFirst true the app only announces the files and waits for the user.
		useAutoUpload(true);
		backToMain(tabs);

		final String ready = String.format(app.getString(R.string.upload_prepared_balloon_noti), 1);
		// The balloon is posted after a delay, so the clock must run for it to show; its text
		// counts one file.
		waitWithClock(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow balloon = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return balloon != null && balloon.isShowing() && ready.equals(((TextView) balloon.getContentView()
						.findViewById(R.id.new_feature_popup_new_auto_upload_msg)).getText().toString());
			}
		});
		CloudStore.Node base = stored(servers.store.rootId, AUTO_UPLOAD_FOLDER);
		// Nothing may be uploaded while the balloon waits.
		assertTrue(base == null || servers.store.children(base).isEmpty());

		// Tapping the balloon opens the upload screen on its auto-upload list.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
		final NewUploadActivity up = startNext();
		// Waits until the screen has built its auto-upload list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return up.findViewById(R.id.new_upload_autoupload_list) != null;
			}
		});
		assertEquals(Arrays.asList("IMG_20120304_101010.jpg|" + status(BaseUploadTask.UPLOAD_PROGRESS_STATUS_UNKNOWN)),
				rows(up, R.id.new_upload_autoupload_list));
		// The auto-upload start button hands the listed file to the auto-upload service.
		up.findViewById(R.id.new_upload_autoupload_btn).performClick();
		final BaseUploadService auto = DaumCloudApplication.getInstance().getAutoUploadService();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return auto.isUploadFinished() && !auto.isTaskExecuting();
			}
		});
		assertEquals(Arrays.asList("IMG_20120304_101010.jpg|" + status(BaseUploadTask.UPLOAD_PROGRESS_STATUS_SUCCESS)),
				rows(up, R.id.new_upload_autoupload_list));
		base = stored(servers.store.rootId, AUTO_UPLOAD_FOLDER);
		// The photo of 2012-03-04 lands in the March 2012 month folder under the base folder.
		assertArrayEquals(photo, stored(stored(base.id, "2012년 03월").id, "IMG_20120304_101010.jpg").data);
	}

	// ---- files shared by other apps ----

	@Test
	public void filesSharedToTheRunningAppAreUploadedThroughThePreview() throws Exception {
		byte[] photo = jpeg(120, 90);
		File shared = media("shared.jpg", photo);
		DaumCloudMainTabActivity tabs = signIn();
		Uri byMediaStore = mediaStoreUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shared);

		// Two streams: the photo by its media store address, and a file that does not exist, which
		// the preview must leave out.
		ArrayList<Uri> streams = new ArrayList<Uri>(Arrays.asList(byMediaStore, Uri.fromFile(new File(BUCKET_DIR, "gone.jpg"))));
		ReceiveSendActionActivity receiver = Robolectric.buildActivity(ReceiveSendActionActivity.class,
				new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams)).setup().get();
		// The receiver only forwards the share: it finishes and starts the main tabs.
		assertTrue(receiver.isFinishing());
		Intent toApp = nextStarted();
		assertEquals(DaumCloudMainTabActivity.class.getName(), toApp.getComponent().getClassName());
		// The main tabs already run, so the forwarded intent reaches them through onNewIntent,
		// which opens the upload screen.
		new Instrumentation().callActivityOnNewIntent(tabs, toApp); // Android hands it to the running main tabs
		NewUploadActivity up = startNext();

		Dialog preview = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("shared.jpg"), previewFiles(preview));
		preview.findViewById(R.id.upload_browser_preview_upload_btn).performClick();
		waitForUserUpload();
		assertArrayEquals(photo, stored(servers.store.rootId, "shared.jpg").data);
		// Only the shared photo is listed, with success.
		assertEquals(Arrays.asList("shared.jpg|" + status(BaseUploadTask.UPLOAD_PROGRESS_STATUS_SUCCESS)), rows(up, R.id.new_upload_userupload_list));

		// another file is shared while the finished upload is on screen, which Android hands it to
		byte[] later = jpeg(80, 60);
		// Makes the upload screen the top activity, so the receiver forwards the next share to it
		// instead of to the main tabs.
		setTopActivity(NewUploadActivity.class.getName());
		Robolectric.buildActivity(ReceiveSendActionActivity.class,
				new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media("later.jpg", later)))).setup();
		Intent toUpload = nextStarted();
		// Pause, new intent, resume is the order Android delivers an intent to a running top
		// activity.
		new Instrumentation().callActivityOnPause(up);
		new Instrumentation().callActivityOnNewIntent(up, toUpload);
		new Instrumentation().callActivityOnResume(up);
		idle();
		preview = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("later.jpg"), previewFiles(preview));
		preview.findViewById(R.id.upload_browser_preview_upload_btn).performClick();
		waitForUserUpload();
		// The list now holds only later.jpg; the earlier finished row is gone.
		assertEquals(Arrays.asList("later.jpg|" + status(BaseUploadTask.UPLOAD_PROGRESS_STATUS_SUCCESS)), rows(up, R.id.new_upload_userupload_list));
		assertArrayEquals(later, stored(servers.store.rootId, "later.jpg").data);
	}

	@Test
	public void sharingStartsTheAppSignsInThenUploads() throws Exception {
		byte[] doc = "minutes".getBytes();
		File file = media("minutes.txt", doc);
		// The top activity belongs to another app, so the receiver must launch this one.
		setTopActivity("com.example.gallery.Main"); // the app is not running

		Robolectric.buildActivity(ReceiveSendActionActivity.class,
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(BUCKET_DIR, "gone.txt")))).setup();
		// A share whose file is missing only shows the no-data toast and starts nothing.
		assertEquals(app.getString(R.string.br_intent_from_ext_app_no_data), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Robolectric.buildActivity(ReceiveSendActionActivity.class,
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).setup();
		Intent start = nextStarted();
		// A real file starts the launcher DaumCloud, and sign-in carries the share on to the
		// upload screen.
		assertEquals(DaumCloud.class.getName(), start.getComponent().getClassName());
		DaumCloudMainTabActivity tabs = signIn(start);
		NewUploadActivity up = startNext();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("minutes.txt"), previewFiles(preview));
		preview.findViewById(R.id.upload_browser_preview_upload_btn).performClick();
		waitForUserUpload();
		assertArrayEquals(doc, stored(servers.store.rootId, "minutes.txt").data);

		// done; a later search shows its results, and no upload screen
		up.findViewById(R.id.new_upload_userupload_btn).performClick();
		// Back on the main tabs; the title bar's left action opens the search popup.
		CloudListActivity cloud = backToMain(tabs);
		((TitlebarView) cloud.findViewById(R.id.cloud_list_titlebar)).getTitlebarItem().getLeftActionView().performClick();
		SearchPopupActivity popup = startNext();
		((EditText) popup.findViewById(R.id.search_popup_text)).setText("minutes");
		popup.findViewById(R.id.search_popup_btn).performClick();
		SearchListActivity results = startNext();
		// The search finds the uploaded file, and no upload screen is started after it.
		waitFor(listed(results, "minutes.txt"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- helpers: the device ----

	/** Wi-Fi and mobile data as the connectivity service reports them. */
	private void network(boolean wifi, boolean mobile) {
		// Both network types are set each time so a previous call leaves nothing behind; e.g.
		// network(false, true) leaves mobile as the active network and Wi-Fi disconnected.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo w = info(ConnectivityManager.TYPE_WIFI, wifi), m = info(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
		// Wi-Fi wins over mobile; with neither the active network is null, which the app reads as
		// no network.
		shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
	}

	private static NetworkInfo info(int type, boolean connected) {
		// Builds a NetworkInfo whose detailed and plain states agree; the 0 is the subtype and
		// true marks it available.
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** A media file in the test's bucket folder, as a camera or a copy would leave it. */
	private static File media(String name, byte[] data) throws IOException {
		// Writes straight into BUCKET_DIR, where the media store stub sees it, and returns the
		// File for later lookups.
		File f = new File(BUCKET_DIR, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	private static byte[] jpeg(int w, int h) throws IOException {
		// Draws one line across row h/2 whose colour grows with x on an otherwise black image,
		// then encodes it as JPEG in memory.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			img.setRGB(x, h / 2, 0xff0000 + x);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** The main tabs are paused while another screen is on top and resumed when it closes. */
	private static CloudListActivity backToMain(DaumCloudMainTabActivity tabs) {
		// Pause then resume is what the main tabs get when a screen above them closes; idle lets
		// the work started in onResume run.
		new Instrumentation().callActivityOnPause(tabs);
		new Instrumentation().callActivityOnResume(tabs);
		idle();
		// The current tab's activity, cast to CloudListActivity, so the Cloud tab must be the one
		// showing.
		return (CloudListActivity) tabs.getCurrentActivity();
	}

	/** Auto-upload on for the test's bucket, for everything from the epoch, as the settings screen sets it. */
	private static void useAutoUpload(boolean confirmFirst) {
		// Target first, then start date 0 (the epoch, so every bucket file counts as new) and the
		// confirm flag, and only then auto-upload on.
		CloudPreference p = CloudPreference.getInstance();
		p.setAutoUploadTarget(BUCKET, BUCKET_DIR.getPath());
		p.setAutoUploadBasicDate(0);
		p.setConfirmBeforeUpload(confirmFirst);
		p.setUseAutoUpload(true);
	}

	/** The content:// address the media store gives the file. */
	private Uri mediaStoreUri(Uri table, File f) {
		// Looks the file up by its DATA path and fails the test if the stub has no row for it.
		Cursor c = app.getContentResolver().query(table, new String[] {MediaStore.MediaColumns._ID},
				MediaStore.MediaColumns.DATA + " = ?", new String[] {f.getPath()}, null);
		try {
			assertTrue(c.moveToFirst());
			// The content address is the table's URI with the row's _ID appended.
			return ContentUris.withAppendedId(table, c.getLong(0));
		} finally {
			c.close();
		}
	}

	/** The file a camera writes to: a file:// address, or the content address Android made of it. */
	private String path(Uri output) {
		if (!"content".equals(output.getScheme())) {
			return output.getPath();
		}
		Cursor c = app.getContentResolver().query(output, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
		try {
			assertTrue(c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	/** Launch from an intent, then sign in through the form: the main tabs. */
	private static DaumCloudMainTabActivity signIn(Intent launch) throws Exception {
		// The launcher runs from the given intent, so any share it carries survives sign-in.
		Robolectric.buildActivity(DaumCloud.class, launch).setup();
		Activity login = startNext();
		((EditText) login.findViewById(R.id.mf_mlex_login_id)).setText(servers.loginId);
		((EditText) login.findViewById(R.id.mf_mlex_login_password)).setText(servers.loginPassword);
		login.findViewById(R.id.mf_mlex_login_btn).performClick();
		// Confirms the dialog shown after the login tap; the main tabs are the next screen
		// started.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		return startNext();
	}

	// ---- helpers: what the user taps ----

	/** Taps the options menu item with the title. */
	private static void menu(Activity a, int title) {
		// Builds the menu the way the platform would, creating then preparing it, so items hidden
		// or retitled in onPrepareOptionsMenu are as the user sees them.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			// Matches by the resolved title string, not by item id.
			if (a.getString(title).equals(String.valueOf(menu.getItem(i).getTitle()))) {
				a.onOptionsItemSelected(menu.getItem(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + a.getString(title));
	}

	/** Taps a row of the Cloud list by name. */
	private static void open(CloudListActivity cloud, String name) throws Exception {
		// Waits first, since the list loads from the stub server; if no row matches, nothing is
		// tapped.
		waitFor(listed(cloud, name));
		ListView list = (ListView) cloud.findViewById(R.id.cloud_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MetaModel && name.equals(((MetaModel) item).getFullname())) {
				// Passes the row's view and its position as both position and id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
	}

	/** In the folder selector the upload screen opened: the named folder, then select. */
	private static void chooseFolder(NewUploadActivity up, final String name) throws Exception {
		// The selector was started by the upload screen; its intent is kept so its result goes
		// back under the same request.
		Intent intent = nextStarted();
		UploadFolderSelectorActivity selector = Robolectric.buildActivity(UploadFolderSelectorActivity.class, intent).setup().get();
		final ListView list = (ListView) selector.findViewById(R.id.upload_folder_selector_list);
		// A one-element array lets the anonymous Callable hand the found row index back out.
		final int[] at = {-1};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					if (item instanceof MetaModel && name.equals(((MetaModel) item).getFullname())) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
		idle();
		selector.findViewById(R.id.upload_folder_selector_btn).performClick();
		assertTrue(selector.isFinishing());
		// Hands the selector's own result code and intent back to the upload screen, which shows
		// the chosen folder in the preview.
		shadowOf(up).receiveResult(intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		idle();
	}

	/** The upload browser's file item, the file app in the chooser, and the file app's answer. */
	private static void fileApp(NewUploadActivity up, Uri answer) throws Exception {
		// Item 5 of the upload browser is the file item; the chooser's item 0 is the file app
		// registered by the test.
		shadowOf(uploadBrowser()).clickOnItem(5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the file app
		Intent get = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("com.example.files.Browse", get.getComponent().getClassName());
		// The file app answers RESULT_OK with the given address as the intent's data.
		shadowOf(up).receiveResult(get, Activity.RESULT_OK, new Intent().setData(answer));
		idle();
	}

	private static void titlebarRight(Activity a) {
		// The upload button sits on the right of the Cloud list's title bar.
		TitlebarView bar = (TitlebarView) a.findViewById(R.id.cloud_list_titlebar);
		bar.getTitlebarItem().getRightActionView().performClick();
		idle();
	}

	/** The title bar's upload button on the Cloud tab: the upload screen, run. */
	private static NewUploadActivity openUploadScreen(CloudListActivity cloud) throws Exception {
		titlebarRight(cloud);
		return startNext();
	}

	/** The upload browser's source list, shown 0.5 s after an empty upload screen opens. */
	private static AlertDialog uploadBrowser() {
		// Runs the main looper's clock 600 ms, past the 0.5 s delay, so the browser dialog is
		// showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		return d;
	}

	/**
	 * Picks media through the upload browser: source item (0 photos, 1 videos, 2 music), the test's
	 * bucket, the named files, the upload button; Android then hands the results back down.
	 */
	private static void pick(NewUploadActivity up, int source, String... names) throws Exception {
		MediaBrowserActivity browser = openMediaBrowser(up, source);
		select(browser, names);
		pickerAction(browser);
		finishPick(up, browser);
	}

	/**
	 * Shared between helpers of one pick: openMediaBrowser sets the bucket screen's intent and
	 * activity, mediaBrowser sets the browser's intent, and finishPick and the photo test read
	 * them.
	 */
	private static Intent contentListIntent, browserIntent;
	private static MediaContentListActivity contentList;

	private static MediaBrowserActivity openMediaBrowser(NewUploadActivity up, int source) throws Exception {
		// Defaults to the test's own bucket.
		return openMediaBrowser(up, source, BUCKET);
	}

	/** The source item, then the bucket screen's row of that name (music has no bucket screen). */
	private static MediaBrowserActivity openMediaBrowser(NewUploadActivity up, int source, String bucket) throws Exception {
		// Tapping the source starts the bucket screen, built here from its recorded intent.
		shadowOf(uploadBrowser()).clickOnItem(source);
		idle();
		contentListIntent = nextStarted();
		contentList = Robolectric.buildActivity(MediaContentListActivity.class, contentListIntent).setup().get();
		// Music (source 2) goes straight to the media browser, every other source through the
		// bucket row.
		return source == 2 ? mediaBrowser() : bucket(bucket);
	}

	/** Taps the bucket screen's row of that name: the media browser, run. */
	private static MediaBrowserActivity bucket(String name) throws Exception {
		// Waits for the bucket list to fill, then taps each row whose bucket name matches.
		final ListView buckets = (ListView) contentList.findViewById(R.id.media_content_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return buckets.getAdapter().getCount() > 0;
			}
		});
		for (int i = 0; i < buckets.getAdapter().getCount(); i++) {
			if (name.equals(((MediaModel) buckets.getAdapter().getItem(i)).getBucketName())) {
				buckets.performItemClick(buckets.getAdapter().getView(i, null, buckets), i, i);
			}
		}
		return mediaBrowser();
	}

	private static MediaBrowserActivity mediaBrowser() throws Exception {
		// Keeps the browser's intent so finishPick can return its result under it.
		browserIntent = nextStarted();
		MediaBrowserActivity browser = Robolectric.buildActivity(MediaBrowserActivity.class, browserIntent).setup().get();
		idle();
		return browser;
	}

	private static void select(MediaBrowserActivity browser, String... names) {
		// Taps each grid cell whose media name is among the names, which toggles its selection;
		// names not in the grid are ignored.
		AbsListView grid = (AbsListView) browser.findViewById(R.id.media_browser_list);
		Adapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (Arrays.asList(names).contains(((MediaModel) adapter.getItem(i)).getName())) {
				grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
			}
		}
	}

	/** The picker's upload button in its bottom bar. */
	private static void pickerAction(MediaBrowserActivity browser) {
		// Finds the button by its label anywhere under the browser's view, since the bottom bar
		// has no id of its own.
		Button action = button((ViewGroup) browser.findViewById(R.id.media_browser_view), browser.getString(R.string.upload_start_btn));
		action.performClick();
		idle();
	}

	private static void finishPick(NewUploadActivity up, MediaBrowserActivity browser) {
		// The browser's result goes to the bucket screen, which must then finish, and the upload
		// screen receives RESULT_OK with no data.
		assertTrue(browser.isFinishing());
		shadowOf(contentList).receiveResult(browserIntent, shadowOf(browser).getResultCode(), null);
		assertTrue(contentList.isFinishing());
		shadowOf(up).receiveResult(contentListIntent, Activity.RESULT_OK, null);
		idle();
	}

	private static Button button(ViewGroup group, String label) {
		// Depth-first search: the first Button with the exact label wins; null when none matches.
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
				return (Button) v;
			} else if (v instanceof ViewGroup) {
				Button b = button((ViewGroup) v, label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Presses the transfer button and waits until the user upload service has run the list. */
	private static void startAndWait(NewUploadActivity up) throws Exception {
		// The same button starts the transfer on a filled list and finishes the screen once it is
		// done.
		up.findViewById(R.id.new_upload_userupload_btn).performClick();
		waitForUserUpload();
	}

	private static void waitForUserUpload() throws Exception {
		// Finished means the service reports the upload finished and no task still running; both
		// are needed so a task between files does not pass.
		final BaseUploadService service = DaumCloudApplication.getInstance().getUserUploadService();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return service.isUploadFinished() && !service.isTaskExecuting();
			}
		});
	}

	/** The file names an upload preview lists. */
	private static List<String> previewFiles(Dialog preview) {
		assertTrue(preview.isShowing());
		// Renders each preview row and reads its name view; assertTrue first so a closed preview
		// fails early.
		ListView list = (ListView) preview.findViewById(R.id.upload_browser_preview_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.upload_item_name)).getText().toString());
		}
		return names;
	}

	/** waitFor, letting the main thread's clock run on, for what the app shows after a delay. */
	private static void waitWithClock(final Callable<Boolean> condition) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each check first advances the main looper's clock by 50 ms, so posts delayed by
				// the app fire between checks.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return condition.call();
			}
		});
	}

	// ---- helpers: what the user sees, and the store ----

	private static void assertDialog(int message) {
		// Checks the latest dialog shows the given message, then dismisses it so a later
		// assertDialog needs a new dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(d).getMessage().toString());
		d.dismiss();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String status(int status) {
		// The status text the upload rows show for a status code, so expected rows match the app's
		// wording.
		return BaseUploadTask.getStatusMessage(status);
	}

	private static List<String> asStrings(CharSequence[] items) {
		List<String> list = new ArrayList<String>();
		for (CharSequence c : items) {
			list.add(c.toString());
		}
		return list;
	}

	/** The file rows of an upload list as "name|status", sorted. */
	private static List<String> rows(Activity a, int listId) {
		// Rows without a media name view are left out; sorting makes the result independent of the
		// list's order.
		ListView list = (ListView) a.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.sectioned_list_media_name);
			if (name != null) {
				rows.add(name.getText() + "|" + ((TextView) row.findViewById(R.id.sectioned_list_media_status)).getText());
			}
		}
		Collections.sort(rows);
		return rows;
	}

	/** Whether the Cloud list shows all of the names. */
	private static Callable<Boolean> listed(final CloudListActivity cloud, final String... names) {
		// Checks only the Cloud list's MetaModel rows, and passes when all names are shown,
		// whatever else is listed.
		return new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) cloud.findViewById(R.id.cloud_list);
				List<String> shown = new ArrayList<String>();
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					if (item instanceof MetaModel) {
						shown.add(((MetaModel) item).getFullname());
					}
				}
				return shown.containsAll(Arrays.asList(names));
			}
		};
	}

	private static CloudStore.Node stored(String folderId, String name) {
		// Looks only at the folder's direct children and returns the first with that exact name,
		// or null.
		for (CloudStore.Node n : servers.store.children(servers.store.node(folderId))) {
			if (n.name.equals(name)) {
				return n;
			}
		}
		return null;
	}
}
