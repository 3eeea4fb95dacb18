/*
 * Robolectric tests that drive the file box features through the app's UI against the stub
 * servers. The features covered are downloading from the Cloud tab, the file box list on tab 2,
 * opening, sending and deleting its files, and search. Each test seeds servers.store or writes
 * files straight into BOX, signs in, switches tabs and then taps menus, rows and bar buttons. It
 * waits for toasts, dialogs or list contents. Background AsyncTask work can be captured with
 * holdBackground and run later with releaseBackgroundNow. This lets a download stay running while
 * the test looks at the download list or cancels it. releaseBackground resets the executor after
 * every test.
 */
package net.daum.android.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.daum.android.cloud.activity.CloudListActivity;
import net.daum.android.cloud.activity.DaumCloudMainTabActivity;
import net.daum.android.cloud.activity.FileBoxImageDetailViewActivity;
import net.daum.android.cloud.activity.FileBoxListActivity;
import net.daum.android.cloud.activity.SearchListActivity;
import net.daum.android.cloud.activity.SearchPopupActivity;
import net.daum.android.cloud.model.FileBoxItemModel;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.TitlebarView;
import stubserver.CloudStore;
import stubserver.StubServers;

/** Download to the file box, the file box list, its files, search. */
public class FileBoxJobsTest extends AppTest {
	/**
	 * Folder the app downloads into; tests read results from it and boxFile seeds it.
	 */
	private static final String BOX = "/sdcard/DaumCloud/";
	/**
	 * AsyncTask runnables captured while holdBackground is in force, in the order they were
	 * submitted; read and written only under its own lock.
	 */
	private final List<Runnable> held = new ArrayList<Runnable>();

	/** The device is on Wi-Fi (Robolectric's default network is mobile data). */
	@Before
	public void wifi() {
		network(true);
	}

	@After
	public void releaseBackground() {
		// Later tests start with background work running at once again.
		holdNoMore();
	}

	// ---- download ----

	@Test
	public void downloadWritesTheStoredBytesIntoTheFileBox() throws Exception {
		CloudStore.Node report = servers.store.put(servers.store.rootId, "report.txt", "quarterly report".getBytes("UTF-8"), false);
		DaumCloudMainTabActivity tabs = signIn();
		CloudListActivity cloud = tab(tabs, 0);
		// The file box tab's new mark stays hidden until a download succeeds.
		View newMark = tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tab_new_icon);
		assertEquals(View.GONE, newMark.getVisibility());

		servers.offline = true; // the download host can't be reached: the download fails
		queueDownload(cloud, "report.txt");
		waitForToast("report.txt\n" + cloud.getString(R.string.br_download_fail));
		servers.offline = false;
		assertFalse(new File(BOX + "report.txt").exists());

		queueDownload(cloud, "report.txt"); // and the user chooses Download again
		// The retry shows the download dialog before the success toast arrives.
		assertDialog(cloud.getString(R.string.dialog_title_download));
		waitForToast("report.txt\n" + cloud.getString(R.string.br_download_success));
		// The written file must hold exactly the bytes the store was given.
		assertArrayEquals(report.data, Files.readAllBytes(new File(BOX + "report.txt").toPath()));
		assertEquals(View.VISIBLE, newMark.getVisibility());
	}

	@Test
	public void downloadNeedsACheckedFileAndANetwork() throws Exception {
		servers.store.put(servers.store.rootId, "report.txt", "quarterly report".getBytes("UTF-8"), false);
		CloudListActivity cloud = tab(signIn(), 0);
		View bar = cloud.findViewById(R.id.cloud_list_download_view);

		// With no row checked, the bar's Download button asks for a file instead of downloading.
		menu(cloud, R.string.menu_download);
		tapButton(bar, R.string.menu_download);
		assertDialog(cloud.getString(R.string.dialog_msg_select_download_file));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Both Wi-Fi and mobile are down, so Download stops at the no-network dialog and the
		// download host gets no request.
		network(false);
		tapRow((ListView) cloud.findViewById(R.id.cloud_list), "report.txt");
		tapButton(bar, R.string.menu_download);
		assertDialog(cloud.getString(R.string.dialog_msg_network_none));
		assertFalse(new File(BOX + "report.txt").exists());
		assertEquals(0, downloads());
	}

	@Test
	public void downloadSkipsAFileInTheFileBoxOrOneAlreadyQueued() throws Exception {
		CloudStore.Node report = servers.store.put(servers.store.rootId, "report.txt", "quarterly report".getBytes("UTF-8"), false);
		servers.store.put(servers.store.rootId, "kept.txt", "new".getBytes("UTF-8"), false);
		CloudListActivity cloud = tab(signIn(), 0);
		File kept = new File(BOX + "kept.txt");
		// The file box already holds kept.txt with other bytes, so queueing it is refused with a
		// toast and the local copy is left as it was.
		Files.write(kept.toPath(), "mine".getBytes("UTF-8"));

		queueDownload(cloud, "kept.txt");
		waitForToast("kept.txt\n" + cloud.getString(R.string.br_download_exists_on_list));
		assertArrayEquals("mine".getBytes("UTF-8"), Files.readAllBytes(kept.toPath()));

		// The first report.txt download is held queued, so the second request finds it on the
		// download list and is refused. After release, only one request reaches the download host.
		holdBackground();
		queueDownload(cloud, "report.txt");
		// Closes the dialog the first queueing shows.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		queueDownload(cloud, "report.txt");
		waitForToast("report.txt\n" + cloud.getString(R.string.br_download_exists_on_downloadlist));
		releaseBackgroundNow();
		waitForToast("report.txt\n" + cloud.getString(R.string.br_download_success));
		assertArrayEquals(report.data, Files.readAllBytes(new File(BOX + "report.txt").toPath()));
		assertEquals(1, downloads());
	}

	// ---- file box list ----

	@Test
	public void fileBoxListsDownloadsNewestFirstWithTheRunningOnesItCancels() throws Exception {
		// Expected order: the running download first, then files newest first by last-modified
		// time. The title bar counts only the two stored files: "2" and 1024 + 2048 = 3072 bytes.
		servers.store.put(servers.store.rootId, "movie.avi", new byte[4096], false);
		boxFile("old.txt", 1024, 1000000000000L);
		boxFile("new.txt", 2048, 1100000000000L);
		DaumCloudMainTabActivity tabs = signIn();
		CloudListActivity cloud = tab(tabs, 0);
		holdBackground();
		queueDownload(cloud, "movie.avi");
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Stops capturing so the file box tab's own loading runs at once; the movie.avi download
		// stays held.
		holdNoMore();

		FileBoxListActivity box = tab(tabs, 2);
		waitFor(listed(box, "old.txt"));
		ListView list = (ListView) box.findViewById(R.id.filebox_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(0, position(list, "movie.avi"));
		assertEquals(1, position(list, "new.txt"));
		assertEquals(2, position(list, "old.txt"));
		assertTrue(shows(box.findViewById(R.id.filebox_list_titlebar), fill(box.getString(R.string.ui_tmpl_filebox_info), "2", StringUtils.getAbbrFilesize(3072))));
		assertFalse(box.findViewById(R.id.filebox_use_guide).isShown());

		// Cancel on row 0, the running movie.avi. The held task then runs, reports a failure
		// toast, leaves no file and never asks the download host.
		row(list, 0).findViewById(R.id.filebox_download_cancel_btn).performClick();
		releaseBackgroundNow();
		waitForToast("movie.avi\n" + box.getString(R.string.br_download_fail));
		assertEquals(-1, position(list, "movie.avi"));
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(new File(BOX + "movie.avi").exists());
		assertEquals(0, downloads());
	}

	@Test
	public void emptyFileBoxShowsTheFirstUseGuide() throws Exception {
		FileBoxListActivity box = tab(signIn(), 2);
		final View guide = box.findViewById(R.id.filebox_use_guide);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return guide.isShown();
			}
		});
		assertFalse(box.findViewById(R.id.filebox_list).isShown());
		assertEquals(box.getString(R.string.filebox_use_box1), ((TextView) guide.findViewById(R.id.filebox_use_guide_box1)).getText().toString());
	}

	// ---- file box open, send, delete ----

	@Test
	public void fileBoxOpensImagesInTheGalleryAndOtherFilesInAnApp() throws Exception {
		// Registers one viewer and one sender for text/plain, so each chooser below has exactly
		// those entries.
		ComponentName viewer = app(Intent.ACTION_VIEW, "com.example.viewer", "text/plain");
		ComponentName sender = app(Intent.ACTION_SEND, "com.example.mail", "text/plain");
		// Modification times make notes.txt the newest, then b.jpg, then a.jpg.
		boxFile("a.jpg", 100, 1000000000000L);
		boxFile("b.jpg", 100, 1100000000000L);
		boxFile("notes.txt", 10, 1200000000000L);
		FileBoxListActivity box = tab(signIn(), 2);
		waitFor(listed(box, "a.jpg"));
		ListView list = (ListView) box.findViewById(R.id.filebox_list);

		tapRow(list, "a.jpg");
		Intent open = nextStarted();
		assertEquals(FileBoxImageDetailViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(BOX + "a.jpg", ((FileBoxItemModel) open.getParcelableExtra("meta")).getPath());
		// The started intent is only recorded, so the gallery is built and set up by hand from it.
		FileBoxImageDetailViewActivity gallery = Robolectric.buildActivity(FileBoxImageDetailViewActivity.class, open).setup().get();
		idle();
		// The gallery opens on a.jpg, which sits at index 1 of the two images.
		assertEquals(1, ((AdapterView<?>) gallery.findViewById(R.id.image_detail_gallery)).getSelectedItemPosition());
		assertTrue(shows(gallery.findViewById(R.id.image_detail_titlebar), "a.jpg"));

		// A non-image file asks for a viewer; item 0 is the one registered viewer, opened with the
		// file's Uri and its MIME type.
		tapRow(list, "notes.txt");
		assertEquals(box.getString(R.string.dialog_title_select_viewer), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(viewer, view.getComponent());
		assertEquals(Uri.fromFile(new File(BOX + "notes.txt")), view.getData());
		assertEquals("text/plain", view.getType());

		int pos = position(list, "notes.txt");
		// A long press is simulated by calling the listener directly with the row's view, position
		// and an id equal to the position.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, pos), pos, pos);
		idle();
		assertEquals(box.getString(R.string.dialog_title_select_send_to), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(sender, send.getComponent());
		assertEquals(Uri.fromFile(new File(BOX + "notes.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void fileBoxDeleteModeRemovesTheCheckedFiles() throws Exception {
		boxFile("old.txt", 1024, 1000000000000L);
		boxFile("new.txt", 2048, 1100000000000L);
		FileBoxListActivity box = tab(signIn(), 2);
		ListView list = (ListView) box.findViewById(R.id.filebox_list);
		waitFor(listed(box, "old.txt"));
		View bar = box.findViewById(R.id.filebox_list_select_view);

		menu(box, R.string.menu_delete);
		tapButton(bar, R.string.menu_delete);
		assertDialog(box.getString(R.string.dialog_msg_select_delete_file));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		tapRow(list, "old.txt");
		tapButton(bar, R.string.menu_delete);
		waitForToast(box.getString(R.string.br_delete_file_complete));
		assertFalse(new File(BOX + "old.txt").exists());
		assertTrue(new File(BOX + "new.txt").exists());
		assertEquals(-1, position(list, "old.txt"));
		assertEquals(0, position(list, "new.txt"));
		assertFalse(bar.isShown());
		assertTrue(shows(box.findViewById(R.id.filebox_list_titlebar), fill(box.getString(R.string.ui_tmpl_filebox_info), "1", StringUtils.getAbbrFilesize(2048))));
	}

	// ---- search ----

	@Test
	public void searchListsMatchesOpensAFolderAndDeletesFromThem() throws Exception {
		// " trip " is trimmed before searching, so it matches the folder Trips and "trip plan.txt"
		// but not notes.txt. Logs holds 101 files for the paging checks below.
		CloudStore.Node trips = servers.store.mkdir(servers.store.rootId, "Trips");
		servers.store.put(trips.id, "map.png", new byte[] {1}, false);
		CloudStore.Node plan = servers.store.put(servers.store.rootId, "trip plan.txt", "day 1".getBytes("UTF-8"), false);
		servers.store.put(servers.store.rootId, "notes.txt", "other".getBytes("UTF-8"), false);
		CloudStore.Node logs = servers.store.mkdir(servers.store.rootId, "Logs");
		for (int i = 0; i < 101; i++) {
			servers.store.put(logs.id, String.format("log%03d.txt", i), new byte[] {(byte) i}, false);
		}
		CloudListActivity cloud = tab(signIn(), 0);

		((TitlebarView) cloud.findViewById(R.id.cloud_list_titlebar)).getTitlebarItem().getLeftActionView().performClick();
		SearchPopupActivity popup = startNext();
		((EditText) popup.findViewById(R.id.search_popup_text)).setText(" trip ");
		popup.findViewById(R.id.search_popup_btn).performClick();
		assertTrue(popup.isFinishing());
		SearchListActivity results = startNext();
		ListView list = (ListView) results.findViewById(R.id.cloud_list);
		waitFor(listed(results, "trip plan.txt"));
		// The wrapped adapter's count leaves out the header and footer rows, so 2 is the number of
		// matches.
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertTrue(position(list, "Trips") >= 0);
		assertEquals(-1, position(list, "notes.txt"));

		tapRow(list, "Trips");
		waitFor(listed(results, "map.png"));
		assertEquals(-1, position(list, "trip plan.txt"));
		// Back inside a result folder returns to the search results.
		results.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(listed(results, "trip plan.txt"));

		menu(results, R.string.menu_delete);
		tapRow(list, "trip plan.txt");
		tapButton(results.findViewById(R.id.cloud_list_delete_view), R.string.menu_delete);
		waitForToast(results.getString(R.string.br_delete_complete));
		// Deleting from the results removes only the checked file; the matching folder stays.
		assertNull(servers.store.node(plan.id));
		assertNotNull(servers.store.node(trips.id));
		assertEquals(-1, position(list, "trip plan.txt"));
		assertTrue(position(list, "Trips") >= 0);

		// a new search with 102 matches and "more", a folder of 101 and its "more", Back to the
		// search: each list shows its first page again, and "more" the page after it
		((EditText) results.findViewById(R.id.search_text)).setText("log");
		// "log" matches the Logs folder and its 101 files, 102 in all. The first page holds 100,
		// and "more" brings 102. Inside Logs the first page holds 100 and "more" brings 101.
		results.findViewById(R.id.search_btn).performClick();
		waitFor(rows(list, 100));
		more(results);
		waitFor(rows(list, 102));
		tapRow(list, "Logs");
		waitFor(rows(list, 100));
		more(results);
		waitFor(rows(list, 101));
		results.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(rows(list, 100));
		more(results);
		waitFor(rows(list, 102));

		// a new search typed inside a result folder shows the result list again, which Refresh
		// searches anew; a search with no match shows the search's own empty text
		tapRow(list, "Logs");
		waitFor(rows(list, 100));
		((EditText) results.findViewById(R.id.search_text)).setText("trip");
		results.findViewById(R.id.search_btn).performClick();
		// With "trip plan.txt" deleted, only the folder Trips matches, and the title bar no longer
		// shows Logs.
		waitFor(rows(list, 1));
		assertFalse(shows(results.findViewById(R.id.cloud_list_titlebar), "Logs"));
		// A file added on the server appears only after Refresh runs the search again.
		servers.store.put(servers.store.rootId, "trip notes.txt", new byte[] {1}, false);
		menu(results, R.string.menu_refresh);
		waitFor(listed(results, "trip notes.txt"));
		((EditText) results.findViewById(R.id.search_text)).setText("nothing");
		results.findViewById(R.id.search_btn).performClick();
		// No match leaves zero rows and the search's own empty text.
		waitFor(rows(list, 0));
		assertTrue(shows(results.findViewById(R.id.cloud_list_empty), results.getString(R.string.search_list_empty)));
	}

	@Test
	public void searchWantsThreeUnitsWhereALetterOfHangulCountsTwo() throws Exception {
		CloudListActivity cloud = tab(signIn(), 0);
		((TitlebarView) cloud.findViewById(R.id.cloud_list_titlebar)).getTitlebarItem().getLeftActionView().performClick();
		SearchPopupActivity popup = startNext();
		EditText text = (EditText) popup.findViewById(R.id.search_popup_text);

		// Trimmed, " ab " is two units, under the three required. An invalid-value dialog shows,
		// the popup stays open and no activity is started.
		text.setText(" ab ");
		popup.findViewById(R.id.search_popup_btn).performClick();
		idle();
		assertDialog(popup.getString(R.string.dialog_title_invalid_search_value));
		assertFalse(popup.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Two Hangul letters count four units, so this search goes through, and the text is passed
		// on unchanged.
		text.setText("여행");
		popup.findViewById(R.id.search_popup_btn).performClick();
		Intent search = nextStarted();
		assertEquals(SearchListActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("여행", search.getStringExtra(SearchListActivity.SEARCH_PARAM_NAME));
	}

	// ---- helpers ----

	/** Cloud tab: menu Download, check the file's row, tap the bar's Download button. */
	private static void queueDownload(CloudListActivity cloud, String name) {
		menu(cloud, R.string.menu_download);
		tapRow((ListView) cloud.findViewById(R.id.cloud_list), name);
		tapButton(cloud.findViewById(R.id.cloud_list_download_view), R.string.menu_download);
	}

	/** Requests the download host got for file bytes. */
	private static int downloads() {
		// Counts requests whose path starts with the download host's file path, one per file
		// transfer.
		int n = 0;
		for (StubServers.Req r : servers.received) {
			if (r.path.startsWith("/file/d/")) {
				n++;
			}
		}
		return n;
	}

	/** A file the file box already holds (an earlier download). */
	private static void boxFile(String name, int size, long modified) throws Exception {
		File f = new File(BOX + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
		// Asserted because the list order checks depend on the last-modified times taking effect.
		assertTrue(f.setLastModified(modified));
	}

	private static void network(boolean up) {
		// Wi-Fi is CONNECTED only when up is true; mobile is DISCONNECTED either way, so up false
		// leaves no network at all.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			boolean on = up && type == ConnectivityManager.TYPE_WIFI;
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}

	/** An installed app whose activity handles action for the MIME type. */
	private static ComponentName app(String action, String pkg, String type) throws Exception {
		// Registers the activity and then a filter for the action and type. The filter includes
		// CATEGORY_DEFAULT, which implicit startActivity intents require.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(c);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(type);
		pm.addIntentFilterForActivity(c, filter);
		return c;
	}

	/** A slow network: background work started from now on waits until releaseBackgroundNow(). */
	private void holdBackground() {
		// Replaces the executor Robolectric's paused AsyncTask uses, so execute only records the
		// runnable.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				synchronized (held) {
					held.add(r);
				}
			}
		});
	}

	/** Background work started from now on runs at once; what is held stays held. */
	private static void holdNoMore() {
		// null restores Robolectric's default executor.
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	/** Runs the held background work, and whatever starts later at once. */
	private void releaseBackgroundNow() {
		// The override is dropped first, so work the released tasks start runs at once instead of
		// being captured again.
		holdNoMore();
		synchronized (held) {
			for (Runnable r : held) {
				// Each held runnable runs on the real thread pool; tests then waitFor its results.
				AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
			}
			held.clear();
		}
	}

	/** Opens the options menu as the user does and taps the item with this title. */
	private static void menu(Activity activity, int title) {
		// onCreateOptionsMenu and onPrepareOptionsMenu both run, so visibility and enabled state
		// match what the user would see. The item is matched by its title string. If no title
		// matches, the test fails.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (activity.getString(title).equals(String.valueOf(item.getTitle()))) {
				assertTrue(item.isVisible() && item.isEnabled());
				activity.onOptionsItemSelected(item);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + activity.getString(title));
	}

	private static void layout(ListView list) {
		// A fixed 480×1600 layout makes the ListView create its row views. Rows that don't fit are
		// not children, so position returns -1 for them.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
	}

	/** The list position of the row showing this text, -1 if none does. */
	private static int position(ListView list, String text) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				// Child indexes are offset by the first visible position to give adapter
				// positions, header rows included.
				return list.getFirstVisiblePosition() + i;
			}
		}
		return -1;
	}

	private static View row(ListView list, int position) {
		layout(list);
		// Returns null when the position is outside the laid-out rows.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void tapRow(ListView list, String text) {
		int position = position(list, text);
		assertTrue("no row " + text, position >= 0);
		// Clicks with the row view and the adapter's id, as a real tap would.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Whether the list shows this many rows of files and folders. */
	private static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The cast assumes the list has header or footer views; the wrapped count leaves
				// out the "more" row.
				return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == n;
			}
		};
	}

	/** Taps the "more" row under the list. */
	private static void more(Activity activity) {
		((View) activity.findViewById(R.id.list_more_text).getParent()).performClick();
		idle();
	}

	private static Callable<Boolean> listed(final Activity activity, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The file box uses its own list id; every other screen uses the cloud list.
				return position((ListView) activity.findViewById(activity instanceof FileBoxListActivity ? R.id.filebox_list : R.id.cloud_list), text) >= 0;
			}
		};
	}

	private static void tapButton(View root, int text) {
		Button b = button(root, root.getContext().getString(text));
		assertNotNull("no button " + root.getContext().getString(text), b);
		b.performClick();
		idle();
	}

	private static Button button(View v, String text) {
		// Depth-first search that returns the first Button with exactly this text, or null.
		if (v instanceof Button && text.equals(String.valueOf(((Button) v).getText()))) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static String fill(String template, String... values) {
		for (String v : values) {
			// Fills each {#} in turn. For example, a template with two placeholders given "2" and
			// the size text for 3072 gets them in that order. Values are replacement strings, so a
			// $ or backslash in them would be read specially.
			template = template.replaceFirst("\\{#\\}", v);
		}
		return template;
	}

	private static void assertDialog(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog must exist and still be showing.
		assertTrue(d != null && d.isShowing());
		assertEquals(message, String.valueOf(shadowOf(d).getMessage()));
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polled by waitFor until the newest toast's text matches exactly.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
