/*
 * Exercises the link screens another app starts to attach cloud files or to pick a save folder,
 * and the screens reached from the Settings tab; the test plays both the calling app and the user.
 * Tests seed the stub CloudStore in servers.store, sign in through the inherited helpers, then
 * drive screens with the tap, check and title-bar helpers. Each of these first advances the main
 * looper 400 ms through later() to get past tap guards and posted delays, then idles. Each started
 * screen is built as its own activity, so a result set by one is read from its shadow and
 * delivered to the screen that asked with receiveResult.
 */
package net.daum.android.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.daum.android.cloud.activity.DaumCloudMainTabActivity;
import net.daum.android.cloud.activity.DaumCloudServiceGuideActivity;
import net.daum.android.cloud.activity.LockActivity;
import net.daum.android.cloud.activity.setting.SettingAboutActivity;
import net.daum.android.cloud.activity.setting.SettingActivity;
import net.daum.android.cloud.activity.setting.SettingAutoUploadActivity;
import net.daum.android.cloud.activity.setting.SettingAutoUploadBasicDateActivity;
import net.daum.android.cloud.activity.setting.SettingAutoUploadFolderListActivity;
import net.daum.android.cloud.activity.setting.SettingExportActivity;
import net.daum.android.cloud.activity.setting.SettingExportJoinActivity;
import net.daum.android.cloud.activity.setting.SettingFeedbackActivity;
import net.daum.android.cloud.activity.setting.SettingLockActivity;
import net.daum.android.cloud.dao.DaoManager;
import net.daum.android.cloud.link.AttachFromCloudActivity;
import net.daum.android.cloud.link.SaveToCloudActivity;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.widget.SettingItemView;
import net.daum.android.cloud.widget.TitlebarView;
import stubserver.CloudStore;
import stubserver.MediaStoreStub;
import stubserver.StubServers;

/**
 * Attaching from and saving to the cloud for another app (the test is the calling app),
 * and the Settings tab.
 */
public class SettingsJobsTest extends AppTest {

	// ---- attach from the cloud ----

	@Test
	public void attachFromCloudReturnsCheckedFiles() throws Exception {
		CloudStore store = servers.store;
		CloudStore.Node docs = store.mkdir(store.rootId, "Docs");
		CloudStore.Node a = store.put(docs.id, "a.txt", "hello".getBytes(), false);
		CloudStore.Node b = store.put(docs.id, "b.txt", "world".getBytes(), false);
		// With Docs plus these 100 files, the root holds 101 entries, the number the wait after
		// "more" expects.
		for (int i = 0; i < 100; i++) {
			store.put(store.rootId, "f" + i + ".txt", "x".getBytes(), false); // the root has two pages
		}
		signIn();
		// link starts the screen with the session's cookie string and returns once the first page
		// has loaded.
		AttachFromCloudActivity attach = link(AttachFromCloudActivity.class, new Intent()).get();
		ListView list = (ListView) attach.findViewById(R.id.attach_list);

		// With nothing checked, the top-right action shows the empty-selection message and leaves
		// the screen open.
		topRight(attach, R.id.attach_titlebar);
		assertEquals(attach.getString(R.string.link_validate_empty_select), latestDialogMessage());
		assertFalse(attach.isFinishing());

		// "more", a folder and back: the root's first page again
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 101 + 1); // all rows, then the "all loaded" footer
		tap(list, "Docs");
		waitForRow(list, "a.txt");
		// The left action of the folder's title item goes back up, and the root list loads again.
		titleItem(attach, R.id.attach_titlebar).getLeftActionView().performClick();
		waitForRow(list, "Docs");

		tap(list, "Docs");
		waitForRow(list, "a.txt");
		tap(list, "a.txt");
		tap(list, "b.txt");
		// fill puts 2 into the template's marker, which gives the caption for two checked files.
		assertEquals(fill(attach, R.string.info_view_template_select_file, "2"),
				((TextView) attach.findViewById(R.id.attach_num_checked_files)).getText().toString());
		// Confirming with files checked finishes the screen with RESULT_OK.
		topRight(attach, R.id.attach_titlebar);

		assertTrue(attach.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(attach).getResultCode());
		String result = shadowOf(attach).getResultIntent().getStringExtra("result");
		// The result joins folderId/fileId pairs with &, for example docsId/aId&docsId/bId.
		// Comparing the pairs as sets ignores their order.
		assertEquals(new HashSet<String>(Arrays.asList(docs.id + "/" + a.id, docs.id + "/" + b.id)),
				new HashSet<String>(Arrays.asList(result.split("&"))));
	}

	@Test
	public void attachLimitsShowTheValidatorMessages() throws Exception {
		CloudStore store = servers.store;
		store.put(store.rootId, "a.txt", "hello".getBytes(), false);
		store.put(store.rootId, "b.txt", "world".getBytes(), false);
		// Two 5-byte text files and a 5-byte c.jpg with cc set to true; the media and file-type
		// cases below either accept or refuse c.jpg.
		store.put(store.rootId, "c.jpg", "image".getBytes(), false).cc = true;
		signIn();
		Context app = RuntimeEnvironment.getApplication();

		// Each case gives one limit extra, a file to check first (or null), the file that must
		// then be refused, and the expected message. With a count limit of 1, a.txt is accepted
		// and b.txt would make two.
		assertRefused(new Intent().putExtra("p_total_count_limit", 1), "a.txt", "b.txt",
				String.format(app.getString(R.string.link_validate_total_count_limit), 1));
		// With a total limit of 8 bytes, a.txt's 5 bytes fit, but adding b.txt's 5 makes 10. The
		// message shows the limit formatted as 8.0 Bytes.
		assertRefused(new Intent().putExtra("p_total_size_limit", 8L), "a.txt", "b.txt",
				String.format(app.getString(R.string.link_validate_total_size_limit), "8.0 Bytes"));
		// With a per-file limit of 4 bytes, a.txt alone (5 bytes) is refused, so no file is
		// checked first.
		assertRefused(new Intent().putExtra("p_size_limit_per_file", 4L), null, "a.txt",
				String.format(app.getString(R.string.link_validate_size_limit_per_file), "4.0 Bytes"));
		assertRefused(new Intent().putExtra("p_reject_media", true), "a.txt", "c.jpg",
				app.getString(R.string.link_validate_reject_media));
		// The message lists the allowed extensions joined by a comma and a space, inside quotes.
		assertRefused(new Intent().putStringArrayListExtra("p_extensions_only_allowed", strings("jpg", "png")), "c.jpg", "a.txt",
				String.format(app.getString(R.string.link_validate_extensions_only_allowed), "\"jpg, png\""));
		// The list holds TXT, yet a.txt is refused, so the extension check ignores case.
		assertRefused(new Intent().putStringArrayListExtra("p_extensions_not_allowed", strings("TXT")), "c.jpg", "a.txt",
				String.format(app.getString(R.string.link_validate_extensions_not_allowed), "\"TXT\""));
		assertRefused(new Intent().putStringArrayListExtra("p_filetypes_only_allowed", strings("I")), "c.jpg", "a.txt",
				String.format(app.getString(R.string.link_validate_filetypes_only_allowed), "이미지"));
		assertRefused(new Intent().putStringArrayListExtra("p_filetypes_not_allowed", strings("D", "Z")), "c.jpg", "a.txt",
				String.format(app.getString(R.string.link_validate_filetypes_not_allowed), "문서, 압축파일"));
	}

	@Test
	public void linkClosesWhenTheCallerNeedsANewerReleasedVersion() throws Exception {
		servers.store.latestVersion = "1.7.0";
		servers.store.mkdir(servers.store.rootId, "Docs");
		signIn();
		// The store's latest release is 1.7.0. A caller requiring 1.8.0 keeps this screen open,
		// while one requiring the released 1.7.0 closes its screen below.
		Activity unreleased = link(AttachFromCloudActivity.class, new Intent().putExtra("p_cloud_min_ver", "1.8.0")).get();
		Activity released = link(SaveToCloudActivity.class, new Intent().putExtra("p_cloud_min_ver", "1.7.0")).get();

		// The installed version is 1.6.2, as the about tests show, so the released minimum of
		// 1.7.0 makes the screen finish with RESULT_CANCELED.
		waitFor(finishing(released));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(released).getResultCode());
		assertFalse(unreleased.isFinishing());
	}

	// ---- save to the cloud ----

	@Test
	public void saveToCloudReturnsTheChosenFolder() throws Exception {
		CloudStore store = servers.store;
		CloudStore.Node photos = store.mkdir(store.rootId, "Photos");
		store.put(store.rootId, "a.txt", "hello".getBytes(), false);
		signIn();
		SaveToCloudActivity save = link(SaveToCloudActivity.class, new Intent().putExtra("p_is_media", true)
				.putExtra("p_attachment_size", 1000L)).get();
		ListView list = (ListView) save.findViewById(R.id.save_list);
		// a.txt is not among the rows, so only the folder is offered as a save target.
		assertEquals(1, list.getAdapter().getCount() - 1); // the folder, then the "all loaded" footer

		tap(list, "Photos");
		// The title bar showing Photos means the folder has been entered and loaded.
		waitFor(titled(save, R.id.save_titlebar, "Photos"));
		topRight(save, R.id.save_titlebar);

		assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
		// The result extra is the chosen folder's id alone.
		assertEquals(photos.id, shadowOf(save).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void saveRefusesMediaInASharedFolderAndOverQuota() throws Exception {
		CloudStore store = servers.store;
		// Team gets shareyn "T", and a.bin uses 600 of the 1000-byte quota, which leaves 400.
		store.mkdir(store.rootId, "Team").shareyn = "T";
		store.put(store.rootId, "a.bin", new byte[600], false);
		store.quota = 1000;
		signIn();

		SaveToCloudActivity media = link(SaveToCloudActivity.class, new Intent().putExtra("p_is_media", true)).get();
		ListView list = (ListView) media.findViewById(R.id.save_list);
		// A media save into Team is refused with the shared-folder message, and the screen stays
		// open for another choice.
		tap(list, "Team");
		waitFor(titled(media, R.id.save_titlebar, "Team"));
		topRight(media, R.id.save_titlebar);
		assertEquals(media.getString(R.string.link_validate_cannot_save_media_to_shared_folder), latestDialogMessage());
		assertFalse(media.isFinishing());

		// 401 bytes is one more than the 400 left, so confirming is refused for lack of storage.
		SaveToCloudActivity big = link(SaveToCloudActivity.class, new Intent().putExtra("p_attachment_size", 401L)).get();
		topRight(big, R.id.save_titlebar);
		assertEquals(big.getString(R.string.link_validate_not_enough_storage), latestDialogMessage());
		assertFalse(big.isFinishing());
	}

	// ---- lock with a PIN ----

	@Test
	public void lockIsSetFromSettingsAndRemoved() throws Exception {
		SettingActivity settings = settings();
		tap(settings, R.id.setting_lock);
		Intent lockSettings = nextStarted();
		start(lockSettings);

		// Setting a PIN takes two matching entries. Here 1234 is followed by 4321, which do not
		// match, so a retry screen shows lock_invalid and asks for the PIN and its confirmation
		// again.
		LockActivity first = startNext();
		enter(first, "1234");
		LockActivity again = startNext();
		enter(again, "4321");
		LockActivity retry = startNext();
		assertEquals(retry.getString(R.string.lock_invalid), text(retry, R.id.lock_info_text));
		enter(retry, "1234");
		LockActivity check = startNext();
		enter(check, "1234");

		assertTrue(CloudPreference.getInstance().isLock());
		assertEquals("1234", CloudPreference.getInstance().getLockPW());
		// The last PIN screen's result goes to Settings, which then shows the lock row as on.
		shadowOf(settings).receiveResult(lockSettings, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
		assertEquals(settings.getString(R.string.setting_on), row(settings, R.id.setting_lock).getInfo());

		tap(settings, R.id.setting_lock);
		lockSettings = nextStarted();
		SettingLockActivity lockScreen = start(lockSettings);
		// Removing the lock: cancel on the lock settings screen starts a PIN screen that asks for
		// the current PIN.
		lockScreen.findViewById(R.id.setting_lock_cancel).performClick();
		Intent cancel = nextStarted();
		LockActivity off = start(cancel);
		enter(off, "1234");
		// The PIN screen's result goes to the lock settings screen, which finishes and passes its
		// own result on to Settings.
		shadowOf(lockScreen).receiveResult(cancel, shadowOf(off).getResultCode(), shadowOf(off).getResultIntent());
		shadowOf(settings).receiveResult(lockSettings, shadowOf(lockScreen).getResultCode(), shadowOf(lockScreen).getResultIntent());

		assertFalse(CloudPreference.getInstance().isLock());
		assertTrue(lockScreen.isFinishing());
		assertEquals(settings.getString(R.string.setting_off), row(settings, R.id.setting_lock).getInfo());
	}

	@Test
	public void changingThePinCountsWrongCurrentPins() throws Exception {
		SettingActivity settings = settings();
		CloudPreference.getInstance().setLock(true);
		CloudPreference.getInstance().setLockPW("1234");
		tap(settings, R.id.setting_lock);
		SettingLockActivity lockScreen = startNext();
		lockScreen.findViewById(R.id.setting_lock_modify).performClick();
		LockActivity current = startNext();

		// Each of ten wrong entries raises the count in lock_failed by one and clears the input.
		for (int i = 1; i <= 10; i++) {
			enter(current, "9999");
			assertEquals(fill(current, R.string.lock_failed, String.valueOf(i)), text(current, R.id.lock_info_text));
			assertEquals("", ((EditText) current.findViewById(R.id.lock_input)).getText().toString());
		}
		// After the tenth failure the confirm-failed dialog appears, yet the screen stays open and
		// the correct PIN still works.
		assertEquals(current.getString(R.string.dialog_msg_lock_confirm_failed), latestDialogMessage());
		assertFalse(current.isFinishing());

		enter(current, "1234");
		// After the current PIN is verified, the new PIN is entered and confirmed, and the stored
		// PIN changes only once the confirmation matches.
		LockActivity newPin = startNext();
		enter(newPin, "5678");
		LockActivity newCheck = startNext();
		enter(newCheck, "5678");
		assertTrue(newCheck.isFinishing());
		assertEquals("5678", CloudPreference.getInstance().getLockPW());
	}

	// ---- unlock ----

	@Test
	public void pinIsAskedOnStartAndOnReturnFromAnotherApp() throws Exception {
		signIn();
		// The lock is set after signing in, so it takes effect from the next launch.
		CloudPreference.getInstance().setLock(true);
		CloudPreference.getInstance().setLockPW("1234");

		launch(); // auto login: the main tabs again
		// The main tabs are built from the intent the launch started; setting them up starts the
		// PIN screen.
		ActivityController<DaumCloudMainTabActivity> tabs = Robolectric.buildActivity(DaumCloudMainTabActivity.class, nextStarted()).setup();
		Intent ask = nextStarted();
		assertEquals(LockActivity.class.getName(), ask.getComponent().getClassName());
		LockActivity lock = start(ask);
		// The PIN screen shown on start has no title bar.
		assertEquals(View.GONE, lock.findViewById(R.id.lock_titlebar).getVisibility());
		enter(lock, "0000");
		// One wrong PIN shows a count of 1 and keeps the screen.
		assertEquals(fill(lock, R.string.lock_failed, "1"), text(lock, R.id.lock_info_text));
		assertFalse(lock.isFinishing());
		enter(lock, "1234");
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

		// The top activity is another app's while the tabs pause and stop, and the tabs' own when
		// they restart; coming back this way asks for the PIN again.
		setTopActivity("other.app.MainActivity");
		tabs.pause().stop();
		setTopActivity(DaumCloudMainTabActivity.class.getName());
		tabs.restart();
		assertEquals(LockActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	// ---- SNS accounts ----

	@Test
	public void snsExportIsJoinedAndTurnedOff() throws Exception {
		DaumCloudMainTabActivity tabs = signIn();
		SettingActivity settings = tab(tabs, 3);
		// With no linked account, the row offers to join.
		assertEquals(settings.getString(R.string.setting_export_join), row(settings, R.id.setting_export_twitter).getInfo());
		tap(settings, R.id.setting_export_twitter);
		// The first screen started goes straight on to the join page, whose URL ends with the
		// service name.
		start(nextStarted()); // no account yet: on to the join page
		SettingExportJoinActivity join = startNext();
		WebView page = (WebView) join.findViewById(R.id.setting_export_join_webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("service_name=twitter"));

		servers.store.sns.put("twitter", "tweeter"); // the user signs in to Twitter on the page
		// Going back from the join page finishes it with r_result true and turns the service on in
		// the preferences.
		join.onBackPressed();
		waitFor(finishing(join));
		assertTrue(shadowOf(join).getResultIntent().getBooleanExtra("r_result", false));
		assertTrue(CloudPreference.getInstance().useSNS("twitter"));
		// Switching to another tab and back refreshes the Settings rows, so the linked account
		// name shows.
		settings = resumeSettings(tabs);
		assertEquals("tweeter", row(settings, R.id.setting_export_twitter).getInfo());

		tap(settings, R.id.setting_export_twitter);
		SettingExportActivity export = startNext();
		assertEquals("tweeter", text(export, R.id.setting_export_account));
		// The settings button unlinks the account, shows the disjoin message and relabels itself
		// as join.
		export.findViewById(R.id.setting_export_setting_btn).performClick();
		assertEquals(export.getString(R.string.dialog_msg_setting_export_disjoin), latestDialogMessage());
		assertEquals(export.getString(R.string.setting_export_join), text(export, R.id.setting_export_setting_btn));
		// Back with a null key event closes the screen with r_result false, and the service is off
		// in the preferences.
		export.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(shadowOf(export).getResultIntent().getBooleanExtra("r_result", true));
		assertFalse(CloudPreference.getInstance().useSNS("twitter"));
		settings = resumeSettings(tabs);
		assertEquals(settings.getString(R.string.setting_export_join), row(settings, R.id.setting_export_twitter).getInfo());
	}

	// ---- upload size and 3G ----

	@Test
	public void uploadSizeAndMobileNetworkChoicesAreKeptAndUploadsFollowThem() throws Exception {
		File photo = new File("/sdcard/jobs14size/big.jpg");
		photo.getParentFile().mkdirs();
		try {
			// A 1200×900 image is written into its own bucket folder; with size choice 0 the
			// stored copy is 400×300, a third of each side, keeping the 4:3 shape.
			ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			MediaStoreStub.register();
			SettingActivity settings = settings();
			CloudPreference.getInstance().setUseAutoUpload(true); // as the auto-upload settings leave it, from this bucket
			CloudPreference.getInstance().setAutoUploadTarget("jobs14size", photo.getParent());

			String[] sizes = settings.getResources().getStringArray(R.array.setting_image_upload_size_list);
			tap(settings, R.id.setting_image_upload_size);
			// choose clicks item 0 of the latest dialog's list, then checks that the dialog has
			// closed.
			choose(0);
			assertEquals(0, CloudPreference.getInstance().getImageUploadSize());
			assertEquals(sizes[0], row(settings, R.id.setting_image_upload_size).getInfo());

			tap(settings, R.id.setting_3gnetwork);
			// Item 1 of the mobile network dialog turns mobile uploads off, and item 0 turns them
			// back on.
			choose(1);
			assertFalse(CloudPreference.getInstance().use3GNetwork());
			assertEquals(settings.getString(R.string.setting_3g_off), row(settings, R.id.setting_3gnetwork).getInfo());
			tap(settings, R.id.setting_3gnetwork);
			choose(0); // on the mobile network (the device's only one here), so the upload starts now
			assertTrue(CloudPreference.getInstance().use3GNetwork());
			assertEquals(settings.getString(R.string.setting_3g_on), row(settings, R.id.setting_3gnetwork).getInfo());

			// A one-element array lets the anonymous Callable record the node it finds.
			final CloudStore.Node[] uploaded = new CloudStore.Node[1];
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					for (CloudStore.Node n : servers.store.nodes.values()) {
						if ("big.jpg".equals(n.name)) uploaded[0] = n;
					}
					return uploaded[0] != null;
				}
			});
			// Decodes the stored bytes to check the size of the uploaded image.
			BufferedImage stored = ImageIO.read(new ByteArrayInputStream(uploaded[0].data));
			assertEquals(400, stored.getWidth());
			assertEquals(300, stored.getHeight());
		} finally {
			// The file goes before its folder, because File.delete removes only an empty
			// directory; both run even when an assert fails.
			photo.delete();
			photo.getParentFile().delete();
		}
	}

	// ---- auto-upload settings ----

	@Test
	public void autoUploadSettingsApplyOnClose() throws Exception {
		File photo = new File("/sdcard/jobs14cam/p1.jpg");
		photo.getParentFile().mkdirs();
		try {
			try (FileOutputStream out = new FileOutputStream(photo)) {
				// The photo only needs to exist as a file; its bytes are a short text, not image
				// data.
				out.write("jpeg".getBytes());
			}
			MediaStoreStub.register();
			SettingActivity settings = settings();
			tap(settings, R.id.setting_auto_upload);
			SettingAutoUploadActivity auto = startNext();

			// Turning auto upload on shows the start-using message and reveals the
			// confirm-before-upload row. Checking that row twice switches the preference on and
			// then off.
			check(auto, R.id.setting_auto_upload_use);
			assertTrue(CloudPreference.getInstance().useAutoUpload());
			assertEquals(auto.getString(R.string.upload_start_using), latestDialogMessage());
			assertEquals(View.VISIBLE, auto.findViewById(R.id.setting_auto_upload_confirm_before_upload).getVisibility());
			check(auto, R.id.setting_auto_upload_confirm_before_upload);
			assertTrue(CloudPreference.getInstance().needConfirmBeforeUpload());
			check(auto, R.id.setting_auto_upload_confirm_before_upload);
			assertFalse(CloudPreference.getInstance().needConfirmBeforeUpload());

			tap(auto, R.id.setting_auto_upload_target_folder);
			Intent pick = nextStarted();
			SettingAutoUploadFolderListActivity folders = start(pick);
			// The folder list screen is told that its window has focus before its bucket list is
			// read.
			folders.onWindowFocusChanged(true);
			ListView buckets = (ListView) folders.findViewById(R.id.setting_auto_upload_target_folder_list);
			// Finds the position of the jobs14cam bucket; at stays -1 when no row matches.
			int at = -1;
			for (int i = 0; i < buckets.getAdapter().getCount(); i++) {
				if ("jobs14cam".equals(((MediaModel) buckets.getAdapter().getItem(i)).getBucketName())) at = i;
			}
			buckets.performItemClick(null, at, at);
			assertEquals(-1, CloudPreference.getInstance().getLastAutoUploadImageID());
			// The picker's result code is delivered with no data intent, and the row then shows
			// the bucket name.
			shadowOf(auto).receiveResult(pick, shadowOf(folders).getResultCode(), null);
			assertEquals("jobs14cam", row(auto, R.id.setting_auto_upload_target_folder).getInfo());

			tap(auto, R.id.setting_auto_upload_basic_date_setting);
			Intent date = nextStarted();
			SettingAutoUploadBasicDateActivity basic = start(date);
			check(basic, R.id.setting_auto_upload_basic_date_specific);
			((DatePicker) basic.findViewById(R.id.setting_auto_upload_basic_date_picker)).updateDate(2012, 2, 5);
			titleItem(basic, R.id.setting_auto_upload_basic_date_titlebar).getRightActionView().performClick();
			assertEquals(new Date(112, 2, 5).getTime(), CloudPreference.getInstance().getAutoUploadBasicDate());
			shadowOf(auto).receiveResult(date, shadowOf(basic).getResultCode(), null);
			assertEquals("2012/03/05", row(auto, R.id.setting_auto_upload_basic_date_setting).getInfo());

			// Wi-Fi is connected before closing, because closing the auto-upload screen applies
			// the settings and starts the upload that the wait below expects.
			wifi();
			titleItem(auto, R.id.setting_auto_upload_titlebar).getLeftActionView().performClick();
			assertTrue(auto.isFinishing());
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					for (CloudStore.Node n : servers.store.nodes.values()) {
						if ("p1.jpg".equals(n.name)) return true;
					}
					return false;
				}
			});
		} finally {
			photo.delete();
			photo.getParentFile().delete();
		}
	}

	@Test
	public void autoUploadWithoutSdCardOrOnBlockedMobileNetwork() throws Exception {
		SettingActivity settings = settings();
		tap(settings, R.id.setting_auto_upload);
		SettingAutoUploadActivity auto = startNext();

		// With external storage removed, the folder row only shows the no-SD-card message and
		// starts nothing; storage is mounted again before the next step.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(auto, R.id.setting_auto_upload_target_folder);
		assertEquals(auto.getString(R.string.dialog_msg_unavailable_sdcard), latestDialogMessage());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		check(auto, R.id.setting_auto_upload_use); // on the mobile network, which is not allowed
		titleItem(auto, R.id.setting_auto_upload_titlebar).getLeftActionView().performClick();
		// The refusal reaches the user as a balloon broadcast whose message contains the 3G
		// notice.
		assertTrue(broadcast("net.daum.android.cloud.br.action.balloon", "balloon_message").contains(auto.getString(R.string.upload_fail_3g_noti)));
	}

	// ---- auto-login ----

	@Test
	public void autoLoginCheckboxKeepsTheChoice() throws Exception {
		SettingActivity settings = settings();
		// The box starts checked after sign-in. Unchecking it shows a notice and clears the
		// preference at once, and checking it again sets the preference back.
		assertTrue(row(settings, R.id.setting_auto_login).isChecked());
		check(settings, R.id.setting_auto_login);
		assertEquals(settings.getString(R.string.dialog_msg_uncheck_auto_login), latestDialogMessage());
		assertFalse(CloudPreference.getInstance().isAutoLogin());
		assertFalse(row(settings, R.id.setting_auto_login).isChecked());
		check(settings, R.id.setting_auto_login);
		assertTrue(CloudPreference.getInstance().isAutoLogin());
	}

	// ---- quota and recycle bin ----

	@Test
	public void quotaRowsShowTheStoreUsage() throws Exception {
		CloudStore store = servers.store;
		// Quota is 10 << 20 bytes, shown as 10.0 MB. Used space counts the deleted file too, 3072
		// + 2048 = 5120 bytes or 5.0 KB, while the recycle row shows the deleted 2048 bytes as 2.0
		// KB.
		store.quota = 10L << 20;
		store.put(store.rootId, "a.bin", new byte[3072], false);
		store.put(store.rootId, "b.bin", new byte[2048], false).deleted = true;
		DaumCloudMainTabActivity tabs = signIn();
		final SettingActivity settings = tab(tabs, 3);
		assertEquals(fill(settings, R.string.setting_quota_template, "5.0 KB", "10.0 MB"), row(settings, R.id.setting_quota_info).getInfo());
		assertEquals(fill(settings, R.string.setting_quota_recycle_template, "2.0 KB"), row(settings, R.id.setting_quota_recycle).getInfo());

		// the app's one account update, started when the tab opened, ends before the user comes back
		final Object update = org.robolectric.util.ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mTask");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.util.ReflectionHelpers.callInstanceMethod(update, "getStatus") != android.os.AsyncTask.Status.RUNNING;
			}
		});
		store.put(store.rootId, "c.bin", new byte[5120], false);
		// Switching tabs makes Settings refresh. Adding c.bin's 5120 bytes brings usage to 10240
		// bytes, 10.0 KB.
		resumeSettings(tabs);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fill(settings, R.string.setting_quota_template, "10.0 KB", "10.0 MB").equals(row(settings, R.id.setting_quota_info).getInfo());
			}
		});

		// the tabs' screens, destroyed with the tabs, no longer follow the account info
		tabs.getLocalActivityManager().dispatchDestroy(true);
		// Reaches the app's account observable by reflection and expects its observer list to be
		// empty once the tabs' local activities are destroyed.
		Object observable = org.robolectric.util.ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mAccountInfoObserver");
		assertTrue(((List<?>) org.robolectric.util.ReflectionHelpers.getField(observable, "mObservers")).isEmpty());
	}

	// ---- about ----

	@Test
	public void aboutOffersTheNewerVersion() throws Exception {
		servers.store.latestVersion = "1.10.0"; // newer by its numbers, though "1.10" sorts before "1.6" as text
		SettingActivity settings = settings();
		tap(settings, R.id.setting_about);
		SettingAboutActivity about = startNext();
		// 1.6.2 is the installed version shown on the about screen.
		assertEquals(fill(about, R.string.current_version, "1.6.2"), text(about, R.id.setting_about_current_version));
		assertEquals(fill(about, R.string.recent_version, "1.10.0"), text(about, R.id.setting_about_recent_version));
		View update = about.findViewById(R.id.setting_about_update_recent_ver_btn);
		// The latest version is newer, so the update button is enabled.
		assertTrue(update.isEnabled());

		// Offline, the update button only shows the no-network message and starts no activity.
		offline();
		update.performClick();
		assertEquals(about.getString(R.string.dialog_msg_network_none), latestDialogMessage());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		wifi();
		update.performClick();
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		String url = browser.getDataString();
		// The view intent's URL carries the app name and both versions as query parameters.
		assertTrue(url, url.startsWith("http://update.example/mobile/apps/androidDown?appName=cloudApp&installedVersion=1.6.2&latestVersion=1.10.0"));
	}

	@Test
	public void aboutHasNoUpdateForTheLatestVersion() throws Exception {
		servers.store.latestVersion = "1.6.2";
		SettingActivity settings = settings();
		tap(settings, R.id.setting_about);
		SettingAboutActivity about = startNext();
		assertEquals(fill(about, R.string.recent_version, "1.6.2"), text(about, R.id.setting_about_recent_version));
		// When the latest version equals the installed one, the button is disabled.
		assertFalse(about.findViewById(R.id.setting_about_update_recent_ver_btn).isEnabled());
	}

	// ---- feedback ----

	@Test
	public void feedbackIsSentWithTheVersion() throws Exception {
		SettingActivity settings = settings();
		tap(settings, R.id.setting_feedback);
		SettingFeedbackActivity feedback = startNext();
		View send = titleItem(feedback, R.id.setting_feedback_titlebar).getRightActionView();
		EditText body = (EditText) feedback.findViewById(R.id.feedback_body);

		// Text of only spaces and a newline counts as empty, so the input prompt appears and
		// nothing reaches the support host.
		body.setText(" \n ");
		send.performClick();
		assertEquals(feedback.getString(R.string.dialog_msg_input_feedback), latestDialogMessage());
		assertTrue(servers.received("cs.daum.net").isEmpty());

		body.setText("Nice app");
		send.performClick();
		waitFor(finishing(feedback));
		// The first request to that host is a POST whose content is the typed text followed by a
		// line ending with version 1.6.2, and whose subject template holds the login id.
		StubServers.Req mail = servers.received("cs.daum.net").get(0);
		assertEquals("POST", mail.method);
		assertEquals("Nice app\n안드로이드앱 1.6.2", mail.p("content"));
		assertEquals(fill(feedback, R.string.send_mail_subj_template_feedback, servers.loginId), mail.p("subject"));
	}

	// ---- service guide ----

	@Test
	public void serviceGuideOpensItsPageOnlyOnline() throws Exception {
		SettingActivity settings = settings();
		// Offline, the guide row only shows the no-network message and starts nothing.
		offline();
		tap(settings, R.id.setting_guide);
		assertEquals(settings.getString(R.string.dialog_msg_network_none), latestDialogMessage());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		wifi();
		tap(settings, R.id.setting_guide);
		DaumCloudServiceGuideActivity guide = startNext();
		WebView page = (WebView) guide.findViewById(R.id.cloud_service_guide);
		// Online, the guide screen loads its page with JavaScript enabled.
		assertEquals("http://help.example/mobile/guide", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
	}

	// ---- home-screen shortcut ----

	@Test
	public void shortcutRowAsksTheLauncher() throws Exception {
		SettingActivity settings = settings();
		tap(settings, R.id.setting_install_shortcut);
		Intent install = null;
		// Keeps the last recorded broadcast with the launcher's install action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) install = i;
		}
		assertNotNull(install);
		assertEquals(settings.getString(R.string.app_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The shortcut must start the DaumCloud activity with ACTION_MAIN, and a toast broadcast
		// then confirms the install.
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(DaumCloud.class.getName(), shortcut.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, shortcut.getAction());
		assertTrue(broadcast("net.daum.android.cloud.br.action.toast", "message").contains(settings.getString(R.string.dialog_msg_install_app_shortcut)));
	}

	// ---- helpers ----

	private static SettingActivity settings() throws Exception {
		// Signs in and opens tab 3, the Settings tab.
		return tab(signIn(), 3);
	}

	/** Back to the Settings tab from another, as after a screen started from it closes. */
	private static SettingActivity resumeSettings(DaumCloudMainTabActivity tabs) {
		// Opening tab 0 first means tab 3 is shown again rather than left as it is, so Settings
		// resumes and reloads its rows.
		tab(tabs, 0);
		return tab(tabs, 3);
	}

	/**
	 * Another app starts a link screen with the given extras and its login cookies (the same Daum
	 * session the app signed in with); waits for the list to load (or the screen to close).
	 */
	private static <T extends Activity> ActivityController<T> link(Class<T> c, Intent extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).putExtras(extras)
				.putExtra("p_cookiestring", DaoManager.getInstance().getCookieString());
		final ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = listOf(controller.get());
				// && binds tighter than ||, so the wait ends when the screen is finishing or when
				// it has an adapter with at least one row; an adapter that is still null keeps it
				// waiting.
				return controller.get().isFinishing() || l.getAdapter() != null && l.getAdapter().getCount() > 0;
			}
		});
		return controller;
	}

	private static ListView listOf(Activity a) {
		View v = a.findViewById(R.id.attach_list);
		// The two link screens use different list ids, so the attach list is tried first and then
		// the save list.
		return (ListView) (v != null ? v : a.findViewById(R.id.save_list));
	}

	/** Launches the attach screen with a limit, checks the allowed file (if any), then the refused one. */
	private static void assertRefused(Intent limit, String allowed, String refused, String message) throws Exception {
		// Each case starts a fresh attach screen with only its own limit extra.
		ActivityController<AttachFromCloudActivity> c = link(AttachFromCloudActivity.class, limit);
		ListView list = listOf(c.get());
		if (allowed != null) {
			tap(list, allowed);
		}
		tap(list, refused);
		assertEquals(message, latestDialogMessage());
		// The caption reads 1 when an allowed file was checked and 0 otherwise, so the refused
		// file was not added.
		assertEquals(fill(c.get(), R.string.info_view_template_select_file, allowed == null ? "0" : "1"),
				((TextView) c.get().findViewById(R.id.attach_num_checked_files)).getText().toString());
		// Tears the screen down and resets ShadowAlertDialog, so the next case cannot read this
		// case's dialog.
		c.pause().stop().destroy();
		ShadowAlertDialog.reset();
	}

	private static ArrayList<String> strings(String... s) {
		// Returns a mutable ArrayList because putStringArrayListExtra takes that type.
		return new ArrayList<String>(Arrays.asList(s));
	}

	/** Taps the list row that shows the given name, as the user does. */
	private static void tap(ListView list, String name) {
		// later() lets any earlier tap's guard pass first.
		later();
		ListAdapter adapter = list.getAdapter();
		for (int p = 0; p < adapter.getCount(); p++) {
			Object item = adapter.getItem(p);
			// Rows match on getFullname, the name with its extension such as a.txt.
			if (item instanceof MetaModel && name.equals(((MetaModel) item).getFullname())) {
				// getView builds a row view for that position and clicks it as a tap would; idle
				// then runs what the click posted.
				adapter.getView(p, null, list).performClick();
				idle();
				return;
			}
		}
		// A missing row fails the test instead of doing nothing.
		fail("no row " + name);
	}

	/**
	 * Polls until a row with that full name appears; unlike tap, it clicks nothing.
	 */
	private static void waitForRow(final ListView list, final String name) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter adapter = list.getAdapter();
				for (int p = 0; p < adapter.getCount(); p++) {
					Object item = adapter.getItem(p);
					if (item instanceof MetaModel && name.equals(((MetaModel) item).getFullname())) return true;
				}
				return false;
			}
		});
	}

	/** The title bar's top item (a folder's own item once the user went into one). */
	private static TitlebarView.TilebarItem titleItem(Activity a, int titlebar) {
		ViewGroup bar = (ViewGroup) a.findViewById(titlebar);
		// Scans the children from the last, so the most recently added item, the current folder's,
		// is the one returned.
		for (int i = bar.getChildCount() - 1; i >= 0; i--) {
			if (bar.getChildAt(i) instanceof TitlebarView.TilebarItem) return (TitlebarView.TilebarItem) bar.getChildAt(i);
		}
		// A title bar with no item fails the test here.
		throw new AssertionError("no title bar item");
	}

	/**
	 * later() runs before the click and idle() after it, as with the row taps.
	 */
	private static void topRight(Activity a, int titlebar) {
		later();
		titleItem(a, titlebar).getRightActionView().performClick();
		idle();
	}

	/**
	 * Returns a condition for waitFor instead of checking at once, because the title changes only
	 * after the folder has loaded.
	 */
	private static Callable<Boolean> titled(final Activity a, final int titlebar, final String title) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return hasText(titleItem(a, titlebar), title);
			}
		};
	}

	/**
	 * A depth-first search for a TextView whose text equals the given one exactly.
	 */
	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) throws Exception {
		// Builds and sets up the activity class the intent names, which turns a started intent
		// into a running screen. The unchecked cast relies on the caller's T matching that class.
		T a = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		idle();
		return a;
	}

	/** Types the PIN digits; the screen checks them 100 ms after the fourth. */
	private static void enter(LockActivity lock, String pin) {
		((EditText) lock.findViewById(R.id.lock_input)).setText(pin);
		// later() advances 400 ms, past the 100 ms check delay, so the PIN has been checked before
		// this returns.
		later();
	}

	private static SettingItemView row(Activity a, int id) {
		return (SettingItemView) a.findViewById(id);
	}

	/** Taps a settings row once the double-tap guard of an earlier tap (or of the screen's own set-up) has passed. */
	private static void tap(Activity a, int row) {
		later();
		a.findViewById(row).performClick();
		idle();
	}

	/** Taps the check box of a settings row. */
	private static void check(Activity a, int row) {
		later();
		// Clicks the check box inside the row rather than the row itself.
		a.findViewById(row).findViewById(R.id.setting_item_checkbox).performClick();
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A string resource with its {#} markers filled in order. */
	private static String fill(Context c, int id, String... values) {
		String s = c.getString(id);
		// replaceFirst takes a regex, so the braces are escaped; each value fills the next marker
		// in turn. For example, a template with two markers and the values 5.0 KB and 10.0 MB gets
		// them in that order.
		for (String v : values) s = s.replaceFirst("\\{#\\}", v);
		return s;
	}

	private static void choose(int item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks the list item at that index in the latest dialog; the assert afterwards requires
		// the choice to close the dialog.
		shadowOf(d).clickOnItem(item);
		idle();
		assertFalse(d.isShowing());
	}

	private static String latestDialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Requires a dialog that is still showing, so a dismissed dialog from an earlier step
		// cannot satisfy the check.
		assertNotNull("no dialog", d);
		assertTrue(d.isShowing());
		return shadowOf(d).getMessage().toString();
	}

	/** The extras of the app's broadcasts with this action. */
	private static String broadcast(String action, String extra) {
		StringBuilder b = new StringBuilder();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Each matching broadcast's extra is appended with a newline, which is why callers
			// test with contains.
			if (action.equals(i.getAction())) b.append(i.getStringExtra(extra)).append('\n');
		}
		return b.toString();
	}

	/** Lets the 300 ms double-tap guards and the short posted delays pass. */
	private static void later() {
		// 400 ms covers the 300 ms guards with room to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static void offline() {
		// Clears both networks and the active one, so the app finds no connection.
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	private static void wifi() {
		// Sets only the Wi-Fi entry, as connected; the active network is not changed here.
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
}
