/*
 * Lets the user browse cloud folders and pick one as an upload destination, which is returned
 * under RETURN_DEST_FOLDER. One DirectoryInfo holds the folder being listed along with its page,
 * sort and files. load resets it to page 1 of a folder, getMoreList appends the next page, and the
 * adapter reads its file list directly. mCurFolder is the chosen folder: it starts from the
 * intent, changes when a row or its radio button is tapped, enables the select button, and decides
 * which row shows as checked. Back, from the key or the title bar, climbs to the parent directory
 * and cancels the screen at the top.
 */
package net.daum.android.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

public class UploadFolderSelectorActivity extends BaseActivity {
	public static final String PARAMS_DEST_FOLDER = "destFolder";
	/**
	 * The result key is the parameter key with an "r_" prefix, i.e. "r_destFolder".
	 */
	public static final String RETURN_DEST_FOLDER = "r_" + PARAMS_DEST_FOLDER;

	private TitlebarView mTitlebar;
	private TextView mDescriptionView;
	private Button mSelectBtn;
	private ListView mListView;
	private ListAdapter mListAdapter;
	/**
	 * Shared by load, getMoreList, createNewFolder and goBack. Its file list is the one the
	 * adapter was built on.
	 */
	private DirectoryInfo mDirectory = new DirectoryInfo();
	private FolderModel mCurFolder;
	private View mListMoreView;
	private EditDialog mNewFolderDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug2.d("UploadFolderSelectorActivity::onCreate");

		// View lookups must come first, since the later steps use these fields. initParams must
		// run before init so that load can start from the passed folder.
		initLayout();
		initParams();
		iniTitlebar();
		initList();
		initButtons();
		init();

	}

	@Override
	public void onResume() {
		super.onResume();
		Debug2.d("UploadFolderSelectorActivity::onResume");
		/** 새폴더 만들기 다이얼로그의 키보드를 다시 보이게.. */
		if (mNewFolderDialog != null && mNewFolderDialog.isShowing()) {
			mNewFolderDialog.showKeyboard();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Debug2.d("UploadFolderSelectorActivity::onPause");
		/** 새폴더 만들기 다이얼로그의 키보드를 끄기 */
		if (mNewFolderDialog != null && mNewFolderDialog.isShowing()) {
			mNewFolderDialog.hideKeyboard();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		Debug2.d("UploadFolderSelectorActivity::onStop");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is consumed here so it moves up one folder instead of closing the
			// screen directly.
			goBack();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	private void init() {
		// Opens the parent of the passed folder so that folder appears as a row. It is then marked
		// selected, which also enables the select button.
		load();
		if (mCurFolder != null) {
			setCurFolder(mCurFolder);
		}
	}

	private void initLayout() {
		setContentView(R.layout.upload_folder_selector);
		mTitlebar = (TitlebarView) findViewById(R.id.upload_folder_selector_titlebar);
		mListView = (ListView) findViewById(R.id.upload_folder_selector_list);
		mDescriptionView = (TextView) findViewById(R.id.upload_folder_selector_template);
		mSelectBtn = (Button) findViewById(R.id.upload_folder_selector_btn);
	}

	private void initParams() {
		Intent data = getIntent();
		if (data != null) {
			mCurFolder = (FolderModel) data
					.getParcelableExtra(PARAMS_DEST_FOLDER);
		}
	}

	private void iniTitlebar() {
		mTitlebar.getTitlebarItem().setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
	}

	private void initList() {
		mListMoreView = View.inflate(this, R.layout.list_more_view, null);
		mListMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getMoreList();
			}
		});

		// The footer is added before setAdapter, as older Android versions require.
		mListView.addFooterView(mListMoreView);

		mListAdapter = new ListAdapter(this, mDirectory.getFiles());
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's item is read through the list's own adapter, which wraps mListAdapter
				// once a footer has been added.
				Adapter adapter = (Adapter) parent.getAdapter();
				MetaModel metaInfo = (MetaModel) adapter.getItem(position);
				RadioButton rb = (RadioButton) view
						.findViewById(R.id.upload_folder_selector_check_id);
				rb.setChecked(true);

				// Every row is cast to FolderModel. A row with subfolders is both selected and
				// opened, so the list moves into it while it stays the choice.
				setCurFolder((FolderModel) metaInfo);
				if (metaInfo.isHasDir()) {
					load(metaInfo.getId());
				}
			}
		});
	}

	private void initButtons() {
		mSelectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				complete();
			}
		});

		// Disabled until setCurFolder runs, either from the passed folder in init or from a tap.
		mSelectBtn.setEnabled(false);
	}

	/**
	 * 새폴더를 만든다
	 * 
	 * @param foldername
	 */
	protected void createNewFolder(String foldername) {
		// The new folder is created inside the directory now listed. On success, load() lists the
		// parent of the chosen folder, or the root, rather than the directory the folder was
		// created in.
		new NewFolderCommand(this).setCallback(
				new BaseCommand.CommandCallback<FolderModel>() {

					@Override
					public void onSuccess(FolderModel result) {
						load();
					}

					@Override
					public boolean onFailed(Exception e) {
						new SimpleDialogBuilder(UploadFolderSelectorActivity.this, e.getMessage()).show();	
						return false;
					}

				}).execute(mDirectory.getMetaInfo().getId(), foldername);
	}

	/**
	 * 부모 디렉토리 리스트를 갱신한다
	 */
	private void load() {
		// With no chosen folder the root is listed. Otherwise the chosen folder's parent is
		// listed, falling back to the root when there is no parent id.
		if (mCurFolder == null) {
			load(CloudPreference.getInstance().getRootID());
		} else {
			String id = mCurFolder.getParentId();
			if (id != null) {
				load(id);
			} else {
				load(CloudPreference.getInstance().getRootID());
			}
		}
	}

	/**
	 * 디렉토리를 로드해서 리스트를 갱신한다
	 * 
	 * @param folderid
	 */

	private void load(final String folderid) {
		// Reuses the shared DirectoryInfo as the request by setting the folder id, page 1 and name
		// sort, so listing a folder always restarts paging.
		mDirectory.getMetaInfo().setId(folderid);
		mDirectory.setToPage(1);
		mDirectory.setSort("name");

		new FolderListCommand(this).setCallback(
				new BaseCommand.CommandCallback<DirectoryInfo>() {

					@Override
					public void onSuccess(DirectoryInfo result) {
						// Total size is taken from the listing result, plus the home row at the
						// root, so setMoreView shows the more footer until the adapter count
						// reaches that total.
						int totalSize = result.getTotalSize();
						// For example, a root listing with a total of 12 becomes 13 after the home
						// row is added. That matches the adapter's 13 rows once all pages have
						// loaded.
						if (folderid.equals(CloudPreference.getInstance()
								.getRootID())) {
							addCloudHomeFolder(result.getFiles());
							totalSize++;
						}
						mDirectory.setTotalSize(totalSize);
						mDirectory.setFiles(result.getFiles());
						// The replaced meta info carries the parent id that goBack reads.
						mDirectory.setMetaInfo(result.getMetaInfo());

						mListAdapter.notifyDataSetChanged();
						setTitlebar();
						setMoreView();
					}
				}).execute(mDirectory);
	}

	/**
	 * 리스트를 한페이지 더 읽는다
	 */
	private void getMoreList() {
		// Increments the page on the shared mDirectory before the request and steps it back if
		// the request fails.
		mDirectory.setToPage(mDirectory.getToPage() + 1);

		new FolderListCommand(this).setCallback(
				new BaseCommand.CommandCallback<DirectoryInfo>() {

					@Override
					public void onSuccess(DirectoryInfo result) {
						// Appends the next page to the same list the adapter shows.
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
	 * 리스트 맨 위에 "클라우드 홈" 폴더를 더한다
	 * 
	 * @param files
	 */
	private void addCloudHomeFolder(ArrayList<MetaModel> files) {
		FolderModel fi = new FolderModel();
		fi.setName("클라우드 홈");
		fi.setId(CloudPreference.getInstance().getRootID());
		// The home row has no subfolders, so tapping it selects the root without reloading the
		// list.
		fi.setHasDir(false);
		// Inserted at index 0 so it heads the list.
		files.add(0, fi);
	}

	private void setTitlebar() {
	}

	/**
	 * 리스트 맨 하단에 '더보기'를 설정한다
	 */
	protected void setMoreView() {
		TextView tv = (TextView) mListMoreView.findViewById(R.id.list_more_text);
		// An empty list hides the footer. For example, with a total of 45 and 30 rows the footer
		// offers "more" and is enabled; at 45 rows it shows the total and is disabled.
		if (mListAdapter.getCount() == 0) {
			mListMoreView.setVisibility(View.GONE);
		} else {
			mListMoreView.setVisibility(View.VISIBLE);
		}
		if (mListAdapter.getCount() < mDirectory.getTotalSize()) {
			tv.setText(R.string.more_list);
			mListMoreView.setEnabled(true);
			Debug2.d("mv");
		} else {
			tv.setText(StringUtils.getTemplateMessage(this, R.string.list_total_cnt_template, mDirectory.getTotalSize()+""));
			mListMoreView.setEnabled(false);
			Debug2.d("tv "+StringUtils.getTemplateMessage(this, R.string.list_total_cnt_template, mDirectory.getTotalSize()+""));
		}
	}

	private void goBack() {
		// The parent id comes from the listed directory's meta. A null parent means the top has
		// been reached, so the screen cancels.
		String parentid = mDirectory.getMetaInfo().getParentId();
		if (parentid != null) {
			load(parentid);
		} else {
			cancel();
		}
	}

	/**
	 * Updates the description and the button, then redraws so that only the row whose id matches
	 * shows as checked.
	 */
	private void setCurFolder(FolderModel fi) {
		mDescriptionView.setText(StringUtils.getTemplateMessage(this,
				R.string.info_view_template_select_folder, getFolderName(fi)));
		mSelectBtn.setEnabled(true);
		mCurFolder = fi;

		mListAdapter.notifyDataSetChanged();
	}

	private String getFolderName(FolderModel fi) {
		String name = fi.getFullname();
		// A folder with no full name shows the home label instead.
		if (StringUtils.isNullStr(name)) {
			name = "클라우드 홈";
		}
		return name;
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void complete() {
		Intent data = new Intent();
		// Returns the chosen folder, which is still the passed one if the user picked nothing
		// else.
		data.putExtra(RETURN_DEST_FOLDER, mCurFolder);
		setResult(RESULT_OK, data);
		finish();
	}

	class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<MetaModel> list;

		public ListAdapter(Context context, ArrayList<MetaModel> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		/**
		 * Matches on full name and returns the first match. It returns null when nothing matches
		 * or the list is null.
		 */
		public Object getItem(String foldername) {
			if (list != null) {
				int count = list.size();
				for (int i = 0; i < count; i++) {
					Object obj = list.get(i);
					if (foldername.equals(((MetaModel) obj).getFullname())) {
						return obj;
					}
				}
				return null;
			} else {

				return null;
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position itself serves as the row id.
			return position;
		}

		class ViewHolder {

			RadioButton checkbox;
			ImageView icon;
			TextView fileName;
			TextView fileDate;
			ImageView more;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final MetaModel item = (MetaModel) getItem(position);
			// Each view is inflated once and its child lookups are cached in a ViewHolder tag,
			// which recycled views reuse.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.upload_folder_selector_item, null);

				holder = new ViewHolder();
				holder.checkbox = (RadioButton) convertView
						.findViewById(R.id.upload_folder_selector_check_id);

				holder.icon = (ImageView) convertView
						.findViewById(R.id.upload_folder_selector_icon);
				holder.fileName = (TextView) convertView
						.findViewById(R.id.upload_folder_selector_file_name);
				holder.fileDate = (TextView) convertView
						.findViewById(R.id.upload_folder_selector_file_date);
				holder.more = (ImageView) convertView
						.findViewById(R.id.upload_folder_selector_more);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.icon.setImageResource(item.getIconDrawableId(getResources()));

			holder.fileName.setText(item.getFullname());
			holder.fileDate.setText(DateUtils.convertToDate(item.getCreated()));

			// The arrow shows only for rows with subfolders. INVISIBLE keeps its space so rows
			// stay aligned.
			if (item.isHasDir()) {
				holder.more.setVisibility(View.VISIBLE);
			} else {
				holder.more.setVisibility(View.INVISIBLE);
			}

			// The checked state is set on every bind from mCurFolder's id, because a recycled view
			// would otherwise keep its previous row's radio state.
			if (mCurFolder == null || !mCurFolder.getId().equals(item.getId())) {
				holder.checkbox.setChecked(false);
			} else {
				holder.checkbox.setChecked(true);
			}

			// The listener is replaced on each bind so the radio button selects the item now bound
			// to this view.
			holder.checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setCurFolder((FolderModel) item);
				}
			});

			return convertView;
		}

	}
}
