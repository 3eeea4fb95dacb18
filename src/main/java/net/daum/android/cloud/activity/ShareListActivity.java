/*
 * Shows the people a folder is shared with. The folder comes in through the launching intent's
 * "meta" extra, an empty list is bound to the list view, and a fellow-list command fills it in
 * asynchronously. onCreate runs layout, parameters, title bar and init in that order, and stops
 * after parameters if no folder arrived. Subclasses reuse this flow by overriding init,
 * initTitlebar, close and setShareListSize.
 */
package net.daum.android.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.adapter.ShareFellowListAdapter;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.ShareFellowListCommand;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.ShareFolderModel;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.TitlebarView;

public class ShareListActivity extends BaseActivity {

    protected ListView          mListView;
    protected View              mBottomView;
    protected ShareFolderModel  mShareInfo;
    protected FolderModel       mFolderInfo;
    protected ShareFellowListAdapter mListAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout comes first because initTitlebar and init both look up views from it.
        initLayout();
        initParam();
        if(mFolderInfo == null) {
        	return;
        }
        initTitlebar();
        init();
    }
    
    protected void initLayout() {
    	
    	setContentView(R.layout.share_list);
    	mListView = (ListView)findViewById(R.id.share_list);
    	mBottomView = findViewById(R.id.share_list_bottom_view);
    }
    
    protected void initParam() {
    	
    	Intent intent = getIntent();
    	
    	if(intent != null) {
    		mFolderInfo = (FolderModel)intent.getParcelableExtra("meta");
    	}
    	
    	// finish() does not stop onCreate, so onCreate checks mFolderInfo and returns before
    	// initTitlebar and init.
    	if(mFolderInfo == null) {
    		
    		Toast.makeText(this, "loading error..", Toast.LENGTH_SHORT).show();
    		setResult(RESULT_CANCELED);
    		finish();
    	}
    }
    
    protected void initTitlebar() {
    	
    	TitlebarView titleView = (TitlebarView)findViewById(R.id.share_list_titlebar);
		titleView.getTitlebarItem().setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		titleView.getTitlebarItem().setTitleText(R.string.title_bar_share_list);
    }
    
    protected void init() {
    	
    	mShareInfo = new ShareFolderModel();
        // The adapter is built on the model's fellow list, which is still empty here. The command
        // callback fills the model and then notifies the adapter.
        mListAdapter = new ShareFellowListAdapter(this, mShareInfo.getFellowList());
        mListView.setAdapter(mListAdapter);
        
        getShareInfo();
    }
    
    protected void getShareInfo() {
  
    	// The command is given a one-element array holding the folder from the intent.
    	FolderModel[] params = new FolderModel[1];
		params[0] = mFolderInfo;
   	
    	new ShareFellowListCommand(this).setCallback(new BaseCommand.CommandCallback<ShareFolderModel>() {

			@Override
			public void onSuccess(ShareFolderModel result) {
	
				// Copies each result field into the existing mShareInfo, so the activity keeps one
				// model object. The count label is updated before the list redraws.
				mShareInfo.setAuthority(result.getAuthority());
				mShareInfo.setHost(result.getHost());
				mShareInfo.setSkv(result.getSkv());
				mShareInfo.setFellowList(result.getFellowList());
				setShareListSize();
				mListAdapter.notifyDataSetChanged();
			}	 	
		}).execute(params);
    }
    
    protected void close() {
    	finish();
    }
    
    protected void setShareListSize() {
    	
    	// Counts every entry in the fellow list, so 3 entries put "3" into the size template. The
    	// manage subclass overrides this to subtract one.
    	int count = mShareInfo.getFellowList().size();
        TextView tv = (TextView)findViewById(R.id.share_list_size);
        tv.setText(StringUtils.getTemplateMessage(this, R.string.info_view_template_share_list_size, count+""));
    }
}
