/*
 * Shows detail info for a folder and drives its sharing controls. On creation it first requests
 * the folder's total size and item counts. For a shared folder it then asks for share authority,
 * but only if the folder is the share root; an unshared folder just gets the share button shown.
 * The authority reply decides which button set appears. Invite and manage screens hand back an
 * updated model through onActivityResult, and a withdraw resets the buttons to the unshared state.
 */
package net.daum.android.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.daum.android.cloud.R;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.FolderDetailInfoCommand;
import net.daum.android.cloud.command.ShareAuthCommand;
import net.daum.android.cloud.command.WithdrawShareCommand;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.TitlebarView;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderDetailInfoActivity extends FileDetailInfoActivity {
	
	/**
	 * These request codes let onActivityResult tell two results apart: an invite result, which
	 * carries a new share state, and a manage result, which may report a drop.
	 */
	private final static int INVITE_SHARE_REQUEST = 1;
	private final static int MANAGE_SHARE_REQUEST = 2;
	
	/**
	 * showShareBtn shows either owner controls (manage, add) or member controls (list, withdraw);
	 * mShareBtn is shown for an unshared folder and hidden once either set appears.
	 */
	private Button mManageShareBtn;
	private Button mAddShareBtn;
	private Button mListShareBtn;
	private Button mWithdrawShareBtn;
	private Button mShareBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFolderInfo();
		
		// A shared folder that is not the share root gets no authority request, so no share button
		// is made visible here.
		if (mMetaInfo.isShared()) {
			getShareAuthIfShareRoot();
		} else {
			mShareBtn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.file_or_folder_info);
		
		mListShareBtn = (Button) findViewById(R.id.detail_info_list_share_btn);
		mListShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intentToShareListActivity();
			}
		});
		
		mAddShareBtn = (Button) findViewById(R.id.detail_info_add_share_btn);
		mAddShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intentToShareInviteListActivity();
			}
		});
		
		mManageShareBtn = (Button) findViewById(R.id.detail_info_manage_share_btn);
		mManageShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intentToShareManageListActivity();
			}
		});
		
		mWithdrawShareBtn = (Button) findViewById(R.id.detail_info_withdraw_share_btn);
		mWithdrawShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				withdrawShare();
			}
		});
		
		mShareBtn = (Button) findViewById(R.id.detail_info_share_btn);
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intentToShareInviteListActivity();
			}
		});
		
		LinearLayout buttonbar = (LinearLayout) findViewById(R.id.detail_info_buttonbar);
		buttonbar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initTitlebar() {
		mTitlebar = (TitlebarView) findViewById(R.id.file_or_folder_detail_titlebar);
		
		TitlebarView.TilebarItem titlebar = mTitlebar.getTitlebarItem();
		titlebar.setLeftAction(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				close();
			}
		});
		
		titlebar.setRightAction(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intentToShareInviteListActivity();
			}
		});
		
		// the share action stays hidden until share authority is confirmed
		mTitlebar.getTitlebarItem().getRightActionView().setVisibility(View.GONE);
		
		titlebar.setTitleText(R.string.title_bar_folderinfo_title);
		
		((Button)titlebar.getRightActionView()).setText(R.string.title_bar_share_btn);
	}
	
	/**
	 * Fills in size and folder/file counts from the command's JSON reply. A reply that fails to
	 * parse is only logged, and the info view is left unchanged.
	 */
	private void getFolderInfo() {
		new FolderDetailInfoCommand(this).setCallback(new BaseCommand.CommandCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					Debug2.d("onSuccess : " + json.toString(2));
					mInfoView.setSize(json.optString("totsize"));
					mInfoView.setContents(
							json.optString("foldercnt")
							, json.optString("filecnt"));
				} catch (JSONException e) {
					Debug2.d(e.getMessage());
				}
			}
			
		}).execute((FolderModel)mMetaInfo);
	}
	
	/**
	 * Asks whether the user holds authority over the share. If the reply has no "data" object,
	 * nothing changes; otherwise the "authority" value picks owner or member controls.
	 */
	private void getShareAuth() {
		new ShareAuthCommand(this).setCallback(new BaseCommand.CommandCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json= new JSONObject(result);
					JSONObject data= json.optJSONObject("data");
					if (data != null) {
						String auth= data.optString("authority");
						showShareBtn(StringUtils.isTrue(auth));
					}
				} catch (JSONException e) {
					Debug2.d(e.getMessage());
				}
				
			}
			
		}).execute((FolderModel)mMetaInfo);
	}
	
	private void getShareAuthIfShareRoot() {
		// Only an exact "Y" counts as share root; any other value skips the authority request.
		boolean isShareRoot = mMetaInfo.getShareRootYn().equals("Y");
		if (isShareRoot) {
			getShareAuth();
		}
	}

	/**
	 * Returns the screen to the unshared state: all four share-management buttons are hidden and
	 * the single share button is shown.
	 */
	protected void hideShareBtn() {
		mManageShareBtn.setVisibility(View.GONE);
		mAddShareBtn.setVisibility(View.GONE);
		mListShareBtn.setVisibility(View.GONE);
		mWithdrawShareBtn.setVisibility(View.GONE);
		mShareBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called with the authority result, or with true after a successful invite; in both branches
	 * the plain share button is hidden. Only the owner branch reveals the title bar share action
	 * that initTitlebar hid.
	 */
	protected void showShareBtn(boolean hasAuth) {
		if (hasAuth) {
			mManageShareBtn.setVisibility(View.VISIBLE);
			mAddShareBtn.setVisibility(View.VISIBLE);
			mTitlebar.getTitlebarItem().getRightActionView().setVisibility(View.VISIBLE);
		} else {
			mListShareBtn.setVisibility(View.VISIBLE);
			mWithdrawShareBtn.setVisibility(View.VISIBLE);
		}
		mShareBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Started without a request code, so returning from the list does not refresh this screen.
	 */
	private void intentToShareListActivity() {
		Intent intent = new Intent(this, ShareListActivity.class);
		intent.putExtra("meta", mMetaInfo);
		startActivity(intent);
	}
	
	/**
	 * Reached from the share button, the add button and the title bar action; its result comes
	 * back as INVITE_SHARE_REQUEST.
	 */
	private void intentToShareInviteListActivity() {
		Intent intent = new Intent(this, ShareInviteListActivity.class);
		intent.putExtra("meta", mMetaInfo);
		startActivityForResult(intent, INVITE_SHARE_REQUEST);
	}
	
	private void intentToShareManageListActivity() {
		Intent intent = new Intent(this, ShareManageListActivity.class);
		intent.putExtra("meta", mMetaInfo);
		startActivityForResult(intent, MANAGE_SHARE_REQUEST);
	}
	
	/**
	 * On success the local model is marked unshared before the info view is redrawn, so the view
	 * shows the new state without another request.
	 */
	protected void withdrawShare() {
		new WithdrawShareCommand(this).setCallback(new BaseCommand.CommandCallback<String>() {

			@Override
			public void onSuccess(String result) {
				mMetaInfo.setShared(false);
				hideShareBtn();
				mInfoView.setData(mMetaInfo);
			}
			
		}).execute((FolderModel)mMetaInfo);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Canceled results are ignored, keeping the current model and buttons.
		if (resultCode == RESULT_OK) {
			if (requestCode == INVITE_SHARE_REQUEST) {
				// A completed invite leaves the folder shared with this user as owner, so owner
				// controls are shown directly without asking for authority again.
				mMetaInfo = data.getParcelableExtra("meta");
				mInfoView.setData(mMetaInfo);
				showShareBtn(true);
			} else if (requestCode == MANAGE_SHARE_REQUEST) {
				// A missing "drop" extra counts as false, which leaves the buttons as they are;
				// the returned model replaces the current one in either case.
				boolean isDroped = data.getBooleanExtra("drop", false);
				if (isDroped) {
					hideShareBtn();
				}
				mMetaInfo = (MetaModel) data.getParcelableExtra("meta");
				mInfoView.setData(mMetaInfo);
			}
		}
	}

}
