/*
 * Lists cloud search results and lets the user browse into folders found by a search, on top of
 * CloudListActivity's list handling. The search text arrives as an intent extra and is shown in
 * the edit box, and init runs the first search; later searches come from the edit box or its
 * button. searchFolderDepth counts folders opened below the result list. Refresh, paging and the
 * titlebar branch on whether it is zero, and goBack steps it down until it drops below zero and
 * the screen closes. Search results and folder pages both go into the shared mDirectory and
 * mListAdapter.
 */
package net.daum.android.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.list.mode.ListMode;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.CloudListCommand;
import net.daum.android.cloud.command.SearchListCommand;
import net.daum.android.cloud.dao.exception.NetworkErrorException;
import net.daum.android.cloud.model.DirectoryInfo;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.MultySelectFileView;
import net.daum.android.cloud.widget.MultySelectView;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

public class SearchListActivity extends CloudListActivity {
    /**
     * Intent extra key for the initial search text; SearchPopupActivity puts its text under it.
     */
    public static final String SEARCH_PARAM_NAME = "value";
    
    private Button mSearchBtn;
    private EditText mSearchTextView;
    private TextView mSearchEmptyView;
    /**
     * Last searched text, reused when refresh or goBack returns to the result list.
     */
    private String mSearchValue = "";

    /**
     * Folders opened below the search results: 0 shows the results themselves, and going below 0
     * closes the screen.
     */
    private int searchFolderDepth = 0;
    
    public void onCreate(Bundle savedInstanceState) {
    	Intent intent = getIntent();
    	if(intent != null) {
    		mSearchValue = intent.getStringExtra(SEARCH_PARAM_NAME);
    	}
    	
    	super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group FIRST holds the normal-mode items and group FIRST+1 the cancel item.
        // onPrepareOptionsMenu swaps their visibility by list mode.
        menu.add(Menu.FIRST, Menu.FIRST+3, Menu.FIRST+3, R.string.menu_delete).setIcon(R.drawable.ico_del);
        menu.add(Menu.FIRST, Menu.FIRST+4, Menu.FIRST+4, R.string.menu_refresh).setIcon(R.drawable.ico_re);
        menu.add(Menu.FIRST+1, Menu.FIRST+100, Menu.FIRST+100, R.string.menu_cancel);
        menu.setGroupVisible(Menu.FIRST+1, false);
        
        return true;
    }
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(mListMode == ListMode.NORMAL) {
            menu.setGroupVisible(Menu.FIRST, true);
            menu.setGroupVisible(Menu.FIRST+1, false);
        } else {
            menu.setGroupVisible(Menu.FIRST, false);
            menu.setGroupVisible(Menu.FIRST+1, true);
        }
        // Index 0 is the delete item, which has the lowest order value; it is disabled while the
        // list is empty.
        if (mListAdapter.getCount() == 0) {
            menu.getItem(0).setEnabled(false);
        } else {
            menu.getItem(0).setEnabled(true);
        }
        return true;
    }
    
    /**
     * The first search with the extra's text runs last, after the views, listeners and service
     * binding are set up.
     */
    protected void init() {
    	initTitlebar();
    	initList();
    	initSelectView();
    	initSearchValue();
    	
    	bindService();
    	
    	search(mSearchValue);
    }

    /**
     * Binds the base class view fields plus the search widgets. mSearchEmptyView is attached to
     * the list only once a search returns.
     */
    protected void setLayout() {
        setContentView(R.layout.search_list);
        
    	mTitlebar = (TitlebarView)findViewById(R.id.cloud_list_titlebar);
        mDeleteView = (MultySelectFileView)findViewById(R.id.cloud_list_delete_view);
        mListView = (ListView)findViewById(R.id.cloud_list);
        mSearchTextView = (EditText)findViewById(R.id.search_text);
        mSearchBtn = (Button)findViewById(R.id.search_btn);
        mSearchEmptyView = (TextView)findViewById(R.id.cloud_list_empty);
    }

    protected void initTitlebar() {
        TitlebarView.TilebarItem titlebar = mTitlebar.getTitlebarItem();
        titlebar.setLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }
    
	/**
	 * Returning false keeps the system search dialog from opening over this screen.
	 */
	@Override
	public boolean onSearchRequested() {
	    return false;
	}
	
	protected void initSelectView() {
        MultySelectView.OnSelectListener lis = new MultySelectView.OnSelectListener() {
            public void onAction(MultySelectView<?> view) {
                switch(view.getId()) {
                case R.id.cloud_list_delete_view:
                    // Deleting with nothing checked shows a dialog instead of calling delete.
                    if(mSelectView.getCheckedItem().size() == 0) {
                        new SimpleDialogBuilder(view.getContext(), R.string.dialog_msg_select_delete_file).show();
                    } else {
                        delete();
                    }
                    break;
                }
            }
            
            // The left action leaves selection mode and returns to the normal list.
            public void onLeftAction(MultySelectView<?> view) {
                setListMode(ListMode.NORMAL);
            }
        };
        mDeleteView.setOnSelectListener(lis);
    }

	@Override
	protected void getList(final String folderid) {
        DirectoryInfo info = new DirectoryInfo();
        if (StringUtils.isNullStr(folderid)) info.getMetaInfo().setId(getRootIdFromPreference());
        else info.getMetaInfo().setId(folderid);
        // Sort settings carry over from the current listing, so the opened folder keeps the same
        // order.
        info.setSort(mDirectory.getSort());
        info.setSortOrder(mDirectory.getSortOrder());
        info.setToPage(1);

        new CloudListCommand(this).setCallback(new BaseCommand.CommandCallback<DirectoryInfo>() {
            public void onSuccess(DirectoryInfo result) {
                mDirectory.setTotalSize(result.getTotalSize());
                mDirectory.setMetaInfo(result.getMetaInfo());
                mDirectory.setFiles(result.getFiles());
                mDirectory.setToPage(1);
                mListAdapter.setListData(result.getFiles());
                mListAdapter.notifyDataSetChanged();
                setTitlebar();
                setEmptyView(R.string.empty_folder);
                mListView.setSelection(0);
                ((DaumCloudApplication)getApplicationContext()).updateAccountInfo(SearchListActivity.this);
                ((DaumCloudApplication)getApplicationContext()).removeFutureRefreshFolderIDs(folderid);
            }
            
            public boolean onFailed(Exception e) {
                if(e instanceof NetworkErrorException) {
                    if(NetworkStatus.notConnected()) {
                    	setEmptyView(R.string.empty_network_none);
                    } else {
                    	setEmptyView(R.string.empty_network_error);
                    }
                }
                return false;
            }
        }).execute(new DirectoryInfo[]{info});
    }

	@Override
    protected void getMoreList() {
        // TODO super class 로 옮길경우 search 로 실행하게 구현
        mDirectory.setToPage(mDirectory.getToPage()+1);
        // The page counter is raised before the request and lowered again on failure, so a retry
        // asks for the same page. For example, if page 2 fails the counter returns to 1, and the
        // next call requests 2 again. Inside an opened folder this fetches the next folder page;
        // at depth 0 it fetches the next page of results.
        if(searchFolderDepth > 0) {
        	new CloudListCommand(this).setCallback(new BaseCommand.CommandCallback<DirectoryInfo>() {
                public void onSuccess(DirectoryInfo result) {
                    // New files are appended to mDirectory, and the adapter is given the whole
                    // combined list.
                    mDirectory.addAllFiles(result.getFiles());
                    mListAdapter.setListData(mDirectory.getFiles());
                    mListAdapter.notifyDataSetChanged();
                }

                public boolean onFailed(Exception e) {
                    mDirectory.setToPage(mDirectory.getToPage()-1);
                    return false;
                }
            }).execute(new DirectoryInfo[]{mDirectory});
        } else {
            new SearchListCommand(this).setCallback(new BaseCommand.CommandCallback<DirectoryInfo>() {
                public void onSuccess(DirectoryInfo result) {
                    mDirectory.addAllFiles(result.getFiles());
                    mListAdapter.setListData(mDirectory.getFiles());
                    mListAdapter.notifyDataSetChanged();
                }

                public boolean onFailed(Exception e) {
                    mDirectory.setToPage(mDirectory.getToPage()-1);
                    return false;
                }
            }).execute(new DirectoryInfo[]{mDirectory});
        }
    }
	
	@Override
	protected void refresh() {
        // Reloads the folder being viewed, or reruns the last search when the results themselves
        // are shown.
        if(searchFolderDepth > 0) {
        	getList(mDirectory.getMetaInfo().getId());
        } else {
        	search(mSearchValue);
        }
    }
	
	@Override
	protected void setTitlebar() {
	    FolderModel folder = mDirectory.getMetaInfo();
	    if(searchFolderDepth == 0) {
            if(mSubTitleItem != null && mTitlebar.isContain(mSubTitleItem)) {
                mTitlebar.pop();
            }
	    } else {
            mSubTitleItem = new TitlebarView.TilebarItem(this);
            mSubTitleItem.setTitleText(folder.getName());
            mSubTitleItem.setLeftActionView(R.string.title_bar_back_btn,  R.drawable.btn_top_back, new View.OnClickListener() {
                public void onClick(View view) {
                    goBack();
                }});
            mTitlebar.pop();
            mTitlebar.put(mSubTitleItem);
	    }
	}

    @Override
    protected void open(FolderModel folder) {
        super.open(folder);
        searchFolderDepth++;
    }
	
	private void initSearchValue() {
        mSearchTextView.setText(mSearchValue);
        mSearchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME done action and an Enter key event run a search. Returning false
                // lets the editor handle the event as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
    				search();
                }
                return false;
            }
        });
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
	}
	
	private void search() {
		// Characters of Unicode type OTHER_LETTER count twice, and at least 3 is needed. For
		// example, "ab" counts 2 and is refused, while two such letters count 4 and pass.
		String value = mSearchTextView.getText().toString().trim();
		int length = value.length();
        // len fixes the loop bound, since length grows inside the loop.
        final int len = value.length();
        for (int i = 0; i < len; i++) {
            if (Character.getType(value.charAt(i)) == Character.OTHER_LETTER) length++;
        }
        if(length < 3) {
			new SimpleDialogBuilder(this, R.string.dialog_title_invalid_search_value).show();
		} else {
		    search(value);
		}
	}
	
	/**
	 * Stores the text and page 1 on mDirectory, then fetches results. On success the files,
	 * titlebar, empty view and more-view are updated and the list scrolls to the top.
	 */
	private void search(String value) {
        mSearchValue = value;
        // A search always shows the result list itself, whatever folder was open.
        searchFolderDepth = 0;
        // getMoreList passes this same mDirectory to its request, so the text and page set here
        // carry over to paging.
        mDirectory.setSearchValue(mSearchValue);
        mDirectory.setToPage(1);
		
        Debug2.d("search");
        new SearchListCommand(this).setCallback(new BaseCommand.CommandCallback<DirectoryInfo>() {
            public void onSuccess(DirectoryInfo result) {
                mDirectory.setTotalSize(result.getTotalSize());
                mDirectory.setFiles(result.getFiles());
                setTitlebar();
                mListAdapter.setListData(result.getFiles());
                // The empty view is set only after results arrive, so it does not show while
                // loading; its text is set again since a folder listing writes its own into it.
                mSearchEmptyView.setText(R.string.search_list_empty);
                mListView.setEmptyView(mSearchEmptyView);
                mListAdapter.notifyDataSetChanged();
                setMoreView();
                mListView.setSelection(0);
            }
        }).execute(new DirectoryInfo[]{mDirectory});
        
        // search keybord hide
        mSearchTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    Debug2.d("hide keyboard");
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);    
                }
            }
        }, 100);
	}
	
	private void close() {
		finish();
	}
	
	@Override
	protected void goBack() {
	    // In selection mode, back only leaves that mode. Otherwise depth drops by one: above 0
	    // loads the parent folder, exactly 0 reruns the search, and below 0 closes. For example,
	    // depth 1 goes back to 0 and shows the results, and one more back gives -1 and closes.
	    if(mSelectView!=null && mSelectView.isShown()) setListMode(ListMode.NORMAL);
	    else {
            searchFolderDepth--;
            if(searchFolderDepth > 0) {
                Debug2.d("getList("+mDirectory.getMetaInfo().getParentId()+")");            
                // The parent id comes from the folder currently in mDirectory, which getList
                // replaces on success.
                getList(mDirectory.getMetaInfo().getParentId());
            } else if(searchFolderDepth < 0) {
                close();
            } else {
                Debug2.d("search("+mSearchValue+")");
                search(mSearchValue);
            }
	    }
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
}
