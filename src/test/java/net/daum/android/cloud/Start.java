package net.daum.android.cloud;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.daum.android.cloud.activity.DaumCloudMainTabActivity;

/**
 * The start: runs the app as the host does (DaumCloudApplication, then the launcher DaumCloud)
 * with the replacement servers up, signs in with the stub account through the sign-in form and
 * prints what each screen shows. Run with: mvn -q test -Dtest=Start
 * The account gets two folders and a file first, put there through the store's own calls.
 */
public class Start extends AppTest {

	@Test
	public void run() throws Exception {
		servers.store.mkdir(servers.store.rootId, "Documents");
		servers.store.mkdir(servers.store.rootId, "Photos");
		servers.store.put(servers.store.rootId, "readme.txt", "Files kept in the cloud.".getBytes("UTF-8"), false);

		Activity splash = launch().get();
		print("Splash", splash.getWindow().getDecorView());
		Activity login = startNext();
		print("Sign-in screen (" + login.getClass().getSimpleName() + ")", login.getWindow().getDecorView());
		System.out.println("  typing id \"" + servers.loginId + "\" and its password, then tapping the login button");
		((EditText) login.findViewById(R.id.mf_mlex_login_id)).setText(servers.loginId);
		((EditText) login.findViewById(R.id.mf_mlex_login_password)).setText(servers.loginPassword);
		login.findViewById(R.id.mf_mlex_login_btn).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		DaumCloudMainTabActivity tabs = startNext();
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			Activity content = tab(tabs, i);
			waitForScreen();
			print("Tab " + (i + 1) + " \"" + tabs.getTabHost().getCurrentTabTag() + "\" (" + content.getClass().getSimpleName() + ")",
					content.getWindow().getDecorView());
		}
		tab(tabs, 0);
	}

	private static void waitForScreen() throws Exception {
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	private static void print(String title, View root) {
		System.out.println("== " + title);
		List<String> lines = new ArrayList<String>();
		texts(root, lines, "  ");
		for (String line : lines) {
			System.out.println(line);
		}
	}

	/** The texts that a user sees, and the rows of each list as its adapter draws them. */
	private static void texts(View view, List<String> out, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			ListAdapter adapter = list.getAdapter();
			int n = adapter == null ? 0 : adapter.getCount();
			out.add(indent + "list, " + n + " rows:");
			for (int i = 0; i < n; i++) {
				if (adapter.getItem(i) == null) {
					continue;
				}
				List<String> row = new ArrayList<String>();
				texts(adapter.getView(i, null, list), row, "");
				out.add(indent + "  - " + join(row));
			}
			if (n == 0 && list.getEmptyView() != null) {
				texts(list.getEmptyView(), out, indent + "  ");
			}
			return;
		}
		if (view instanceof TextView && !(view instanceof EditText)) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(indent + text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out, indent);
			}
		}
	}

	private static String join(List<String> parts) {
		StringBuilder b = new StringBuilder();
		for (String s : parts) {
			b.append(b.length() == 0 ? "" : " | ").append(s.trim());
		}
		return b.toString();
	}
}
