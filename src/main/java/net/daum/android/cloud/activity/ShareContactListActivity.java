/*
 * Contact picker used when inviting people to a shared folder, built on ContactListActivity
 * through its initParams, initTitlebar and validationCheck hooks. The caller must pass two string
 * lists as extras, the addresses already queued for invitation and the addresses already sharing
 * the folder; without either, the screen closes with RESULT_CANCELED. validationCheck refuses a
 * contact that is the signed-in account, is already queued, is already a fellow, or would take the
 * total past C.SHARE_INVITE_LIMIT, and shows a dialog explaining why.
 */
package net.daum.android.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.constants.C;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

public class ShareContactListActivity extends ContactListActivity {
    /**
     * Extra keys; ShareInviteListActivity.showContactList fills both before starting this screen.
     */
    public static final String PARAMS_SHARE_LIST  = "sharelist";
    public static final String PARAMS_INVITE_LIST = "list";

    private ArrayList<String> mShareList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initParams(){
        Intent intent = getIntent();
        if(intent != null){
            mInviteList = intent.getStringArrayListExtra(PARAMS_INVITE_LIST);
            mShareList  = intent.getStringArrayListExtra(PARAMS_SHARE_LIST);
        }

        // Either list missing makes the checks in validationCheck impossible, so the screen ends
        // at once.
        if(mInviteList == null || mShareList == null){
            Toast.makeText(this, "loading error..", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Replaces the inherited title bar setup: the left action finishes without setResult, which
     * leaves the default RESULT_CANCELED, and no right action is installed.
     */
    @Override
    protected void initTitlebar() {
        TitlebarView titleView = ((TitlebarView) findViewById(R.id.contact_list_titlebar));
        titleView.getTitlebarItem().setLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.getTitlebarItem().setTitleText(R.string.title_bar_share_select);
    }

    @Override
    protected boolean validationCheck(String email) {
        DaumCloudApplication application = (DaumCloudApplication)getApplicationContext();
        String id = application.getAccountInfo(this).getUserId();
        if(StringUtils.isSameAccount(id, email)){
            (new SimpleDialogBuilder(this, R.string.dialog_msg_share_host_email_address)).show();
            return false;
        }else if(mInviteList.contains(email)) {
            (new SimpleDialogBuilder(this, R.string.dialog_msg_share_existed_email_address)).show();
            return false;
        }else if(mShareList.contains(email)){
            (new SimpleDialogBuilder(this, R.string.dialog_msg_share_already_shared)).show();
            return false;
        }else{
            // The places left out of 50 are counted here. When the folder already has fellows, the
            // list includes the host, whose place is already counted. For example, 3 fellows and 2
            // invites give 50 - 3 - 2 = 45.
            int cnt = C.SHARE_INVITE_LIMIT - mShareList.size() - mInviteList.size();
            // Counts the contact being checked along with those already picked. With 45 places
            // left, 44 picked gives 45 and passes, while 45 picked gives 46 and is refused.
            int selected = mSelectedList.size() + 1;
            if(selected > cnt) {
                (new SimpleDialogBuilder(this, R.string.dialog_msg_share_exceed_count)).show();
                return false;
            }
        }
        return true;
    }
}
