/*
 * Drives the app's folder-sharing and export screens end to end under Robolectric against stub
 * servers, then checks both the screens and the stub store. Each test seeds the store held in
 * servers, signs in, opens a detail screen through the Cloud tab and taps through titlebar
 * buttons, list dialogs and alert dialogs. Activities started by a screen are taken one at a time
 * in start order. A finished screen's result reaches its caller only when the test copies its
 * result code and intent across. Many steps complete on later work, so tests wait with waitFor
 * until the expected state appears before asserting.
 */
package net.daum.android.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.daum.android.cloud.activity.CloudListActivity;
import net.daum.android.cloud.activity.ContactListActivity;
import net.daum.android.cloud.activity.DaumCloudMainTabActivity;
import net.daum.android.cloud.activity.ExportMailActivity;
import net.daum.android.cloud.activity.ExportMypeopleActivity;
import net.daum.android.cloud.activity.ExportSNSActivity;
import net.daum.android.cloud.activity.FileDetailInfoActivity;
import net.daum.android.cloud.activity.FolderDetailInfoActivity;
import net.daum.android.cloud.activity.ShareContactListActivity;
import net.daum.android.cloud.activity.ShareInviteListActivity;
import net.daum.android.cloud.activity.ShareListActivity;
import net.daum.android.cloud.activity.ShareManageListActivity;
import net.daum.android.cloud.activity.setting.SettingExportActivity;
import net.daum.android.cloud.activity.setting.SettingExportJoinActivity;
import net.daum.android.cloud.model.FellowModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.TitlebarView;
import stubserver.CloudStore;
import stubserver.ContactsStub;
import stubserver.StubServers;

/**
 * Folder sharing from the folder detail screen and export by mail, SNS, the messenger
 * and to another app from the file detail screen and the cloud list.
 */
public class ShareExportJobsTest extends AppTest {
	/**
	 * Owner given to folders that someone else shares with the signed-in user; the member list
	 * expects it as its first row.
	 */
	private static final String OWNER = "kim@example.com";

	// ---- invite ----

	@Test
	public void inviteTypedAndPickedAddressesSharesTheFolder() throws Exception {
		// A single contact with an address, so row 0 of the contact picker yields that address.
		ContactsStub.register().addEmail("Bob", "bob@example.com");
		CloudStore.Node trip = servers.store.mkdir(servers.store.rootId, "Trip");
		FolderDetailInfoActivity detail = detail(signIn(), "Trip");
		// For a folder not yet shared, the share button opens the invite screen; once a folder is
		// shared, the add-share button does instead.
		ShareInviteListActivity invite = click(detail, R.id.detail_info_share_btn);

		// One typed address and one picked address must give exactly two rows, typed one first.
		add(invite, "amy@example.com");
		invite.findViewById(R.id.share_invite_contact_btn).performClick();
		ShareContactListActivity contacts = startNext();
		pick(contacts, R.id.contact_list, 0);
		contacts.findViewById(R.id.contact_list_selected_btn).performClick();
		// The contact screen finishes on its selected button, but the picked address only appears
		// after its result is delivered to the invite screen.
		returnResult(invite, contacts);
		assertEquals(2, ((ListView) invite.findViewById(R.id.share_invite_list)).getAdapter().getCount());

		// The right titlebar button sends the invites; the success dialog must be confirmed before
		// the invite screen finishes and its result can go back to the detail screen.
		right(invite, R.id.share_invite_titlebar);
		dialog(invite, R.string.dialog_msg_invite_success, DialogInterface.BUTTON_POSITIVE);
		returnResult(detail, invite);
		// The store sets shareyn to "T" and keeps invitees in list order, and the detail screen
		// swaps the share button for the manage button.
		assertEquals("T", trip.shareyn);
		assertEquals(list("amy@example.com", "bob@example.com"), members(trip));
		assertTrue(visible(detail, R.id.detail_info_manage_share_btn));
		assertFalse(visible(detail, R.id.detail_info_share_btn));
	}

	/**
	 * Each refusal shows its own dialog, which must be dismissed before the next step: sending an
	 * empty list, adding the user's own address, an address with no top-level domain, and the same
	 * address twice. Only the first valid address stays listed, and no invite request reaches the
	 * stub host.
	 */
	@Test
	public void inviteRefusesEmptyListOwnMalformedAndRepeatedAddresses() throws Exception {
		ContactsStub.register();
		servers.store.mkdir(servers.store.rootId, "Trip");
		ShareInviteListActivity invite = click(detail(signIn(), "Trip"), R.id.detail_info_share_btn);

		right(invite, R.id.share_invite_titlebar);
		dialog(invite, R.string.dialog_msg_need_email_address, DialogInterface.BUTTON_POSITIVE);
		// The user's own address is built from the store's userId and the mail domain the app
		// pairs with it.
		add(invite, servers.store.userId + "@hanmail.net");
		dialog(invite, R.string.dialog_msg_share_host_email_address, DialogInterface.BUTTON_POSITIVE);
		add(invite, "amy@example");
		dialog(invite, R.string.dialog_msg_share_invalid_email_address, DialogInterface.BUTTON_POSITIVE);
		add(invite, "amy@example.com");
		// The second add of the same address brings the repeat dialog and leaves the list at one
		// row.
		add(invite, "amy@example.com");
		dialog(invite, R.string.dialog_msg_share_existed_email_address, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, ((ListView) invite.findViewById(R.id.share_invite_list)).getAdapter().getCount());
		assertTrue(invites().isEmpty());
	}

	/** 48 members and the host leave room for one more: the 50th; a member can't be invited again. */
	@Test
	public void inviteToASharedFolderStopsAtFiftyAndAtMembers() throws Exception {
		ContactsStub.register();
		CloudStore.Node trip = sharedByMe("Trip", 48);
		FolderDetailInfoActivity detail = detail(signIn(), "Trip");
		waitVisible(detail, R.id.detail_info_add_share_btn);
		final ShareInviteListActivity invite = click(detail, R.id.detail_info_add_share_btn);
		// The expected size label comes from the same template the screen uses, filled with "0"
		// and "1" for a folder with 48 members; the label is set only after the member count
		// loads, hence the wait.
		final String room = StringUtils.getTemplateMessage(invite, R.string.info_view_template_share_invite_list_size, "0", "1").toString();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return room.equals(((TextView) invite.findViewById(R.id.share_invite_list_size)).getText().toString());
			}
		});

		// m1 is already a member and is refused; new1 takes the last place and new2 goes over the
		// limit.
		add(invite, "m1@example.com");
		dialog(invite, R.string.dialog_msg_share_already_shared, DialogInterface.BUTTON_POSITIVE);
		add(invite, "new1@example.com");
		add(invite, "new2@example.com");
		dialog(invite, R.string.dialog_msg_share_exceed_count, DialogInterface.BUTTON_POSITIVE);
		right(invite, R.id.share_invite_titlebar);
		dialog(invite, R.string.dialog_msg_invite_success, DialogInterface.BUTTON_POSITIVE);
		// 48 seeded members plus new1 make 49 entries, with new1 appended at index 48 after
		// m1..m48.
		assertEquals(49, trip.fellows.size());
		assertEquals("new1@example.com", trip.fellows.get(48).get("inviteeMail"));
	}

	// ---- members ----

	@Test
	public void memberListsTheFolderMembers() throws Exception {
		// For a folder owned by someone else, the detail screen shows the member list button and
		// not the manage button.
		sharedWithMe("Club", "lee@example.com");
		FolderDetailInfoActivity detail = detail(signIn(), "Club");
		waitVisible(detail, R.id.detail_info_list_share_btn);
		assertFalse(visible(detail, R.id.detail_info_manage_share_btn));
		final ShareListActivity members = click(detail, R.id.detail_info_list_share_btn);

		final ListView list = (ListView) members.findViewById(R.id.share_list);
		// Rows arrive after a load, so the test waits for three: OWNER, then the user's own
		// address, then the other member.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		assertEquals(list(OWNER, servers.store.userId + "@hanmail.net", "lee@example.com"), mails(list.getAdapter()));
		// The size label uses the member-list template with the row count "3".
		assertEquals(StringUtils.getTemplateMessage(members, R.string.info_view_template_share_list_size, "3").toString(),
				((TextView) members.findViewById(R.id.share_list_size)).getText().toString());
	}

	// ---- manage ----

	@Test
	public void ownerSeversChosenMembersThenDropsTheShare() throws Exception {
		// Three members load as four rows: the user's own address, then m1, m2 and m3.
		CloudStore.Node trip = sharedByMe("Trip", 3);
		FolderDetailInfoActivity detail = detail(signIn(), "Trip");
		waitVisible(detail, R.id.detail_info_manage_share_btn);
		final ShareManageListActivity manage = click(detail, R.id.detail_info_manage_share_btn);
		final ListView list = (ListView) manage.findViewById(R.id.share_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 4;
			}
		});

		// Severing with nothing selected only asks for a selection.
		manage.findViewById(R.id.share_list_sever_btn).performClick();
		dialog(manage, R.string.dialog_msg_select_share_drop_mailaddress, DialogInterface.BUTTON_POSITIVE);
		// Row 2 is m2, because row 0 holds the user's own address; after severing, m2 is gone from
		// both the store and the list, which drops to three rows.
		pick(manage, R.id.share_list, 2);
		manage.findViewById(R.id.share_list_sever_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		assertEquals(list("m1@example.com", "m3@example.com"), members(trip));
		assertEquals(list(servers.store.userId + "@hanmail.net", "m1@example.com", "m3@example.com"), mails(list.getAdapter()));

		// Selecting all rows and severing drops the whole share: the screen finishes by itself,
		// the store clears shareyn and empties fellows, and the detail screen shows the share
		// button again once the result is delivered.
		manage.findViewById(R.id.share_list_select_all_btn).performClick();
		manage.findViewById(R.id.share_list_sever_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return manage.isFinishing();
			}
		});
		returnResult(detail, manage);
		assertNull(trip.shareyn);
		assertTrue(trip.fellows.isEmpty());
		assertTrue(visible(detail, R.id.detail_info_share_btn));
		assertFalse(visible(detail, R.id.detail_info_manage_share_btn));
	}

	// ---- leave ----

	@Test
	public void memberLeavesASharedFolder() throws Exception {
		CloudStore.Node club = sharedWithMe("Club", "lee@example.com");
		FolderDetailInfoActivity detail = detail(signIn(), "Club");
		// Leaving needs no confirmation dialog; afterwards the stub store has no node for the
		// folder and the detail screen falls back to the share button.
		waitVisible(detail, R.id.detail_info_withdraw_share_btn);

		detail.findViewById(R.id.detail_info_withdraw_share_btn).performClick();
		waitVisible(detail, R.id.detail_info_share_btn);
		assertFalse(visible(detail, R.id.detail_info_withdraw_share_btn));
		assertFalse(visible(detail, R.id.detail_info_list_share_btn));
		assertNull(servers.store.node(club.id));
	}

	// ---- mail ----

	@Test
	public void mailSendsTheFileToTypedAndPickedRecipients() throws Exception {
		ContactsStub.register().addEmail("Bob", "bob@example.com");
		servers.store.put(servers.store.rootId, "report.txt", "quarterly".getBytes(), false);
		FileDetailInfoActivity detail = detail(signIn(), "report.txt");
		// Entry 0 of the export dialog opens the mail screen.
		ExportMailActivity mail = export(detail, 0);

		// The typed address and the picked one are joined with ", " in the recipient field, typed
		// one first.
		text(mail, R.id.send_mail_tolist).setText("amy@example.com");
		mail.findViewById(R.id.send_mail_contact_btn).performClick();
		ContactListActivity contacts = startNext();
		pick(contacts, R.id.contact_list, 0);
		contacts.findViewById(R.id.contact_list_selected_btn).performClick();
		returnResult(mail, contacts);
		assertEquals("amy@example.com, bob@example.com", text(mail, R.id.send_mail_tolist).getText().toString());
		text(mail, R.id.send_mail_subj_edit).setText("Figures");

		// Once success is confirmed the mail screen finishes. The stored mail's "to" field wraps
		// each address in angle brackets, and its "files" field ends each name with a comma, so
		// one file gives "report.txt,".
		right(mail, R.id.send_mail_titlebar);
		dialog(mail, R.string.send_mail_success, DialogInterface.BUTTON_POSITIVE);
		assertTrue(mail.isFinishing());
		Map<String, String> sent = servers.store.mails.get(0);
		assertTrue(sent.get("to"), sent.get("to").contains("<amy@example.com>") && sent.get("to").contains("bob@example.com>"));
		assertEquals("Figures", sent.get("subject"));
		assertEquals("report.txt,", sent.get("files"));
	}

	/**
	 * An empty recipient field and a field whose second entry is not an address each get their own
	 * dialog, and no mail is stored.
	 */
	@Test
	public void mailRefusesEmptyAndMalformedRecipients() throws Exception {
		servers.store.put(servers.store.rootId, "report.txt", "quarterly".getBytes(), false);
		ExportMailActivity mail = export(detail(signIn(), "report.txt"), 0);

		right(mail, R.id.send_mail_titlebar);
		dialog(mail, R.string.dialog_title_send_mail_empty_address, DialogInterface.BUTTON_POSITIVE);
		text(mail, R.id.send_mail_tolist).setText("amy@example.com, bob");
		right(mail, R.id.send_mail_titlebar);
		dialog(mail, R.string.dialog_title_send_mail_invalid_address, DialogInterface.BUTTON_POSITIVE);
		assertTrue(servers.store.mails.isEmpty());
	}

	// ---- SNS ----

	@Test
	public void snsJoinsTheServiceThenPostsTheImage() throws Exception {
		// Entry 3 opens the SNS screen, which starts the export setting screen; that screen is
		// already finishing, and the join screen is started after it.
		CloudStore.Node beach = servers.store.put(servers.store.rootId, "beach.jpg", new byte[] {1, 2, 3}, false);
		ExportSNSActivity sns = export(detail(signIn(), "beach.jpg"), 3);

		SettingExportActivity setting = startNext();
		assertTrue(setting.isFinishing());
		SettingExportJoinActivity join = startNext();
		servers.store.sns.put("twitter", "amy_t"); // the user links the account on the join page
		// The left titlebar button finishes the join screen with RETURN_RESULT set to true.
		left(join, R.id.setting_export_join_titlebar);
		waitFor(finished(join));
		assertTrue(shadowOf(join).getResultIntent().getBooleanExtra(SettingExportActivity.RETURN_RESULT, false));
		// The join result is delivered to the SNS screen under the setting screen's intent, the
		// request the SNS screen made; with that result the SNS screen stays open.
		shadowOf(sns).receiveResult(setting.getIntent(), shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
		idle();
		assertFalse(sns.isFinishing());

		text(sns, R.id.export_sns_body).setText("At the beach");
		right(sns, R.id.export_sns_titlebar);
		dialog(sns, R.string.dialog_msg_export_success, DialogInterface.BUTTON_POSITIVE);
		assertTrue(sns.isFinishing());
		// The stored post holds the service name linked in the store, the typed message, the file
		// id and the user's id.
		Map<String, String> post = servers.store.snsPosts.get(0);
		assertEquals("twitter", post.get("service_name"));
		assertEquals("At the beach", post.get("message"));
		assertEquals(beach.id, post.get("fileid"));
		assertEquals(servers.store.userId, post.get("daum_user_id"));
	}

	/**
	 * Entry 3 on a file that is not an image only shows a dialog, and no screen is started.
	 */
	@Test
	public void snsRefusesANonImage() throws Exception {
		servers.store.put(servers.store.rootId, "report.txt", "quarterly".getBytes(), false);
		FileDetailInfoActivity detail = detail(signIn(), "report.txt");

		right(detail, R.id.file_or_folder_detail_titlebar);
		clickItem(3);
		dialog(detail, R.string.dialog_msg_export_image_only, DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- messenger ----

	@Test
	public void messengerGetsThePublicLinkAndTheMessage() throws Exception {
		// Registering an activity for ACTION_SEND with the default category and the "myp" scheme
		// lets intents for that scheme resolve to it.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName messenger = new ComponentName("net.daum.android.air", "net.daum.android.air.SendActivity");
		pm.addActivityIfNotPresent(messenger);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("myp");
		pm.addIntentFilterForActivity(messenger, filter);
		CloudStore.Node beach = servers.store.put(servers.store.rootId, "beach.jpg", new byte[] {1, 2, 3}, false);
		FileDetailInfoActivity detail = detail(signIn(), "beach.jpg");

		right(detail, R.id.file_or_folder_detail_titlebar);
		clickItem(2);
		// The first-use dialog must be confirmed before the messenger export screen starts.
		dialog(detail, R.string.dialog_msg_first_use_mypeople, DialogInterface.BUTTON_POSITIVE);
		ExportMypeopleActivity export = startNext();
		text(export, R.id.export_mypeople_body).setText("Look at this");
		right(export, R.id.export_mypeople_titlebar);

		// The send intent resolves to the registered activity and carries everything in its data
		// URI: the typed message, a link ending in the parent folder id and file id, and the app's
		// package name as appID.
		Intent sent = nextStarted();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(messenger.getClassName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(sent, 0).activityInfo.name);
		Uri uri = sent.getData();
		assertEquals("myp", uri.getScheme());
		assertEquals("Look at this", uri.getQueryParameter("message"));
		assertTrue(uri.getQueryParameter("url"), uri.getQueryParameter("url").endsWith("/" + beach.parentId + "/" + beach.id));
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), uri.getQueryParameter("appID"));
		assertTrue(export.isFinishing());
	}

	/**
	 * With no messenger registered, entry 2 shows a dialog and then opens a web page; the loop
	 * checks that no request path ends in retransmit.json, so that endpoint is not called in this
	 * case.
	 */
	@Test
	public void messengerAbsentShowsItsMessageAndTheDownloadPage() throws Exception {
		servers.store.put(servers.store.rootId, "beach.jpg", new byte[] {1, 2, 3}, false);
		FileDetailInfoActivity detail = detail(signIn(), "beach.jpg");

		right(detail, R.id.file_or_folder_detail_titlebar);
		clickItem(2);
		dialog(detail, R.string.dialog_msg_no_mypeople_app, DialogInterface.BUTTON_POSITIVE);
		Intent page = nextStarted();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString(), page.getDataString().startsWith("http"));
		for (StubServers.Req r : servers.received("cloud.daum.net")) {
			assertFalse(r.path.endsWith("retransmit.json"));
		}
	}

	// ---- send to another app ----

	@Test
	public void longPressSendsTheDownloadedFileToTheChosenApp() throws Exception {
		// A single activity accepting ACTION_SEND for text/plain is registered, and the test
		// expects the started intent to name that component directly.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.ShareActivity");
		pm.addActivityIfNotPresent(notes);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		pm.addIntentFilterForActivity(notes, filter);
		servers.store.put(servers.store.rootId, "report.txt", "quarterly".getBytes(), false);
		CloudListActivity cloud = tab(signIn(), 0);
		ListView list = (ListView) cloud.findViewById(R.id.cloud_list);
		int pos = position(list, "report.txt");

		// The long-press listener is called directly with a freshly built row view, its position
		// and id, which opens the item menu; entry 0 sends the file.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
		clickItem(0);
		Intent sent = nextStarted();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(notes, sent.getComponent());
		assertEquals("text/plain", sent.getType());
		// EXTRA_STREAM points at a local file whose bytes must equal what was put in the store.
		File file = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertArrayEquals("quarterly".getBytes(), java.nio.file.Files.readAllBytes(file.toPath()));
	}

	// ---- helpers ----

	/** The owner's folder shared with members m1..mN@example.com. */
	private static CloudStore.Node sharedByMe(String name, int members) {
		// shareyn is set to "T", the value the invite test sees after sharing, and each member
		// gets the user's id as fromDaumId.
		CloudStore.Node f = servers.store.mkdir(servers.store.rootId, name);
		f.shareyn = "T";
		for (int i = 1; i <= members; i++) {
			f.fellows.add(fellow("m" + i + "@example.com", servers.store.userId));
		}
		return f;
	}

	/** A folder that OWNER shares with this user and with other. */
	private static CloudStore.Node sharedWithMe(String name, String other) {
		// shareyn "F" and an owner other than the user; fellows hold the user's own address first
		// and then other, both with the same fromDaumId.
		CloudStore.Node f = servers.store.mkdir(servers.store.rootId, name);
		f.shareyn = "F";
		f.owner = OWNER;
		f.fellows.add(fellow(servers.store.userId + "@hanmail.net", "kim"));
		f.fellows.add(fellow(other, "kim"));
		return f;
	}

	private static Map<String, Object> fellow(String mail, String from) {
		// inviteNo is derived from the address, so members get distinct numbers as long as their
		// addresses differ.
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("inviteNo", "i-" + mail);
		m.put("inviteeMail", mail);
		m.put("fromDaumId", from);
		m.put("status", "Y");
		return m;
	}

	private static List<String> members(CloudStore.Node folder) {
		// Invitee addresses in stored order, for comparison with lists built by list(...).
		List<String> mails = new ArrayList<String>();
		for (Map<String, Object> m : folder.fellows) {
			mails.add((String) m.get("inviteeMail"));
		}
		return mails;
	}

	private static List<String> mails(ListAdapter adapter) {
		// Every adapter item must be a FellowModel, or the cast throws.
		List<String> mails = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			mails.add(((FellowModel) adapter.getItem(i)).getInviteeMail());
		}
		return mails;
	}

	private static List<String> invites() {
		// Paths ending in "/invite" among the requests the stub host received; an empty result
		// means no invite was sent.
		List<String> paths = new ArrayList<String>();
		for (StubServers.Req r : servers.received("cloud.daum.net")) {
			if (r.path.endsWith("/invite")) {
				paths.add(r.path);
			}
		}
		return paths;
	}

	private static List<String> list(String... items) {
		// An ArrayList whose equals compares elements in order, so it matches the lists that
		// members and mails return.
		List<String> l = new ArrayList<String>();
		for (String s : items) {
			l.add(s);
		}
		return l;
	}

	/** The row of the cloud list showing the named item, once the list has loaded. */
	private static int position(final ListView list, final String name) throws Exception {
		// A one-element array holds the result because the anonymous Callable cannot assign a
		// local variable; it starts at -1.
		final int[] pos = {-1};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = list.getAdapter();
				// The adapter can still be null before the list loads, in which case the check
				// returns false; rows that are not MetaModel are skipped.
				for (int i = 0; a != null && i < a.getCount(); i++) {
					Object item = a.getItem(i);
					if (item instanceof MetaModel && name.equals(((MetaModel) item).getFullname())) {
						pos[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return pos[0];
	}

	/** Taps the detail button of the named row on the Cloud tab: the detail screen. */
	private static <T extends Activity> T detail(DaumCloudMainTabActivity tabs, String name) throws Exception {
		// Tab 0 is the Cloud tab.
		CloudListActivity cloud = tab(tabs, 0);
		ListView list = (ListView) cloud.findViewById(R.id.cloud_list);
		int pos = position(list, name);
		// The row view is built from the adapter for that position rather than taken from the
		// list's children, and its detail button starts the detail screen.
		list.getAdapter().getView(pos, null, list).findViewById(R.id.cloud_list_detail_btn).performClick();
		return startNext();
	}

	/** Title button "Export" of the file detail screen, then the chosen entry: the export screen. */
	private static <T extends Activity> T export(FileDetailInfoActivity detail, int item) throws Exception {
		right(detail, R.id.file_or_folder_detail_titlebar);
		// Entry indexes used by the tests: 0 mail, 2 messenger, 3 SNS.
		clickItem(item);
		return startNext();
	}

	private static <T extends Activity> T click(Activity a, int button) throws Exception {
		a.findViewById(button).performClick();
		return startNext();
	}

	private static void right(Activity a, int titlebar) {
		((TitlebarView) a.findViewById(titlebar)).getTitlebarItem().getRightActionView().performClick();
		// idle runs work posted by the click before the caller continues.
		idle();
	}

	private static void left(Activity a, int titlebar) {
		((TitlebarView) a.findViewById(titlebar)).getTitlebarItem().getLeftActionView().performClick();
		idle();
	}

	private static EditText text(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/** Types an address into the invite screen and taps Add. */
	private static void add(ShareInviteListActivity invite, String address) {
		// idle afterwards puts any dialog or list change caused by Add in place before the next
		// check.
		text(invite, R.id.share_invite_text).setText(address);
		invite.findViewById(R.id.share_invite_add_btn).performClick();
		idle();
	}

	/** Taps a row of a multiple-choice list. */
	private static void pick(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// performItemClick gets the row view, the position and the adapter's id, as a real tap
		// would pass them.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** Taps an entry of the list dialog on screen. */
	private static void clickItem(int index) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Only a showing dialog that has a list view counts, so a plain message dialog
				// still on screen is not tapped.
				return d != null && d.isShowing() && d.getListView() != null;
			}
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	/** Waits for the dialog with the message, then taps one of its buttons. */
	private static void dialog(final Activity a, final int message, int button) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Matching the message text keeps the test from tapping an earlier dialog that is
				// still the latest one; String.valueOf turns the CharSequence message into a
				// String for the comparison.
				return d != null && d.isShowing() && a.getString(message).equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		clickDialog(button);
	}

	private static boolean visible(Activity a, int id) {
		// True only for VISIBLE; INVISIBLE and GONE both count as hidden.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void waitVisible(final Activity a, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return visible(a, id);
			}
		});
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Used with waitFor, so the wait ends once finish has been called on the activity.
				return a.isFinishing();
			}
		};
	}

	/** The finished callee's result goes back to its caller, as Android delivers it. */
	private static void returnResult(Activity caller, Activity callee) throws Exception {
		// The callee's own start intent stands for the request, and its result code and intent are
		// copied to the caller; idle lets the caller's result handling run.
		waitFor(finished(callee));
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}
}
