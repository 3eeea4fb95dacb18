/*
 * Robolectric tests for new folder, delete, rename, move, star and empty recycle bin. Each test
 * works through the app's screens against the stub servers, then checks both the requests received
 * and the resulting CloudStore nodes. Most tests seed servers.store and open the Cloud tab through
 * cloud(), which waits for the root folder's metadata request. They then tap menu items, rows,
 * select-bar buttons and dialog buttons. Screens the app starts are run with startNext, and their
 * results are handed back with returnResult. Dialog checks read the latest AlertDialog.
 */
package net.daum.android.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.daum.android.cloud.activity.CloudListActivity;
import net.daum.android.cloud.activity.DaumCloudMainTabActivity;
import net.daum.android.cloud.activity.FileDetailViewActivity;
import net.daum.android.cloud.activity.MoveFolderSelectorActivity;
import net.daum.android.cloud.activity.PhotoTotalListActivity;
import net.daum.android.cloud.activity.setting.SettingActivity;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.EditDialog;
import net.daum.android.cloud.widget.TitlebarView;
import stubserver.CloudStore.Node;
import stubserver.StubServers.Req;

/**
 * New folder, delete, rename, move, star and empty recycle bin, each from the Cloud tab
 * (or the detail screen it opens, or the Settings tab), against the replacement cloud store.
 */
public class FileOperationJobsTest extends AppTest {
	/** CloudListActivity's menu items. */
	private static final int MENU_NEWFOLDER = Menu.FIRST + 1, MENU_DELETE = Menu.FIRST + 3, MENU_MOVE = Menu.FIRST + 6;

	/**
	 * Five bytes, so recycle-bin sizes below are multiples of 5.
	 */
	private static final byte[] TEXT = "hello".getBytes();

	/**
	 * The store's root folder id, which is also the Cloud tab's home folder.
	 */
	private String root() {
		return servers.store.rootId;
	}

	// ---- new folder ----

	@Test
	public void newFolderIsMadeInCurrentFolderAndListed() throws Exception {
		CloudListActivity cloud = cloud();
		EditDialog dialog = newFolderDialog(cloud);
		type(dialog, "Photos 2012");
		clickPositive(dialog);
		waitForRows(cloud, "Photos 2012");

		Node made = child(root(), "Photos 2012");
		// The new folder is created under the root on the server, as a directory.
		assertTrue(made.dir);
	}

	@Test
	public void newFolderNameChecks() throws Exception {
		servers.store.mkdir(root(), "Docs");
		CloudListActivity cloud = cloud();
		waitForRows(cloud, "Docs");
		EditDialog dialog = newFolderDialog(cloud);

		// Paired by index with the messages: blank gives the empty-name message, * and backslash
		// give the special-character message, ".." gives the invalid-name message. Each is caught
		// without closing the dialog.
		String[] names = { "  ", "a*b", "x\\y", ".." };
		int[] messages = { R.string.filename_empty, R.string.filename_invalid_special, R.string.filename_invalid_special, R.string.filename_invalid };
		for (int i = 0; i < names.length; i++) {
			type(dialog, names[i]);
			clickPositive(dialog);
			assertEquals(names[i], cloud.getString(messages[i]), latestMessage());
			assertTrue("the dialog stays open", dialog.isShowing());
		}
		// A duplicate passes the local checks, and the server's duplicate answer is shown. The
		// store and the list still hold only Docs.
		type(dialog, "Docs");
		clickPositive(dialog);
		waitForMessage(cloud.getString(R.string.exception_duplicate_name));
		assertEquals(Arrays.asList("Docs"), names(servers.store.children(servers.store.node(root()))));
		assertEquals(Arrays.asList("Docs"), rows(cloud));

		EditDialog again = newFolderDialog(cloud); // the same dialog, used a second time
		type(again, "a*b");
		clickPositive(again);
		assertEquals(cloud.getString(R.string.filename_invalid_special), latestMessage());
		assertTrue("the dialog stays open", again.isShowing());
	}

	// ---- delete ----

	@Test
	public void deleteSelectAllSendsAtMostTenFilesACallAndFillsRecycleBin() throws Exception {
		// One folder holding inner.txt plus 11 root files makes 12 rows. Expected batches: the
		// folder alone, then 10 files, then 1. The bin then holds 11 root files plus inner.txt, 12
		// × 5 = 60 bytes.
		Node folder = servers.store.mkdir(root(), "Old");
		servers.store.put(folder.id, "inner.txt", TEXT, false);
		for (int i = 0; i < 11; i++) {
			servers.store.put(root(), "f" + i + ".txt", TEXT, false);
		}
		CloudListActivity cloud = cloud();
		waitFor(() -> rows(cloud).size() == 12);

		cloud.onOptionsItemSelected(new RoboMenuItem(MENU_DELETE));
		idle();
		// The right action of the top title bar item checks every row.
		topTitlebarItem(cloud).getRightActionView().performClick(); // select all
		idle();
		actionButton(cloud, R.id.cloud_list_delete_view).performClick();
		waitFor(() -> rows(cloud).isEmpty());

		List<Integer> batches = new ArrayList<Integer>();
		for (Req r : calls("/disk/api/0/fileops/delete")) {
			// A request's batch size is its fileid and folderid parameters together.
			batches.add(r.all("fileid").size() + r.all("folderid").size());
			assertTrue("a folder goes alone", r.all("folderid").isEmpty() || r.all("fileid").isEmpty());
		}
		assertEquals(Arrays.asList(1, 10, 1), batches);
		assertTrue(servers.store.children(servers.store.node(root())).isEmpty());
		assertEquals(12 * TEXT.length, servers.store.recycleBin());
		waitFor(() -> cloud.getString(R.string.br_delete_complete).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void deleteNeedsACheckedRowAndDeletesOnlyTheCheckedOne() throws Exception {
		servers.store.put(root(), "keep.txt", TEXT, false);
		servers.store.put(root(), "drop.png", TEXT, false);
		CloudListActivity cloud = cloud();
		waitFor(() -> rows(cloud).size() == 2);
		// the Photo tab has shown the one photo
		DaumCloudMainTabActivity tabs = (DaumCloudMainTabActivity) cloud.getParent();
		// Tab 1 is an ActivityGroup, and the photo list is its current embedded activity.
		PhotoTotalListActivity photos = (PhotoTotalListActivity) ((ActivityGroup) tab(tabs, 1)).getLocalActivityManager().getCurrentActivity();
		ListView grid = (ListView) photos.findViewById(R.id.photo_total_list);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		tab(tabs, 0);

		cloud.onOptionsItemSelected(new RoboMenuItem(MENU_DELETE));
		idle();
		actionButton(cloud, R.id.cloud_list_delete_view).performClick();
		// Nothing checked: a message shows and no delete request is sent.
		assertEquals(cloud.getString(R.string.dialog_msg_select_delete_file), latestMessage());
		assertTrue(calls("/disk/api/0/fileops/delete").isEmpty());

		clickRow(cloud, "drop.png");
		actionButton(cloud, R.id.cloud_list_delete_view).performClick();
		waitFor(() -> rows(cloud).equals(Arrays.asList("keep.txt")));
		assertEquals(Arrays.asList("keep.txt"), names(servers.store.children(servers.store.node(root()))));

		// back on the Photo tab the last photo is gone, and it reloads only once
		tab(tabs, 1);
		// A focus change makes the photo list reload. A second one must not start another load, so
		// the latest dialog is not showing.
		photos.onWindowFocusChanged(true);
		waitFor(() -> grid.getAdapter().getCount() == 0);
		assertEquals(photos.getString(R.string.empty_image), ((TextView) grid.getEmptyView()).getText().toString());
		photos.onWindowFocusChanged(true);
		assertFalse("no new load", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void deleteFromFileScreenAfterConfirm() throws Exception {
		Node doc = servers.store.put(root(), "report.txt", TEXT, false);
		CloudListActivity cloud = cloud();
		waitForRows(cloud, "report.txt");

		Activity screen = openRow(cloud, "report.txt");
		assertTrue(screen instanceof FileDetailViewActivity);
		screen.findViewById(R.id.file_info_button_delete).performClick();
		assertEquals(cloud.getString(R.string.dialog_msg_delete), latestMessage());
		// Confirming deletes the file, and the detail screen finishes. Its result is passed back
		// by hand so the list refreshes.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> screen.isFinishing());
		returnResult(cloud, screen);

		assertTrue(rows(cloud).isEmpty());
		assertNull(servers.store.node(doc.id));
		assertEquals(TEXT.length, servers.store.recycleBin());
	}

	// ---- rename ----

	@Test
	public void renameFileKeepsExtensionApartAndRenameFolder() throws Exception {
		Node file = servers.store.put(root(), "draft.txt", TEXT, false);
		Node folder = servers.store.mkdir(root(), "Misc");
		CloudListActivity cloud = cloud();
		waitFor(() -> rows(cloud).size() == 2);

		// The name is split at its last dot: "final.v2" goes as filename and "txt" as extension;
		// the store joins them again.
		rename(cloud, "draft.txt", "final.v2.txt");
		Req call = calls("/disk/api/0/file/rename").get(0);
		assertEquals("final.v2", call.p("filename"));
		assertEquals("txt", call.p("extension"));
		assertEquals("final.v2.txt", servers.store.node(file.id).name);

		rename(cloud, "Misc", "Archive");
		assertEquals("Archive", servers.store.node(folder.id).name);
		assertEquals(Arrays.asList("Archive", "final.v2.txt"), rows(cloud));
	}

	@Test
	public void renameToAnExistingNameShowsDuplicate() throws Exception {
		servers.store.mkdir(root(), "A");
		servers.store.mkdir(root(), "B");
		servers.store.put(root(), "x.txt", TEXT, false);
		servers.store.put(root(), "y.txt", TEXT, false);
		CloudListActivity cloud = cloud();
		waitFor(() -> rows(cloud).size() == 4);

		// Folder B is renamed to A and y.txt to x.txt. Each gets the server's duplicate answer,
		// and all four names stay as they were.
		for (String[] c : new String[][] { { "B", "A" }, { "y.txt", "x.txt" } }) {
			Activity info = openDetail(cloud, c[0]);
			EditDialog dialog = renameDialog(info);
			type(dialog, c[1]);
			clickPositive(dialog);
			waitForMessage(cloud.getString(R.string.exception_duplicate_name));
		}
		assertEquals(Arrays.asList("A", "B", "x.txt", "y.txt"), names(servers.store.children(servers.store.node(root()))));
	}

	// ---- move ----

	@Test
	public void moveCheckedItemsToPickedFolder() throws Exception {
		Node target = servers.store.mkdir(root(), "Target $"); // the picked folder's name goes into a message as it is
		Node sub = servers.store.mkdir(root(), "Sub");
		Node file = servers.store.put(root(), "a.txt", TEXT, false);
		CloudListActivity cloud = cloud();
		waitFor(() -> rows(cloud).size() == 3);

		cloud.onOptionsItemSelected(new RoboMenuItem(MENU_MOVE));
		idle();
		clickRow(cloud, "Sub");
		clickRow(cloud, "a.txt");
		actionButton(cloud, R.id.cloud_list_move_view).performClick();
		MoveFolderSelectorActivity selector = startNext();
		ListView folders = (ListView) selector.findViewById(R.id.move_folder_selector_list);
		// Waits until folders beyond the first entry have loaded.
		waitFor(() -> folders.getAdapter().getCount() > 1);
		clickItem(folders, "Target $");
		selector.findViewById(R.id.move_folder_selector_btn).performClick();
		returnResult(cloud, selector);
		waitFor(() -> rows(cloud).equals(Arrays.asList("Target $")));

		// Both the checked folder and the checked file now have the picked folder as parent.
		assertEquals(target.id, servers.store.node(sub.id).parentId);
		assertEquals(target.id, servers.store.node(file.id).parentId);
	}

	@Test
	public void moveNeedsCheckedItemsAPickedFolderAndAnotherFolder() throws Exception {
		servers.store.mkdir(root(), "Target");
		Node file = servers.store.put(root(), "a.txt", TEXT, false);
		CloudListActivity cloud = cloud();
		waitFor(() -> rows(cloud).size() == 2);

		cloud.onOptionsItemSelected(new RoboMenuItem(MENU_MOVE));
		idle();
		// With nothing checked, the move button asks for items before opening the selector.
		actionButton(cloud, R.id.cloud_list_move_view).performClick();
		assertEquals(cloud.getString(R.string.dialog_msg_select_move_file), latestMessage());

		clickRow(cloud, "a.txt");
		actionButton(cloud, R.id.cloud_list_move_view).performClick();
		MoveFolderSelectorActivity selector = startNext();
		ListView folders = (ListView) selector.findViewById(R.id.move_folder_selector_list);
		waitFor(() -> folders.getAdapter().getCount() > 1);
		// Confirming without a picked folder asks for one.
		selector.findViewById(R.id.move_folder_selector_btn).performClick();
		assertEquals(cloud.getString(R.string.dialog_msg_select_move_folder), latestMessage());

		clickItem(folders, 0); // "cloud home", the folder it is in now
		assertEquals(root(), ((MetaModel) folders.getAdapter().getItem(0)).getId());
		// Picking the folder the items are already in shows a message at once. It does not count
		// as a pick: confirming still asks for a folder, the selector stays open and the file does
		// not move.
		assertEquals(cloud.getString(R.string.dialog_title_move_to_same_folder), latestMessage());
		selector.findViewById(R.id.move_folder_selector_btn).performClick();
		assertEquals(cloud.getString(R.string.dialog_msg_select_move_folder), latestMessage());
		assertFalse(selector.isFinishing());
		assertEquals(root(), servers.store.node(file.id).parentId);
	}

	// ---- star ----

	@Test
	public void starButtonTogglesTheStar() throws Exception {
		Node doc = servers.store.put(root(), "memo.txt", TEXT, false);
		CloudListActivity cloud = cloud();
		waitForRows(cloud, "memo.txt");
		Activity screen = openRow(cloud, "memo.txt");
		View star = screen.findViewById(R.id.file_detail_star);
		assertEquals(View.GONE, star.getVisibility());

		// Each tap sends a flag request; staryn is Y the first time and N the second, and the star
		// icon follows.
		screen.findViewById(R.id.file_info_button_star).performClick();
		waitFor(() -> star.getVisibility() == View.VISIBLE);
		assertTrue(servers.store.node(doc.id).star);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		screen.findViewById(R.id.file_info_button_star).performClick();
		waitFor(() -> star.getVisibility() == View.GONE);
		assertFalse(servers.store.node(doc.id).star);
		assertEquals(Arrays.asList("Y", "N"), Arrays.asList(calls("/disk/api/0/fileops/flag").get(0).p("staryn"),
				calls("/disk/api/0/fileops/flag").get(1).p("staryn")));
	}

	// ---- empty recycle bin ----

	@Test
	public void emptyRecycleBinFromSettings() throws Exception {
		// Marked deleted, the file counts toward the recycle bin, so Settings shows 5 bytes.
		servers.store.put(root(), "gone.txt", TEXT, false).deleted = true;
		DaumCloudMainTabActivity tabs = signIn();
		SettingActivity settings = tab(tabs, 3);
		View recycle = settings.findViewById(R.id.setting_quota_recycle);
		TextView info = (TextView) recycle.findViewById(R.id.setting_item_info);
		waitFor(() -> info.getText().toString().equals(binSize(settings, TEXT.length)));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the screen's tap guard lapses
		recycle.performClick();
		assertEquals(settings.getString(R.string.dialog_title_empty_recyclebin), latestMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitForMessage(settings.getString(R.string.dialog_title_empty_recyclebin_success));

		assertEquals(0, servers.store.recycleBin());
		// After emptying, no node is left marked deleted, and the row shows size 0.
		assertFalse(servers.store.nodes.values().stream().anyMatch(n -> n.deleted));
		assertEquals(binSize(settings, 0), info.getText().toString());
	}

	// ---- helpers ----

	/** Signs in and shows the Cloud tab with the root folder loaded. */
	private static CloudListActivity cloud() throws Exception {
		DaumCloudMainTabActivity tabs = signIn();
		CloudListActivity cloud = tab(tabs, 0);
		// The root folder's metadata request must have arrived; idle then lets the list fill from
		// the answer.
		waitFor(() -> calls("/disk/api/0/metadata/" + servers.store.rootId + "/").size() > 0);
		idle();
		return cloud;
	}

	private static List<Req> calls(String path) {
		List<Req> list = new ArrayList<Req>();
		// Matches are copied under the list's monitor, so callers get their own list to iterate.
		// Paths must match exactly.
		synchronized (servers.received) {
			for (Req r : servers.received) {
				if (r.path.equals(path)) {
					list.add(r);
				}
			}
		}
		return list;
	}

	private static Node child(String parentId, String name) {
		for (Node n : servers.store.children(servers.store.node(parentId))) {
			if (n.name.equals(name)) {
				return n;
			}
		}
		// A missing child fails the test instead of returning null.
		throw new AssertionError("no " + name);
	}

	private static List<String> names(List<Node> nodes) {
		List<String> names = new ArrayList<String>();
		for (Node n : nodes) {
			names.add(n.name);
		}
		return names;
	}

	private static ListView list(Activity cloud) {
		return (ListView) cloud.findViewById(R.id.cloud_list);
	}

	/** The names the list's rows show, as drawn by its adapter. */
	private static List<String> rows(Activity cloud) {
		ListView lv = list(cloud);
		ListAdapter adapter = lv.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only MetaModel items count, so non-file rows are skipped. Each row is drawn fresh
			// with no convertView, whatever is on screen.
			if (adapter.getItem(i) instanceof MetaModel) {
				View row = adapter.getView(i, null, lv);
				names.add(((TextView) row.findViewById(R.id.cloud_list_file_name)).getText().toString());
			}
		}
		return names;
	}

	private static void waitForRows(Activity cloud, String... names) throws Exception {
		waitFor(() -> rows(cloud).containsAll(Arrays.asList(names)));
	}

	private static int position(ListView lv, String name) {
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Matched on the full name, extension included. A missing name fails the test.
			if (item instanceof MetaModel && ((MetaModel) item).getFullname().equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Taps a row: in a select mode the row's checkable view toggles. */
	private static void clickRow(Activity cloud, String name) {
		clickItem(list(cloud), name);
	}

	private static void clickItem(ListView lv, String name) {
		clickItem(lv, position(lv, name));
	}

	private static void clickItem(ListView lv, int i) {
		// The row view is drawn fresh, and the position is passed as the item id too.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		idle();
	}

	/** Taps a file row and runs the screen it opens. */
	private static Activity openRow(Activity cloud, String name) throws Exception {
		clickRow(cloud, name);
		return startNext();
	}

	/** Taps a row's detail button and runs the file or folder info screen. */
	private static Activity openDetail(Activity cloud, String name) throws Exception {
		ListView lv = list(cloud);
		int i = position(lv, name);
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.cloud_list_detail_btn).performClick();
		return startNext();
	}

	/** Renames through the info screen's rename button, then goes back to the list. */
	private static void rename(Activity cloud, String name, String newName) throws Exception {
		Activity info = openDetail(cloud, name);
		EditDialog dialog = renameDialog(info);
		// The dialog opens filled with the current full name.
		assertEquals(name, dialog.getEditTextView().getText().toString());
		type(dialog, newName);
		clickPositive(dialog);
		TextView shown = (TextView) info.findViewById(R.id.detail_filename);
		// The detail screen may break the name over lines, so newlines are dropped before
		// comparing.
		waitFor(() -> shown.getText().toString().replace("\n", "").equals(newName));
		// Back finishes the info screen, and its result then goes to the list so it shows the new
		// name.
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(cloud, info);
	}

	private static EditDialog renameDialog(Activity info) {
		info.findViewById(R.id.detail_rename_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the dialog fills in the name
		return (EditDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static EditDialog newFolderDialog(CloudListActivity cloud) {
		cloud.onOptionsItemSelected(new RoboMenuItem(MENU_NEWFOLDER));
		idle();
		return (EditDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void type(EditDialog dialog, String text) {
		dialog.getEditTextView().setText(text);
	}

	private static void clickPositive(AlertDialog dialog) {
		ShadowAlertDialog.reset(); // what shows next is the answer to this click
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	private static TitlebarView.TilebarItem topTitlebarItem(Activity cloud) {
		ViewGroup bar = (ViewGroup) cloud.findViewById(R.id.cloud_list_titlebar);
		// The last child of the title bar is taken as its top item.
		return (TitlebarView.TilebarItem) bar.getChildAt(bar.getChildCount() - 1);
	}

	/** The action button of a select bar (its only button). */
	private static Button actionButton(Activity cloud, int selectViewId) {
		// The select bar's second child holds the buttons.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) cloud.findViewById(selectViewId)).getChildAt(1);
		return (Button) buttons.getChildAt(0);
	}

	private static String latestMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// null when no alert dialog has shown since the last reset.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static void waitForMessage(String message) throws Exception {
		waitFor(() -> message.equals(latestMessage()));
	}

	/** The recycle-bin row's text for a size. */
	private static String binSize(Activity settings, long bytes) {
		// Built with the same template and size formatting the Settings row uses, so the strings
		// compare exactly.
		return StringUtils.getTemplateMessage(settings, R.string.setting_quota_recycle_template, StringUtils.getAbbrFilesize(bytes)).toString();
	}
}
