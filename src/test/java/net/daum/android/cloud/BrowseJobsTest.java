/*
 * Drives the app's Cloud and Photo tabs, and its detail screens, through Robolectric against the
 * stub cloud store in `servers`. Each test seeds `servers.store` with folders and files before
 * signing in, so the first listing already reflects them. It then reads adapter rows, empty views,
 * dialogs and started intents, and checks the request log for what was fetched. The `listing*`
 * helpers turn that log into listing-request parameters, so tests can assert paging and sort
 * arguments. Helpers at the end build small PNG, JPEG-with-EXIF, MP3 and MP4 payloads so the
 * detail screen has real media fields to parse.
 */
package net.daum.android.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import net.daum.android.cloud.activity.CloudListActivity;
import net.daum.android.cloud.activity.DaumCloudMainTabActivity;
import net.daum.android.cloud.activity.FileDetailInfoActivity;
import net.daum.android.cloud.activity.FolderDetailInfoActivity;
import net.daum.android.cloud.activity.ImageDetailViewActivity;
import net.daum.android.cloud.activity.PhotoAlbumListActivity;
import net.daum.android.cloud.activity.PhotoTotalListActivity;
import net.daum.android.cloud.model.ImageFolderModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.GridListViewEx;
import stubserver.CloudStore;
import stubserver.StubServers;

/**
 * Browsing the Cloud tab (folders, paging, empty and offline lists, the quota footer),
 * sorting and refreshing it, the Photo tab with its albums, and the detail screens of files and
 * folders, all against the replacement cloud store.
 */
public class BrowseJobsTest extends AppTest {
	/**
	 * Single-byte charset used by the binary builders, so each character of a tag or string
	 * becomes exactly one byte and `getBytes(...).length` equals the character count used in the
	 * length fields.
	 */
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	/**
	 * Root holds two folders and two files; `Trip` holds one file and `Empty` holds nothing, so
	 * both a non-empty and an empty descent are exercised.
	 */
	@Test
	public void cloudTabListsTheStoreAndOpensFolders() throws Exception {
		CloudStore store = servers.store;
		CloudStore.Node trip = store.mkdir(store.rootId, "Trip");
		store.put(trip.id, "plan.txt", "day one".getBytes(), false);
		store.mkdir(store.rootId, "Empty");
		CloudStore.Node pic = store.put(store.rootId, "pic.png", image("png", 40, 30), false);
		CloudStore.Node notes = store.put(store.rootId, "notes.txt", "hello cloud".getBytes(), false);

		CloudListActivity list = tab(signIn(), 0);
		ListView lv = listOf(list);
		// The names are sorted before comparing because this test does not depend on the list's
		// display order.
		assertEquals(Arrays.asList("Empty", "Trip", "notes.txt", "pic.png"), sorted(names(lv)));
		View row = row(lv, "notes.txt");
		assertEquals(StringUtils.getAbbrFilesize(notes.data.length), text(row, R.id.cloud_list_file_size));
		assertEquals(DateUtils.convertToDate(notes.modified), text(row, R.id.cloud_list_file_date));
		final View picRow = row(lv, "pic.png");
		waitFor(() -> ((ImageView) picRow.findViewById(R.id.cloud_list_icon)).getDrawable() instanceof BitmapDrawable);
		// The PNG row's icon must come from a thumbnail request whose path is built from the
		// parent folder id, the file id and the `M1` suffix.
		assertTrue(requested("/file/i/" + store.rootId + "/" + pic.id + "/M1"));
		assertEquals(StringUtils.getTemplateMessage(list, R.string.info_view_template_disk_size,
				StringUtils.getAbbrFilesize(store.used()), StringUtils.getAbbrFilesize(store.quota)).toString(),
				((TextView) list.findViewById(R.id.cloud_list_used_disk_size)).getText().toString());

		tap(lv, "Trip");
		waitFor(() -> names(lv).equals(Arrays.asList("plan.txt")));
		// Counts listing requests before pressing Back, so the later assertion proves the parent
		// was redrawn without another metadata call.
		int listings = listings();
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(Arrays.asList("Empty", "Trip", "notes.txt", "pic.png"), sorted(names(lv)));
		assertEquals("Back shows the cached parent", listings, listings());

		tap(lv, "Empty");
		waitFor(() -> names(lv).isEmpty());
		assertEquals(list.getString(R.string.empty_folder), emptyText(lv));
	}

	/**
	 * Root ends up with 100 files plus the `Next` folder, 101 rows, one more than a first page of
	 * 100. `Next` holds 101 files, so both folders need a second page.
	 */
	@Test
	public void moreRowLoadsTheNextPage() throws Exception {
		CloudStore.Node next = servers.store.mkdir(servers.store.rootId, "Next");
		for (int i = 0; i < 101; i++) {
			servers.store.put(next.id, String.format("f%03d.txt", i), new byte[] {(byte) i}, false);
			if (i < 100) {
				servers.store.put(servers.store.rootId, String.format("f%03d.txt", i), new byte[] {(byte) i}, false);
			}
		}
		CloudListActivity list = tab(signIn(), 0);
		ListView lv = listOf(list);
		TextView more = (TextView) list.findViewById(R.id.list_more_text);
		assertEquals(100, count(lv));
		assertEquals(list.getString(R.string.more_list), more.getText().toString());

		// While `servers.offline` is set, the stub answers no host, so the "more" click must
		// surface the network-error dialog instead of appending rows.
		servers.offline = true; // the first try fails, and the next one asks for the same page
		((View) more.getParent()).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && list.getString(R.string.exception_network_error)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		servers.offline = false;
		((View) more.getParent()).performClick();
		waitFor(() -> count(lv) == 101);
		// At least one listing carried `to=2`, the second page; `listing` returns values newest
		// first, so `contains` accepts it wherever it sits.
		assertTrue(listing("to").contains("2"));
		assertEquals(StringUtils.getTemplateMessage(list, R.string.list_total_cnt_template, "101").toString(), more.getText().toString());

		// the next folder's "more" starts again from its own page 2
		tap(lv, "Next");
		// Waiting for 100 rows without `Next` in them ensures the list shows the child folder's
		// first page and not the parent's.
		waitFor(() -> count(lv) == 100 && !names(lv).contains("Next"));
		int listings = listings();
		((View) more.getParent()).performClick();
		waitFor(() -> listings() > listings);
		// The newest listing asks for page 2 again, so the page counter was reset on entering the
		// folder, not carried on to 3 from the parent.
		assertEquals("2", listing("to").get(0));
		waitFor(() -> names(lv).contains("f100.txt"));
	}

	/**
	 * Starts from an empty root so the first empty text is the empty-folder message; the file
	 * added afterwards must stay hidden because the refresh happens offline.
	 */
	@Test
	public void offlineListShowsNoNetwork() throws Exception {
		CloudListActivity list = tab(signIn(), 0);
		ListView lv = listOf(list);
		assertEquals(list.getString(R.string.empty_folder), emptyText(lv));

		servers.store.put(servers.store.rootId, "later.txt", "x".getBytes(), false);
		offline(true);
		// The `finally` restores connectivity for both the shadow connectivity manager and the
		// stub, even if an assertion fails.
		try {
			shadowOf(list).clickMenuItem(MENU_REFRESH);
			waitFor(() -> list.getString(R.string.empty_network_none).equals(emptyText(lv)));
			assertEquals(0, count(lv));
			assertEquals(list.getString(R.string.exception_network_none),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			offline(false);
		}
	}

	/**
	 * `zeta` is a folder and heads every expected order. The `modified` offsets of +20000 and
	 * -20000 make `b.txt` the newest and `a.png` the oldest, with `c.doc` between.
	 */
	@Test
	public void sortPopupOrdersTogglesKeepsAndRefreshReloads() throws Exception {
		CloudStore store = servers.store;
		store.mkdir(store.rootId, "zeta");
		store.put(store.rootId, "b.txt", new byte[300], false).modified += 20000;
		store.put(store.rootId, "a.png", image("png", 8, 8), false).modified -= 20000;
		store.put(store.rootId, "c.doc", new byte[500], false);

		DaumCloudMainTabActivity tabs = signIn();
		CloudListActivity list = tab(tabs, 0);
		ListView lv = listOf(list);
		Button sort = (Button) list.findViewById(R.id.cloud_list_sort_btn);
		// a new column starts descending, the same column again reverses
		String[][] picks = {
				{"name", "des", "zeta", "c.doc", "b.txt", "a.png"},
				{"name", "asc", "zeta", "a.png", "b.txt", "c.doc"},
				{"size", "des", "zeta", "c.doc", "b.txt", "a.png"},
				{"kind", "des", "zeta", "b.txt", "a.png", "c.doc"},
				{"modified", "des", "zeta", "b.txt", "c.doc", "a.png"}};
		// Each pick holds the sort key, the expected direction parameter and the four expected
		// names. Picking `name` twice shows the toggle: `des`, then `asc`.
		for (String[] pick : picks) {
			sort.performClick();
			String label = label(list, pick[0]);
			clickSortItem(label);
			// `pick` is effectively final per iteration, so the lambda compares against this
			// round's expected names (columns 2 to 5).
			waitFor(() -> names(lv).equals(Arrays.asList(pick).subList(2, 6)));
			assertEquals(label, sort.getText().toString());
			// The newest listing request must carry the chosen column as `list` and the direction
			// as `sort`.
			assertEquals(Arrays.asList(pick[0], pick[1]), Arrays.asList(listing("list").get(0), listing("sort").get(0)));
		}

		// the choice is kept: the main tabs opened again list with it
		assertEquals("modified", CloudPreference.getInstance().getSortType());
		// A fresh main-tab activity reads the stored preference, so its first listing must already
		// use `modified`/`des` without any popup interaction.
		CloudListActivity again = tab(Robolectric.buildActivity(DaumCloudMainTabActivity.class).setup().get(), 0);
		waitFor(() -> count(listOf(again)) == 4);
		assertEquals(label(list, "modified"), ((Button) again.findViewById(R.id.cloud_list_sort_btn)).getText().toString());
		assertEquals(Arrays.asList("modified", "des"), Arrays.asList(listing("list").get(0), listing("sort").get(0)));

		store.put(store.rootId, "new.txt", "fresh".getBytes(), false);
		shadowOf(list).clickMenuItem(MENU_REFRESH);
		waitFor(() -> names(lv).contains("new.txt"));
	}

	/**
	 * Even indices go to root and odd ones to `Album`, 51 and 50 images, so the total view must
	 * gather photos across folders. `readme.txt` must be left out, giving 101 photos.
	 */
	@Test
	public void photoTabShowsAllImagesPagedAndOpensTheViewer() throws Exception {
		CloudStore store = servers.store;
		CloudStore.Node album = store.mkdir(store.rootId, "Album");
		byte[] png = image("png", 4, 4);
		for (int i = 0; i < 101; i++) {
			store.put(i % 2 == 0 ? store.rootId : album.id, String.format("p%03d.png", i), png, false);
		}
		store.put(store.rootId, "readme.txt", "not a photo".getBytes(), false);

		PhotoTotalListActivity photos = child(tab(signIn(), 1));
		ListView grid = (ListView) photos.findViewById(R.id.photo_total_list);
		waitFor(() -> grid.getAdapter().getCount() == 100);
		TextView more = (TextView) photos.findViewById(R.id.photo_list_more_text);
		// Before "more", the counter template shows 100 loaded out of 101.
		assertEquals(StringUtils.getTemplateMessage(photos, R.string.photo_list_cnt_template, "100", "101").toString(), more.getText().toString());

		photos.findViewById(R.id.photo_list_more_button).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 101);
		assertEquals(StringUtils.getTemplateMessage(photos, R.string.photo_list_total_cnt_template, "101").toString(), more.getText().toString());
		// Every loaded item is one of the generated PNGs, so the text file never entered the grid.
		for (int i = 0; i < 101; i++) {
			assertTrue(((MetaModel) grid.getAdapter().getItem(i)).getFullname().matches("p\\d{3}\\.png"));
		}

		MetaModel first = (MetaModel) grid.getAdapter().getItem(0);
		((View) ((GridListViewEx) grid).getGridChildAt(0).getParent()).performClick();
		Intent viewer = nextStarted();
		assertEquals(ImageDetailViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(first.getId(), ((MetaModel) viewer.getParcelableExtra("meta")).getId());
	}

	/**
	 * Root contains `Trip` (images), `Docs` (no images), `top.png` and `list.txt`. The expected
	 * album list is only `Trip` and `top.png`, so folders without images and non-image files are
	 * excluded.
	 */
	@Test
	public void albumsListFoldersWithImagesAndOpenOne() throws Exception {
		CloudStore store = servers.store;
		CloudStore.Node trip = store.mkdir(store.rootId, "Trip");
		CloudStore.Node day = store.mkdir(trip.id, "Day1");
		store.mkdir(store.rootId, "Docs");
		store.put(store.rootId, "top.png", image("png", 6, 6), false);
		store.put(trip.id, "beach.png", image("png", 6, 6), false);
		store.put(trip.id, "hill.jpg", image("jpg", 6, 6), false);
		store.put(day.id, "sun.png", image("png", 6, 6), false);
		store.put(store.rootId, "list.txt", "x".getBytes(), false);
		byte[] png = image("png", 6, 6);
		// `Trip` gets `Day1`, two photos and these 98 PNGs, 101 entries in all, so its album view
		// needs one "more" page.
		for (int i = 0; i < 98; i++) { // Trip: 101 albums and photos, a page of 100 and one more
			store.put(trip.id, String.format("z%03d.png", i), png, false);
		}

		ActivityGroup group = tab(signIn(), 1);
		PhotoTotalListActivity photos = child(group);
		// The album button in the title bar replaces the activity group's current child, so
		// `child(group)` is read again after `idle()`.
		titleButton(photos, photos.getString(R.string.title_bar_photo_album_btn)).performClick();
		idle();
		PhotoAlbumListActivity albums = child(group);
		ListView grid = (ListView) albums.findViewById(R.id.photo_album_list);
		waitFor(() -> albumNames(grid).equals(Arrays.asList("Trip", "top.png")));

		((View) ((GridListViewEx) grid).getGridChildAt(0).getParent()).performClick();
		idle();
		PhotoAlbumListActivity inTrip = child(group);
		ListView tripGrid = (ListView) inTrip.findViewById(R.id.photo_album_list);
		waitFor(() -> albumNames(tripGrid).size() == 100);
		// The sub-folder `Day1` is listed before the files, and `hill.jpg` shows JPEGs count as
		// images.
		assertEquals(Arrays.asList("Day1", "beach.png", "hill.jpg"), albumNames(tripGrid).subList(0, 3));
		assertEquals(trip.id, inTrip.getIntent().getStringExtra("folderid"));
		TextView more = (TextView) inTrip.findViewById(R.id.photo_list_more_text);
		assertEquals(StringUtils.getTemplateMessage(inTrip, R.string.photo_list_cnt_template, "100", "101").toString(), more.getText().toString());
		inTrip.findViewById(R.id.photo_list_more_button).performClick();
		waitFor(() -> albumNames(tripGrid).size() == 101);
		// Names are zero-padded, so `z097.png`, the last of the 98, lands at index 100 after the
		// second page.
		assertEquals("z097.png", albumNames(tripGrid).get(100));
	}

	/**
	 * One starred JPEG with EXIF, one MP3 and one MP4 exercise the image, music and video branches
	 * of the detail screen.
	 */
	@Test
	public void fileDetailsShowPathSizeDatesStarAndMediaInfo() throws Exception {
		CloudStore store = servers.store;
		CloudStore.Node pic = store.put(store.rootId, "pic.jpg", jpegWithExif(40, 30, "TestCam", "2012:05:17 14:30:45"), false);
		pic.star = true;
		store.put(store.rootId, "song.mp3", mp3("Blue Song", "The Band", 42000), false);
		store.put(store.rootId, "clip.mp4", mp4(320, 240, 5), false);
		CloudListActivity list = tab(signIn(), 0);
		ListView lv = listOf(list);

		FileDetailInfoActivity detail = openDetail(lv, "pic.jpg");
		assertEquals(FileDetailInfoActivity.class, detail.getClass());
		// The expected path is the root node's name followed by `/pic.jpg`.
		waitFor(() -> (store.node(store.rootId).name + "/pic.jpg").equals(text(detail, R.id.detail_path)));
		assertEquals(StringUtils.getAbbrFilesize(pic.data.length), text(detail, R.id.detail_size));
		assertEquals(DateUtils.convertToDate(pic.created), text(detail, R.id.detail_upload_date));
		assertEquals(DateUtils.convertToDate(pic.modified), text(detail, R.id.detail_modify_date));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_star).getVisibility());
		// The EXIF value `2012:05:17 14:30:45` is expected as `12.05.17  14:30`: two-digit year,
		// dots, two spaces, seconds dropped.
		waitFor(() -> "12.05.17  14:30".equals(text(detail, R.id.detail_photo_timestamp)));
		assertTrue(mediaRows(detail).containsAll(Arrays.asList("40x30", "TestCam")));

		FileDetailInfoActivity music = openDetail(lv, "song.mp3");
		// The MP3 was built with a length of 42000 ms, shown as `00:42`.
		waitFor(() -> mediaRows(music).containsAll(Arrays.asList("00:42", "Blue Song", "The Band")));
		assertEquals(View.GONE, music.findViewById(R.id.detail_star).getVisibility());

		FileDetailInfoActivity video = openDetail(lv, "clip.mp4");
		// `equals` rather than `containsAll` pins both the content and the order: size row, then
		// duration (5 s shown as `00:05`).
		waitFor(() -> mediaRows(video).equals(Arrays.asList("320x240", "00:05")));
	}

	/**
	 * The folder size counts nested files: 1500 + 700 + 900 = 3100 bytes. The contents line
	 * reports one folder (`Day1`) and three files.
	 */
	@Test
	public void folderDetailsShowSizeAndCounts() throws Exception {
		CloudStore store = servers.store;
		CloudStore.Node trip = store.mkdir(store.rootId, "Trip");
		CloudStore.Node day = store.mkdir(trip.id, "Day1");
		store.put(trip.id, "a.txt", new byte[1500], false);
		store.put(trip.id, "b.txt", new byte[700], false);
		store.put(day.id, "c.txt", new byte[900], false);
		ListView lv = listOf(tab(signIn(), 0));

		FileDetailInfoActivity detail = openDetail(lv, "Trip");
		assertEquals(FolderDetailInfoActivity.class, detail.getClass());
		waitFor(() -> (store.node(store.rootId).name + "/Trip").equals(text(detail, R.id.detail_path)));
		waitFor(() -> StringUtils.getAbbrFilesize(3100).equals(text(detail, R.id.detail_size)));
		assertEquals(StringUtils.getTemplateMessage(detail, R.string.detail_contents_template, "1", "3").toString(), text(detail, R.id.detail_contents));
	}

	/**
	 * An intent without a `meta` extra must make the detail screen toast, cancel and finish during
	 * `create()`.
	 */
	@Test
	public void detailWithoutMetaShowsLoadingErrorAndCloses() throws Exception {
		signIn();
		ActivityController<FileDetailInfoActivity> detail = Robolectric.buildActivity(FileDetailInfoActivity.class, new Intent()).create();
		assertEquals("loading error..", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detail.get()).getResultCode());
		detail.destroy();
	}

	// ---- helpers ----

	/** CloudListActivity's "Refresh" menu item. */
	private static final int MENU_REFRESH = android.view.Menu.FIRST + 4;

	/**
	 * Returns once the adapter has rows or an empty view is attached, which covers both populated
	 * and empty folders.
	 */
	private static ListView listOf(CloudListActivity list) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.cloud_list);
		waitFor(() -> count(lv) > 0 || lv.getEmptyView() != null);
		return lv;
	}

	/**
	 * The unchecked cast lets callers assign the group's current child to whichever activity type
	 * they expect; a wrong expectation fails at the assignment.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T child(ActivityGroup group) {
		return (T) group.getLocalActivityManager().getCurrentActivity();
	}

	/** Rows of the list adapter (the footer not counted). */
	private static int count(ListView lv) {
		// Subtracting footers keeps the "more" row out of the count; with no adapter yet the count
		// is 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/**
	 * Reads names from the adapter rather than from the views, so it includes rows that are off
	 * screen.
	 */
	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count(lv); i++) {
			names.add(((MetaModel) lv.getAdapter().getItem(i)).getFullname());
		}
		return names;
	}

	private static List<String> sorted(List<String> list) {
		List<String> copy = new ArrayList<String>(list);
		Collections.sort(copy);
		return copy;
	}

	/** The album grid's names, without the padding cells. */
	private static List<String> albumNames(ListView grid) {
		List<String> names = new ArrayList<String>();
		// The adapter null check is inside the loop condition, so an unset adapter yields an empty
		// list instead of throwing.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			MetaModel m = (MetaModel) grid.getAdapter().getItem(i);
			if (!(m instanceof ImageFolderModel && ((ImageFolderModel) m).isDummy())) {
				names.add(m.getFullname());
			}
		}
		return names;
	}

	/** The list row on screen that shows the item's name. */
	private static View row(ListView lv, String name) {
		// Only views currently attached to the list are searched, so a row scrolled out of the
		// window is reported as missing.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View child = lv.getChildAt(i);
			TextView t = (TextView) child.findViewById(R.id.cloud_list_file_name);
			if (t != null && name.equals(t.getText().toString())) {
				return child;
			}
		}
		throw new AssertionError("no row " + name + " in " + names(lv));
	}

	private static void tap(ListView lv, String name) {
		View row = row(lv, name);
		int position = lv.getPositionForView(row);
		// The position is passed as both position and id.
		lv.performItemClick(row, position, position);
		idle();
	}

	/** Taps the (i) button of a row and runs the detail screen it starts. */
	private static FileDetailInfoActivity openDetail(ListView lv, String name) throws Exception {
		// `startNext()` builds the activity from the intent the button started, so the caller gets
		// the real detail instance, file or folder subclass.
		row(lv, name).findViewById(R.id.cloud_list_detail_btn).performClick();
		return startNext();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String emptyText(ListView lv) {
		View empty = lv.getEmptyView();
		// Returns null when there is no empty view or it is hidden, so a populated list never
		// matches an expected empty message.
		return empty == null || empty.getVisibility() != View.VISIBLE ? null : ((TextView) empty).getText().toString();
	}

	/** Values of the detail screen's media rows (EXIF, video or music). */
	private static List<String> mediaRows(Activity detail) {
		List<String> values = new ArrayList<String>();
		// Each row's value is the child tagged `field_value`; rows are read in table order, which
		// the video assertion relies on.
		TableLayout table = (TableLayout) detail.findViewById(R.id.detail_info_second_table_layout);
		for (int i = 0; i < table.getChildCount(); i++) {
			View v = ((TableRow) table.getChildAt(i)).findViewWithTag("field_value");
			values.add(((TextView) v).getText().toString());
		}
		return values;
	}

	private static String label(Activity a, String key) {
		// Any key other than `name`, `kind` or `size` maps to the time label, which is how
		// `modified` is resolved.
		int id = key.equals("name") ? R.string.menu_orderby_name : key.equals("kind") ? R.string.menu_orderby_kind
				: key.equals("size") ? R.string.menu_orderby_size : R.string.menu_orderby_time;
		return a.getString(id);
	}

	private static void clickSortItem(String label) {
		// The popup is the most recent one the application showed; it must still be open when the
		// item is clicked.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) popup.getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			// Assumes every popup child is a `Button` and matches on its visible label.
			if (label.equals(((Button) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no sort item " + label);
	}

	private static Button titleButton(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches the whole decor view by text and returns the first match that is a `Button`,
		// skipping title text views with the same string.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button) {
				return (Button) v;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The folder listing requests, newest first. */
	private static List<StubServers.Req> listingRequests() {
		List<StubServers.Req> list = new ArrayList<StubServers.Req>();
		// Only requests to `cloud.example` whose path starts with the metadata prefix count as
		// listings.
		for (StubServers.Req r : servers.received("cloud.example")) {
			if (r.path.startsWith("/disk/api/0/metadata/")) {
				// Inserting each match at the front reverses the received order, so index 0 is the
				// last request received.
				list.add(0, r);
			}
		}
		return list;
	}

	private static int listings() {
		return listingRequests().size();
	}

	/** One parameter of the folder listing requests, newest first. */
	private static List<String> listing(String param) {
		List<String> values = new ArrayList<String>();
		for (StubServers.Req r : listingRequests()) {
			values.add(r.p(param));
		}
		return values;
	}

	private static boolean requested(String path) {
		// Unlike `listingRequests`, this scans requests to every host, because the thumbnail
		// request is checked only by path.
		for (StubServers.Req r : servers.received) {
			if (r.path.equals(path)) {
				return true;
			}
		}
		return false;
	}

	/** The device loses (or gets back) its network: no connection, and no host answers. */
	private static void offline(boolean off) {
		// Both Wi-Fi and mobile info are replaced, so no network type reports a connection;
		// `servers.offline` then makes the stub refuse requests as well.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(off ? DetailedState.DISCONNECTED : DetailedState.CONNECTED, type, 0,
					true, off ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED));
		}
		servers.offline = off;
	}

	// ---- file contents ----

	private static byte[] image(String format, int w, int h) throws Exception {
		// Paints one pixel per column; `x % h` wraps the row index so widths greater than the
		// height stay in bounds.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			img.setRGB(x, x % h, 0x3366CC);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// `ImageIO.write` returns false when no writer exists for the format; the assertion makes
		// that a test failure instead of an empty payload.
		assertTrue(ImageIO.write(img, format, out));
		return out.toByteArray();
	}

	/** A JPEG carrying an EXIF block with the camera model and the time it was taken. */
	private static byte[] jpegWithExif(int w, int h, String model, String taken) throws Exception {
		// Both strings get a trailing NUL, and the ASCII entry counts below include it.
		byte[] m = (model + "\0").getBytes(LATIN1), t = (taken + "\0").getBytes(LATIN1);
		// `exifIfd` = 8 (header) + 2 (entry count) + 2*12 (two entries) + 4 (next offset) = 38;
		// `data` = 38 + 2 + 12 + 4 = 56, where the two strings start. Offsets are relative to the
		// start of the TIFF header.
		int exifIfd = 8 + 2 + 2 * 12 + 4, data = exifIfd + 2 + 12 + 4;
		ByteBuffer tiff = ByteBuffer.allocate(data + m.length + t.length);
		// Big-endian byte order, magic 42, and the first directory at offset 8, directly after
		// this header.
		tiff.put("MM".getBytes(LATIN1)).putShort((short) 42).putInt(8);
		tiff.putShort((short) 2);
		// ASCII entry (type 2) holding the camera model: count is the model's byte length, value
		// offset points at `data`.
		tiff.putShort((short) 0x0110).putShort((short) 2).putInt(m.length).putInt(data);
		// A LONG entry (type 4, count 1) whose value is the offset of the second directory at 38.
		tiff.putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(exifIfd);
		tiff.putInt(0);
		tiff.putShort((short) 1);
		// The second directory's single ASCII entry holds the capture time, stored right after the
		// model bytes.
		tiff.putShort((short) 0x9003).putShort((short) 2).putInt(t.length).putInt(data + m.length);
		tiff.putInt(0);
		tiff.put(m).put(t);
		byte[] jpeg = image("jpg", w, h);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies only the first two bytes of the encoded JPEG, its start marker, so the APP1
		// segment sits right after it.
		out.write(jpeg, 0, 2);
		// The segment length counts its own 2 length bytes, the 6-byte `Exif\0\0` header and the
		// TIFF block; with the 8-character model and 19-character time that is 2 + 6 + (56 + 8 +
		// 20) = 92.
		int length = 2 + 6 + tiff.capacity();
		out.write(new byte[] {(byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length});
		out.write("Exif\0\0".getBytes(LATIN1));
		out.write(tiff.array());
		// Appends the rest of the original JPEG after the inserted segment, so the image data
		// stays decodable.
		out.write(jpeg, 2, jpeg.length - 2);
		return out.toByteArray();
	}

	/** An MP3 file: an ID3v2.3 tag (title, artist, length in ms) and one silent MPEG frame. */
	private static byte[] mp3(String title, String artist, int millis) throws Exception {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		// The length tag carries milliseconds as text; 42000 is what the detail screen must show
		// as 00:42.
		String[][] tags = {{"TIT2", title}, {"TPE1", artist}, {"TLEN", String.valueOf(millis)}};
		for (String[] tag : tags) {
			byte[] text = tag[1].getBytes(LATIN1);
			frames.write(tag[0].getBytes(LATIN1));
			// Writes a 4-byte big-endian size followed by 2 zero flag bytes; the size counts the
			// encoding byte plus the text.
			frames.write(ByteBuffer.allocate(6).putInt(text.length + 1).array());
			// Encoding byte 0 marks the text as ISO-8859-1, matching `LATIN1`.
			frames.write(0);
			frames.write(text);
		}
		int size = frames.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("ID3".getBytes(LATIN1));
		// Version 3.0, no flags, then the tag size split into four 7-bit bytes with the high bit
		// clear; for example a size of 200 becomes 0, 0, 1, 72.
		out.write(new byte[] {3, 0, 0, (byte) (size >> 21 & 127), (byte) (size >> 14 & 127), (byte) (size >> 7 & 127), (byte) (size & 127)});
		frames.writeTo(out);
		// A 4-byte frame header followed by 413 zero bytes gives a 417-byte frame after the tag.
		out.write(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0});
		out.write(new byte[413]);
		return out.toByteArray();
	}

	/** An MP4 file's movie box: the duration and one track of the given size. */
	private static byte[] mp4(int w, int h, int seconds) {
		// 8 bytes of `moov` header, a 32-byte `mvhd`, 8 bytes of `trak` header and a 20-byte
		// `tkhd`: 68 bytes in total.
		ByteBuffer b = ByteBuffer.allocate(8 + 32 + 8 + 20);
		b.putInt(b.capacity()).put("moov".getBytes(LATIN1));
		// A timescale of 1000 makes the duration field milliseconds: 5 seconds are written as
		// 5000.
		b.putInt(32).put("mvhd".getBytes(LATIN1)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000).putInt(0);
		b.putInt(28).put("trak".getBytes(LATIN1));
		// Width and height are shifted into 16.16 fixed point, so 320 is written as `320 << 16`.
		b.putInt(20).put("tkhd".getBytes(LATIN1)).putInt(0).putInt(w << 16).putInt(h << 16);
		return b.array();
	}
}
