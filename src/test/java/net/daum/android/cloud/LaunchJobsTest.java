/*
 * Drives the app end to end under Robolectric against the stub servers held in the inherited
 * servers field. Each test launches the app or signs in through helpers it inherits, then checks
 * which activity the next started intent names, what the latest alert dialog says, and what the
 * store and the preferences hold. Dialog buttons are pressed with clickDialog, and network results
 * are awaited with waitFor polling a Callable, so assertions about them come only after such a
 * wait. The private helpers at the end fill in the sign-in form, read the latest dialog's message,
 * collect list row names and find a WebView in a view tree.
 */
package net.daum.android.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import net.daum.android.cloud.activity.CloudListActivity;
import net.daum.android.cloud.activity.DaumCloudMainTabActivity;
import net.daum.android.cloud.activity.IDChainActivity;
import net.daum.android.cloud.activity.RealnameConfirmActivity;
import net.daum.android.cloud.activity.setting.SettingActivity;
import net.daum.android.cloud.dao.DaoManager;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.mf.ex.login.ui.BrowserActivity;
import net.daum.mf.ex.login.ui.LoginFormFragment;
import net.daum.mf.ex.login.ui.SimpleLoginActivity;

/** Launch, sign-in, account gating, log out and exit. */
public class LaunchJobsTest extends AppTest {

	@Test
	public void firstLaunchMakesTheAppFoldersAndOpensTheSignInForm() throws Exception {
		// On a fresh install the launch must lead to the sign-in form and leave both hidden
		// working folders under /sdcard/DaumCloud; the folder checks come after the launch because
		// the launch creates them.
		launch();
		assertEquals(SimpleLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(new File("/sdcard/DaumCloud/.tmp_u").isDirectory());
		assertTrue(new File("/sdcard/DaumCloud/.tmp_a").isDirectory());
	}

	@Test
	public void signInOpensTheMainTabsOnTheAccountsRootFolder() throws Exception {
		// Seeds the account root with one folder and one file before signing in, so the first list
		// load already holds both.
		servers.store.mkdir(servers.store.rootId, "Documents");
		servers.store.put(servers.store.rootId, "notes.txt", "abc".getBytes("UTF-8"), false);
		CloudListActivity cloud = tab(signIn(), 0);
		assertEquals(servers.store.rootId, CloudPreference.getInstance().getRootID());
		// rowNames reads getName, and the file shows as notes, not notes.txt; the names are
		// sorted, so the store's order does not affect the result.
		assertEquals("[Documents, notes]", rowNames(cloud).toString());
	}

	@Test
	public void signInFormRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		launch();
		SimpleLoginActivity login = startNext();
		// A password of a single space is refused before any request is made, and the empty-field
		// notice becomes the latest dialog.
		type(login, servers.loginId, " ");
		assertEquals(login.getString(R.string.mf_mlex_account_edit_text_empty_notification), latestDialogMessage());

		// Counts the issued tokens before the wrong attempt, so the end can check that the attempt
		// added none.
		int tokens = servers.authTokens.size();
		type(login, servers.loginId, "wrong");
		clickDialog(DialogInterface.BUTTON_POSITIVE); // auto login: yes
		// Waits until the portal host has received the login request and a dialog other than the
		// auto-login prompt is showing; that dialog is the failure message.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !servers.received("login.portal.example").isEmpty() && ShadowAlertDialog.getLatestAlertDialog().isShowing()
						&& !login.getString(R.string.mf_mlex_auto_login_alert).equals(latestDialogMessage());
			}
		});
		// The form stays open and the token count is unchanged, so a wrong password leaves no
		// session behind.
		assertFalse(login.isFinishing());
		assertEquals(tokens, servers.authTokens.size());
	}

	@Test
	public void withAutoLoginTheNextLaunchOpensTheMainTabsWithoutTheForm() throws Exception {
		signIn();
		// The next launch depends on this choice, which signIn sets to yes.
		assertTrue(CloudPreference.getInstance().isAutoLogin());
		// a major update is out: the launch offers it, and Cancel goes on to the main tabs
		servers.store.latestVersion = "1.7.0";
		servers.store.updateLevel = "major";
		Activity splash = launch().get();
		// The negative button is Cancel. This helper's latestDialogMessage does not require the
		// dialog to be showing, so the update text can still be read after the click.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(splash.getString(R.string.dialog_msg_update), latestDialogMessage());
		assertEquals(DaumCloudMainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		launch(); // offered once for this version
		// No update dialog comes before it this time, so the main tabs intent follows the launch
		// directly.
		assertEquals(DaumCloudMainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void anExpiredSessionSignsInAgainBeforeTheNextCommand() throws Exception {
		CloudListActivity cloud = tab(signIn(), 0);
		// TS holds a time in seconds. 3601 seconds back is just past an hour; for example, at
		// 1,700,000,000 the cookie carries 1,699,996,399. The next assert shows this counts as
		// expired.
		long anHourAgo = System.currentTimeMillis() / 1000 - 3601;
		DaoManager.getInstance().setCookieStore("TS=" + anHourAgo + "; HM_CU=expired");
		assertTrue(DaoManager.getInstance().isCookieExpired());
		// Clears the recorded requests, so any login request found later must come from the
		// refresh.
		servers.received.clear();
		servers.store.mkdir(servers.store.rootId, "New");
		cloud.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 4)); // the menu's Refresh
		// Waits until a fresh cookie has replaced the expired one, then checks that the portal was
		// asked to sign in again.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !DaoManager.getInstance().isCookieExpired();
			}
		});
		assertFalse(servers.received("login.portal.example").isEmpty());
	}

	@Test
	public void withoutTheAccountHostAppSimpleLoginAsksToInstallIt() throws Exception {
		launch();
		SimpleLoginActivity login = startNext();
		((CheckBox) login.findViewById(R.id.mf_mlex_simplelogin_check)).setChecked(true);
		idle();
		assertEquals(login.getString(R.string.mf_mlex_need_to_install_continue), latestDialogMessage());
	}

	@Test
	public void findIdFindPasswordAndJoinOpenTheirPagesInTheInAppBrowser() throws Exception {
		launch();
		SimpleLoginActivity login = startNext();
		// The buttons and the expected URLs are paired by index.
		int[] buttons = { R.id.mf_mlex_find_id_btn, R.id.mf_mlex_find_pw_btn, R.id.mf_mlex_regi_btn };
		String[] pages = { LoginFormFragment.FIND_ID_URL, LoginFormFragment.FIND_PASSWORD_URL, LoginFormFragment.JOIN_URL };
		for (int i = 0; i < buttons.length; i++) {
			login.findViewById(buttons[i]).performClick();
			BrowserActivity browser = startNext();
			// The page's WebView is found by walking the decor view tree rather than by looking up
			// an id.
			WebView web = findWebView(browser.getWindow().getDecorView());
			assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void anAccountWithoutItsRealNameConfirmedGetsTheConfirmScreen() throws Exception {
		// With gate 402 on the account call, the sign-in leads to the real-name confirm screen.
		gatedSignIn(402);
		assertEquals(RealnameConfirmActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void anAccountOfAnIdChainGetsTheIdChainScreen() throws Exception {
		// Gate 407 leads to the ID chain screen. The splash is kept so the chain screen's result
		// can be delivered back to it.
		DaumCloud splash = gatedSignIn(407);
		Intent chain = nextStarted();
		assertEquals(IDChainActivity.class.getName(), chain.getComponent().getClassName());

		// cancelled: the account screen again, where the user logs out and signs in with an account
		// that needs no chain, and the main tabs open
		IDChainActivity screen = Robolectric.buildActivity(IDChainActivity.class, chain).setup().get();
		pass(1000); // the login screen opens again only a second after it last opened
		screen.findViewById(R.id.id_chain_cancel_btn).performClick();
		// The result the cancelled chain screen set is handed to the splash's onActivityResult
		// through receiveResult, because the two activities were built separately.
		shadowOf(splash).receiveResult(chain, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		SimpleLoginActivity account = startNext();
		// Switching the gate to 200 before the new sign-in lets the next account through.
		servers.store.accountGate = 200;
		pass(1000);
		account.findViewById(R.id.logout).performClick();
		// Confirms the logout dialog; the sign-in form that opens next is filled and submitted,
		// and the auto-login prompt is answered yes.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		type(startNext(), servers.loginId, servers.loginPassword);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(DaumCloudMainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aCorporateAccountIsToldSoAndMustSignInAgain() throws Exception {
		// The account call answers 426 for this sign-in.
		servers.store.accountGate = 426;
		launch();
		SimpleLoginActivity login = startNext();
		type(login, servers.loginId, servers.loginPassword);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.getString(R.string.dialog_corp_account_err_msg).equals(latestDialogMessage());
			}
		});
		pass(1000); // the login screen opens again only a second after it last opened
		// Confirming the corporate-account message opens the sign-in form again instead of the
		// main tabs.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(SimpleLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void logOutFromSettingsClearsTheSessionAndOpensTheSignInForm() throws Exception {
		DaumCloudMainTabActivity tabs = signIn();
		// Tab index 3 is the Settings tab, as the SettingActivity result type requires.
		SettingActivity settings = tab(tabs, 3);
		pass(1000); // the login screen opens again only a second after it last opened
		settings.findViewById(R.id.setting_login_info).performClick();
		SimpleLoginActivity account = startNext();
		pass(1000);
		account.findViewById(R.id.logout).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Logout does not open the form itself. It goes back to the main tabs with
		// PARAM_INTENT_TO_LOGIN set.
		Intent back = nextStarted();
		assertEquals(DaumCloudMainTabActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra(DaumCloudMainTabActivity.PARAM_INTENT_TO_LOGIN, false));
		waitFor(new Callable<Boolean>() { // the logout runs in the background
			public Boolean call() {
				return DaoManager.getInstance().getCookie().getCookies().isEmpty() && !CloudPreference.getInstance().isAutoLogin();
			}
		});
		// onNewIntent is protected, so the test calls it by reflection with the intent the tabs
		// would receive; only then do the tabs open the sign-in form.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(tabs, "onNewIntent", org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, back));
		Intent form = nextStarted();
		assertEquals(SimpleLoginActivity.class.getName(), form.getComponent().getClassName());
	}

	@Test
	public void backAtTheRootAsksBeforeClosingTheApp() throws Exception {
		DaumCloudMainTabActivity tabs = signIn();
		CloudListActivity cloud = tab(tabs, 0);
		// Back at the root folder goes through onKeyDown, which shows the exit confirmation
		// instead of closing at once.
		cloud.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(cloud.getString(R.string.dialog_msg_daum_cloud_exit_confirm), latestDialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// After the confirmation the tabs activity itself is finishing, not only the list screen
		// inside it.
		assertTrue(tabs.isFinishing());
	}

	/** Signs in from the splash, which it returns, with the account call answering this gate. */
	private DaumCloud gatedSignIn(int gate) throws Exception {
		servers.store.accountGate = gate;
		DaumCloud splash = launch().get();
		SimpleLoginActivity login = startNext();
		type(login, servers.loginId, servers.loginPassword);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The gate stays set on the store after this returns; a caller that signs in again must
		// change it first, as the ID chain test does.
		return splash;
	}

	/**
	 * Fills both fields, presses the login button, then idles so the click's posted work runs.
	 * Callers that expect a request then answer the auto-login dialog.
	 */
	private static void type(Activity login, String id, String password) {
		((EditText) login.findViewById(R.id.mf_mlex_login_id)).setText(id);
		((EditText) login.findViewById(R.id.mf_mlex_login_password)).setText(password);
		login.findViewById(R.id.mf_mlex_login_btn).performClick();
		idle();
	}

	private static String latestDialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no dialog has been shown, and the message otherwise. Unlike the helper
		// of the same name in SettingsJobsTest, it does not require the dialog to be showing.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static java.util.List<String> rowNames(CloudListActivity cloud) {
		ListView list = (ListView) cloud.findViewById(R.id.cloud_list);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only MetaModel items count, so any adapter entry of another type is skipped before
			// sorting.
			if (item instanceof MetaModel) {
				names.add(((MetaModel) item).getName());
			}
		}
		java.util.Collections.sort(names);
		return names;
	}

	/**
	 * A depth-first search that returns the first WebView found, or null when the tree has none.
	 */
	private static WebView findWebView(android.view.View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
