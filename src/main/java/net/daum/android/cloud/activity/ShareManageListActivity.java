/*
 * Turns the share list into a multi-select management screen. The user checks people, and the
 * sever button either removes just those people from the share or, when every row except the first
 * is checked, drops the whole share. Row 0 is kept out of selections and counts, so select-all,
 * the all-selected test, the size label and the drop test each work with one less than the list
 * size. A data-set observer keeps the selected count and the select-all label in step with each
 * notifyDataSetChanged. Dropping the share returns the folder to the caller through close().
 */
package net.daum.android.cloud.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Spanned;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.adapter.ShareManageListAdapter;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.DropShareCommand;
import net.daum.android.cloud.command.SeverShareCommand;
import net.daum.android.cloud.model.FellowModel;
import net.daum.android.cloud.model.ShareFolderModel;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

public class ShareManageListActivity extends ShareListActivity{

    private Button mSelectBtn;
    private Button mSeverBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void init() {

    	mShareInfo = new ShareFolderModel();
        // Follows the base init flow, but uses the manage adapter and adds an observer. That way
        // selectAll, deselectAll and a successful sever, which all notify the adapter, also
        // refresh the description and the button label.
        mListAdapter = new ShareManageListAdapter(this, mShareInfo.getFellowList());
        mListAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updateDescription();
	            toggleSelectAllBtn();
			}
		});
        mListView.setAdapter(mListAdapter);
        // Multiple choice mode keeps the checked rows, which severOrDrop and the count label read.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
                // Item clicks change checks without notifying the adapter, so the labels are
                // refreshed here as well.
                updateDescription();
                toggleSelectAllBtn();
            }
        });
        
        mSelectBtn = (Button)findViewById(R.id.share_list_select_all_btn);
        mSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isAllSelected()) {
                    deselectAll();
                } else {
                    selectAll();
                }
                toggleSelectAllBtn();
            }
        });

        mSeverBtn = (Button)mBottomView.findViewById(R.id.share_list_sever_btn);
        mSeverBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// With nothing checked, a dialog asks for a selection and no command is sent.
				if(mListView.getCheckItemIds().length == 0) {
					new SimpleDialogBuilder(ShareManageListActivity.this, R.string.dialog_msg_select_share_drop_mailaddress).show();
				} else {
					severOrDrop();
				}
			}
		});
        
        // The select button and bottom bar are shown only on this screen. The count label starts
        // at zero before the list loads.
        showViews();
        updateDescription();
        getShareInfo();
    }
    
    @Override
    protected void initTitlebar() {    
    	
    	TitlebarView titleView = (TitlebarView)findViewById(R.id.share_list_titlebar);
		titleView.getTitlebarItem().setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without calling close(), so this path sets no result intent.
				finish();
			}
		});
		titleView.getTitlebarItem().setTitleText(R.string.title_bar_share_manage);
    }

    private void showViews() {

    	mSelectBtn.setVisibility(View.VISIBLE);
    	mBottomView.setVisibility(View.VISIBLE);
    }

    
    protected void updateDescription() {
        
    	Spanned msg = StringUtils.getTemplateMessage(this, R.string.info_view_template_share_list_select_count,
    			mListView.getCheckItemIds().length+"");
        TextView tv = (TextView)mBottomView.findViewById(R.id.share_list_selected);
        tv.setText(msg);
    }

    protected void toggleSelectAllBtn() {
    	
        if(isAllSelected()) {
        	mSelectBtn.setText(R.string.deselect_all_btn);
        } else {
        	mSelectBtn.setText(R.string.select_all_btn);
        }
    }
    
    private boolean isAllSelected() {
        // selectAll leaves row 0 unchecked, so everything counts as selected when the checked
        // count plus one equals the row count. For example, 5 rows with 4 checked gives true.
        return mListView.getCheckItemIds().length+1 == mListAdapter.getCount();
    }
    
    protected void selectAll() {
    	
    	for(int i=0; i< mListAdapter.getCount();i++) {
    		mListView.setItemChecked(i, true);
    	}
    	
    	//'나'에 대한 체크를 제거
    	mListView.setItemChecked(0, false);
    	
    	mListAdapter.notifyDataSetChanged();
    }

    protected void deselectAll() {
    	
    	// Unchecks every row, row 0 included.
    	for(int i=0; i< mListAdapter.getCount();i++) {
    		mListView.setItemChecked(i, false);
    	}
    	
    	mListAdapter.notifyDataSetChanged();
    }

    private void drop() {
       
    	new DropShareCommand(this).setCallback(new BaseCommand.CommandCallback<String>() {

			@Override
			public void onSuccess(String result) {

				// The folder is marked unshared before close(), which reports this through the
				// "drop" extra.
				mFolderInfo.setShared(false);
				close();
			}
		}).execute(mFolderInfo);
    }

    protected void severOrDrop() {
        
    	ArrayList<FellowModel> list = new ArrayList<FellowModel>();  	
    	// Maps positions to checked flags. Entries can be false after a row is unchecked, so only
    	// true values are collected.
    	SparseBooleanArray checkedIds = mListView.getCheckedItemPositions();
    	
    	if (checkedIds != null) {
    		
    		int count = checkedIds.size();
    		
	    	for(int i=0; i<count; i++) {
	    		
	    		if(checkedIds.valueAt(i)) {
	    			int position = checkedIds.keyAt(i);
	    			
	    			FellowModel model = (FellowModel)mListAdapter.getItem(position);
	    			list.add(model);
	    		}
	    	}
    	}
    	
    	FellowModel[] lists = list.toArray(new FellowModel[list.size()]);
    	// Compares the selection with the fellow-list size minus one for row 0. With 4 entries and
    	// 3 checked, the share is dropped; with 2 checked, only those two are severed.
    	boolean isDropingAll = mShareInfo.getFellowList().size() -1 == list.size()? true:false;
    	
    	if(isDropingAll) {
    		drop();
    	} else {
    		sever(lists);
    	}
    }
    
    private void sever(final FellowModel[] lists) {
    	
    	new SeverShareCommand(this).setCallback(new BaseCommand.CommandCallback<String>() {

			@Override
			public void onSuccess(String result) {
			
				// The severed people are removed locally only after the command succeeds. Clearing
				// choices keeps checks from staying on positions that now hold other people.
				for(FellowModel model : lists) {
					mShareInfo.getFellowList().remove(model);
				}
				
				mListView.clearChoices();
				setShareListSize();
				mListAdapter.notifyDataSetChanged();
			}
		}).execute(lists);
    }
    
    @Override
    protected void setShareListSize() {
    	
    	int count = mShareInfo.getFellowList().size();
        TextView tv = (TextView)findViewById(R.id.share_list_size);
        // Shows one less than the list size, leaving out row 0, so 4 entries display as 3.
        tv.setText(StringUtils.getTemplateMessage(this, R.string.info_view_template_share_list_size, count-1+""));
    }
    
    @Override
    protected void close() {
    
    	// Returns the folder with "drop" set when it is no longer shared, so the caller can refresh
    	// it; this runs both when the share is dropped and via close() from the base class.
    	Intent intent = new Intent();
    	intent.putExtra("drop", !mFolderInfo.isShared());
    	intent.putExtra("meta", mFolderInfo);
    	setResult(RESULT_OK, intent);
    	finish();
    }
}
