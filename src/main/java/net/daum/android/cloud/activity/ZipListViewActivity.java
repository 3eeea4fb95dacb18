/*
 * Shows the entries of one archive file stored in the cloud as a list. onCreate reads a file model
 * and a path string from the launching intent, builds the title bar from them, then runs
 * ZipListCommand with the file's id and parent id. A successful result fills the ListView through
 * ZipListAdapter, and a failure shows a one-button dialog that closes the screen. The steps depend
 * on their order: the title bar reads metaInfo, so initParams must run first, and setList uses
 * listView, so initList must run before the command starts.
 */
package net.daum.android.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.adapter.ZipListAdapter;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.ZipListCommand;
import net.daum.android.cloud.dao.exception.NotSupportedZipFileException;
import net.daum.android.cloud.dao.exception.ZipListException;
import net.daum.android.cloud.dao.exception.ZipListOverException;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.ZipList;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

public class ZipListViewActivity extends BaseActivity {

	private ListView listView;

	/**
	 * Intent extra keys: PARAM_FILEMETA carries the Parcelable FileModel, and PARAM_PATH carries
	 * the text shown as the subtitle.
	 */
	protected static final String PARAM_FILEMETA = "meta";
	protected static final String PARAM_PATH = "path";

	private FileModel metaInfo;
	private String currentPath;

	private TitlebarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams();
		// initParams already called finish() when the file meta is missing
		if (null == metaInfo) {
			return;
		}
		initLayout();
		initList();
		loadList();
	}

	private void initList() {
		listView = (ListView) findViewById(R.id.ziplist_listview);
	}

	private void setList(ZipList result) {
		ListAdapter adapter = new ZipListAdapter(this, result.getFiles());
		listView.setAdapter(adapter);
	}

	private void loadList() {
		new ZipListCommand(this).setCallback(new BaseCommand.CommandCallback<ZipList>() {

			public void onSuccess(ZipList result) {
				setList(result);
			}

			public boolean onFailed(Exception exception) {
				Debug2.d("loadList : failed");
				loadFailed(exception);
				return false;
			}

		}).execute(metaInfo.getId(), metaInfo.getParentId());
	}

	protected void loadFailed(Exception exception) {
		String msg;
		// The checks run top to bottom, so an exception that matches more than one type gets the
		// first matching message, and any type not listed gets the generic read-failure text.
		if (exception instanceof ZipListOverException) {
			msg = "압축파일 안에 너무 많은 파일이 있습니다.";
		} else if (exception instanceof ZipListException) {
			msg = "압축파일 읽기에 실패하였습니다.";
		} else if (exception instanceof NotSupportedZipFileException) {
			msg = "지원하지 않는 압축파일형식입니다.";
		} else {
			msg = "압축파일 읽기에 실패하였습니다.";
		}
		new SimpleDialogBuilder(this, msg).setPositiveButtonListener(new DialogInterface.OnClickListener() {
			// Dismissing the dialog finishes the activity, because there is no list to show.
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show();
	}

	private void initParams() {
		Intent intent = getIntent();
		if (null != intent) {
			metaInfo = intent.getParcelableExtra(PARAM_FILEMETA);
			currentPath = intent.getStringExtra(PARAM_PATH);
		}
		// A missing intent and a missing extra are handled the same way: a toast is shown and the
		// activity finishes, which leaves metaInfo null for onCreate to check.
		if (null == metaInfo) {
			Toast.makeText(this, "loading error..", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void initLayout() {
		setContentView(R.layout.ziplist);
		initTitleBar();
	}

	private void initTitleBar() {
		titleBarView = (TitlebarView) findViewById(R.id.ziplist_titlebar);
		TitlebarView.TilebarItem titlebar = titleBarView.getTitlebarItem();
		titlebar.setLeftAction(new View.OnClickListener() {
			public void onClick(View arg0) {
				close();
			}
		});
		titlebar.setTitleText(metaInfo.getFullname());
		TextView subtitle = (TextView) findViewById(R.id.ziplist_subtitle);
		// The subtitle view may be absent from the layout, and then only the title is set.
		if (null != subtitle) {
			subtitle.setText(currentPath);
		}
	}

	/**
	 * The title bar's left action also calls this, so a subclass can override it to change how the
	 * screen is left.
	 */
	protected void close() {
		finish();
	}

}
