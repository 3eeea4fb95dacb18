/*
 * Lets the user pick a server folder as the target for moving folders and returns it to the
 * caller. The caller passes the folders being moved and the source folder as parcelable extras.
 * Listings come from FolderListCommand into the shared mDirectory, one page at a time, with a
 * footer row that loads the next page. At the root, a home row for the root ID is added. Rows
 * whose isHasDir() is true open the folder; other rows, or a radio button, select it. A pick comes
 * back under RETURN_DEST_FOLDER. Back at the top level returns RESULT_CANCELED, and the options
 * menu returns RETURN_CANCELED with RESULT_OK.
 */
package net.daum.android.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.FolderListCommand;
import net.daum.android.cloud.command.NewFolderCommand;
import net.daum.android.cloud.model.DirectoryInfo;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.EditDialog;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

/**
 * Folder picker for a move; the selection lives in mCurFolder and the current listing in
 * mDirectory.
 */
public class MoveFolderSelectorActivity extends BaseActivity {
	public static final String PARAMS_FOLDER_LIST = "list";
	public static final String PARAMS_FOLDER_FROM = "folder_from";
	public static final String RETURN_DEST_FOLDER = "destFolder";
	public static final String RETURN_CANCELED = "menu_cancel";
	private TitlebarView mTitlebar;
	private ListView mListView;
	private TextView mDescriptionView;
	private Button mSelectBtn;
	private ListAdapter mListAdapter;
	/**
	 * Holds the current folder ID, page, sort, total and loaded rows; every load and getMoreList
	 * call reads and updates it.
	 */
	private DirectoryInfo mDirectory = new DirectoryInfo();
	private View mListMoreView; 
	private FolderModel mCurFolder;

	private EditDialog mNewFolderDialog;

	/**
	 * Folders being moved; ListAdapter.isEnabled uses their IDs to disable those rows.
	 */
	private ArrayList<FolderModel> mMetaList;
	/**
	 * Source folder; it cannot be picked as the destination.
	 */
	private FolderModel mFolderFrom;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initParams();
		initTitlebar();
		initButtons();
		initList();

		init();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Shows the keyboard again when the activity returns to the front while the dialog is
		// open; onPause hides it.
		if (mNewFolderDialog != null && mNewFolderDialog.isShowing()) {
			mNewFolderDialog.showKeyboard();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mNewFolderDialog != null && mNewFolderDialog.isShowing()) {
			mNewFolderDialog.hideKeyboard();
		}
	}

	private void initLayout() {
		setContentView(R.layout.move_folder_selector);
		mTitlebar = (TitlebarView) findViewById(R.id.move_folder_selector_titlebar);
		mListView = (ListView) findViewById(R.id.move_folder_selector_list);
		mDescriptionView = (TextView) findViewById(R.id.move_folder_selector_template);
		mSelectBtn = (Button) findViewById(R.id.move_folder_selector_btn);
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent e) {
		switch(key) {
		case KeyEvent.KEYCODE_BACK:
			// Back steps up one level through goBack instead of closing straight away.
			goBack();
			return true;
		default:
			return super.onKeyDown(key, e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(R.string.menu_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, and only Cancel is added, returns RESULT_OK with RETURN_CANCELED set.
		// This lets the caller tell a menu cancel apart from backing out, which gives
		// RESULT_CANCELED.
		Intent i = new Intent();
		i.putExtra(RETURN_CANCELED, true);
		setResult(RESULT_OK, i);
		finish();
		return false;
	}

	private void initParams() {
		Intent i = getIntent();
		if (i != null) {
			mMetaList = i.getParcelableArrayListExtra(PARAMS_FOLDER_LIST);
			mFolderFrom = i.getParcelableExtra(PARAMS_FOLDER_FROM);
		}

		// If either extra is missing, the activity reports RESULT_CANCELED and closes.
		if (mMetaList == null || mFolderFrom == null) {
			Toast.makeText(this, "loading error..", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void initTitlebar() {
		mTitlebar.getTitlebarItem().setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();	
			}
		});
	}

	private void init() {
		load();
		// setCurFolder only runs when a folder is already selected.
		if (mCurFolder != null) {
			setCurFolder(mCurFolder);	
		}

	}

	private void initButtons() {
		mSelectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a selection, the button only shows a prompt.
				if (mCurFolder == null) {
					new SimpleDialogBuilder(v.getContext(), R.string.dialog_msg_select_move_folder).show();
				} else {
					complete();	
				}				
			}
		});
	}

	private void initList() {
		mListMoreView = View.inflate(this, R.layout.list_more_view, null);
		mListMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMoreList();
			}
		});
		// The footer must be added before setAdapter so the list view includes it.
		mListView.addFooterView(mListMoreView);
		mListAdapter = new ListAdapter(this, mDirectory.getFiles());
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final MetaModel item = (MetaModel) ((Adapter) parent.getAdapter())
						.getItem(position);

				// Rows whose isHasDir() is true are opened, not selected; those rows can still be
				// selected through their radio button.
				if (item.isHasDir()) {
					load(item.getId());		
				} else {
					// The source folder is refused with a dialog so a move onto itself can't be
					// chosen.
					if (mFolderFrom.getId().equals(item.getId())) {
						new SimpleDialogBuilder(MoveFolderSelectorActivity.this, R.string.dialog_title_move_to_same_folder).show();
					} else {
						RadioButton rb = (RadioButton) view.findViewById(R.id.move_folder_selector_check_id);
						rb.setChecked(true);
						setCurFolder(((FolderModel)item));	
					}					
				}
			}
		});
	}

	private void load() {
		// Starts at the root, or with a selection, at its parent, so the selected folder appears
		// in the listing.
		if (mCurFolder == null) {
			load(CloudPreference.getInstance().getRootID());
		} else {
			String parentID = mCurFolder.getParentId();
			if (parentID != null) {
				load(parentID);
			} else {
				load(CloudPreference.getInstance().getRootID());
			}
		}
	}

	private void load(final String folderid) {		
		mDirectory.getMetaInfo().setId(folderid);
		// Every new folder restarts at page 1, sorted by name.
		mDirectory.setToPage(1);
		mDirectory.setSort("name");
		new FolderListCommand(this).setCallback(new BaseCommand.CommandCallback<DirectoryInfo>() {
			@Override
			public void onSuccess(DirectoryInfo result) {	

				// Total size is the listing's total, plus the added home row at the root, so the
				// footer's more/total state is based on that count.
				int totalSize = result.getTotalSize();
				if (folderid.equals(CloudPreference.getInstance().getRootID())) {
					// Adds the home row in front of the root's contents. For example, a root with
					// 25 entries gives 26 rows and a total of 26.
					addCloudHomeFolder(result.getFiles());	
					totalSize++;
				}

				mDirectory.setTotalSize(totalSize);
				mDirectory.setFiles(result.getFiles());
				// The returned meta info supplies the parent ID that goBack uses.
				mDirectory.setMetaInfo(result.getMetaInfo());
				mListAdapter.notifyDataSetChanged();
				setTitlebar();
				setMoreView();
			}                                                 
		}).execute(mDirectory);	
	}

	private void getMoreList() {
		// The page is bumped before the request; if the request fails, it is stepped back.
		mDirectory.setToPage(mDirectory.getToPage() + 1);
		new FolderListCommand(this).setCallback(new BaseCommand.CommandCallback<DirectoryInfo>() {
			@Override
			public void onSuccess(DirectoryInfo result) {	
				mDirectory.addAllFiles(result.getFiles());
				mListAdapter.notifyDataSetChanged();
				setMoreView();
			}                                                 

			@Override
			public boolean onFailed(Exception e) {
				mDirectory.setToPage(mDirectory.getToPage() - 1);
				return super.onFailed(e);
			}
		}).execute(mDirectory);		
	}

	/**
	 * The home row carries the root ID and hasDir false, so clicking it selects the root instead
	 * of opening it.
	 */
	private void addCloudHomeFolder(ArrayList<MetaModel> files) {

		FolderModel item = new FolderModel();
		item.setName("클라우드 홈");
		item.setId(CloudPreference.getInstance().getRootID());
		item.setHasDir(false);
		files.add(0, item);
	}

	private void setTitlebar() {
	}

	protected void setMoreView() {
		TextView text = (TextView) mListMoreView.findViewById(R.id.list_more_text);
		// The footer is hidden when there are no rows.
		if (mListAdapter.getCount() == 0) {
			mListMoreView.setVisibility(View.GONE);
		} else {
			mListMoreView.setVisibility(View.VISIBLE);
		}
		// The footer offers more while fewer rows are loaded than the total; e.g. 20 of 26 shows
		// "more", 26 of 26 shows the total and is disabled.
		if (mListAdapter.getCount() < mDirectory.getTotalSize()) {
			text.setText(R.string.more_list);
			mListMoreView.setEnabled(true);
			Debug2.d("mv");
		} else {
			text.setText(StringUtils.getTemplateMessage(this, R.string.list_total_cnt_template, mDirectory.getTotalSize() + ""));
			mListMoreView.setEnabled(false);
			Debug2.d("tv " + StringUtils.getTemplateMessage(this, R.string.list_total_cnt_template, mDirectory.getTotalSize() + ""));
		}
	}

	private void goBack() {
		// Goes to the parent of the folder now listed; at the top, where there is no parent, the
		// picker is cancelled.
		String pid = mDirectory.getMetaInfo().getParentId();
		if (pid != null) {
			load(pid);      
		} else {
			cancel();
		}
	}

	private void setCurFolder(FolderModel fd) {
		mDescriptionView.setText(StringUtils.getTemplateMessage(this, R.string.info_view_template_select_folder, fd.getFullname()));
		mCurFolder = fd;
		// The refresh lets getView re-check the radio buttons against the new selection.
		mListAdapter.notifyDataSetChanged();
	}

	protected void createNewFolder(String foldername) {
		new NewFolderCommand(this).setCallback(new BaseCommand.CommandCallback<FolderModel>() {
			@Override
			public void onSuccess(FolderModel result) {
				// On success the current folder is reloaded from page 1 so the new folder appears.
				load(mDirectory.getMetaInfo().getId());
			}

			@Override
			public boolean onFailed(Exception e) {
				new SimpleDialogBuilder(MoveFolderSelectorActivity.this, e.getMessage()).show();
				// On failure the command's error message is shown, and false is returned after the
				// dialog.
				return false;
			}

		}).execute(mDirectory.getMetaInfo().getId(), foldername);	
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void complete() {
		Intent i = new Intent();
		// The selected FolderModel goes back as a parcelable extra.
		i.putExtra(RETURN_DEST_FOLDER, mCurFolder);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Rows for the loaded listing; a row is disabled when it is one of the folders being moved or
	 * a shared folder.
	 */
	class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<MetaModel> list;
		public ListAdapter(Context ctx, ArrayList<MetaModel> list) {
			this.inflater = LayoutInflater.from(ctx);
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public boolean isEnabled(int position) {
			MetaModel item = (MetaModel)getItem(position);
			// folders that are being moved cannot be the destination
			for (int i=0, size=MoveFolderSelectorActivity.this.mMetaList.size(); i<size; i++) {
				if (item.getId().equals(MoveFolderSelectorActivity.this.mMetaList.get(i).getId())) {
					return false;
				}
			}
			// Enabled unless it is both a directory and shared; a row that is a dir but not shared
			// stays enabled.
			return !item.isDir() || !item.isShared();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {	
			ViewHolder holder;
			final MetaModel item = (MetaModel)getItem(position);
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.move_folder_selector_item, null);
				holder = new ViewHolder();
				holder.checkbox = (RadioButton) convertView.findViewById(R.id.move_folder_selector_check_id);
				holder.icon = (ImageView) convertView.findViewById(R.id.move_folder_selector_icon);
				holder.fileName = (TextView) convertView.findViewById(R.id.move_folder_selector_file_name);
				holder.fileDate = (TextView) convertView.findViewById(R.id.move_folder_selector_file_date);
				holder.more = (ImageView) convertView.findViewById(R.id.move_folder_selector_more);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.icon.setImageResource(item.getIconDrawableId(getResources()));
			holder.fileName.setText(item.getFullname());
			holder.fileDate.setText(DateUtils.convertToDate(item.getCreated()));



			if (item.isHasDir()) {
				holder.more.setVisibility(View.VISIBLE);
			} else {
				holder.more.setVisibility(View.INVISIBLE);
			}

			// The check state is set on every bind because recycled rows may carry an earlier
			// row's state.
			if (mCurFolder != null && mCurFolder.getId().equals(item.getId())) {
				holder.checkbox.setChecked(true);
			} else {
				holder.checkbox.setChecked(false);
			}
			// The listener is attached on every bind so it refers to this position's item rather
			// than a recycled one.
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (mFolderFrom.getId().equals(item.getId())) {
						new SimpleDialogBuilder(MoveFolderSelectorActivity.this, R.string.dialog_title_move_to_same_folder).show();
						((RadioButton)view).setChecked(false);
					} else {
						setCurFolder(((FolderModel)item));	
					}

				}
			});

			setDimmedIfDisabled(position, holder);

			// Disabled rows are dimmed and their radio buttons can't be tapped; the list view
			// doesn't deliver clicks for rows whose isEnabled is false.
			holder.checkbox.setEnabled(isEnabled(position));

			return convertView;
		}

		protected void setDimmedIfDisabled(int position, ViewHolder holder) {
			int alpha;
			if (isEnabled(position)) {
				// 0xff draws enabled rows fully opaque; 0x80 draws disabled rows at about half
				// opacity.
				alpha = 0xff;
			} else {
				alpha = 0x80;
			}
			// The drawable is mutated first so the alpha does not reach other views using the same
			// resource.
			holder.icon.getDrawable().mutate().setAlpha(alpha);
			holder.fileName.setTextColor(holder.fileName.getTextColors().withAlpha(alpha));
			holder.fileDate.setTextColor(holder.fileDate.getTextColors().withAlpha(alpha));
		}


		class ViewHolder {
			RadioButton checkbox;
			ImageView icon;
			TextView fileName;
			TextView fileDate;
			ImageView more;
		}
	}
}
