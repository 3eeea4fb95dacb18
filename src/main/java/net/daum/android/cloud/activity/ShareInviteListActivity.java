/*
 * Lets the user build a list of email addresses to invite to the folder passed as the "meta"
 * extra, then sends the invitations. Addresses come from the text field, from a suggestion list
 * that filters the device's contact emails by prefix as the user types, or from
 * ShareContactListActivity. mInviteList is the single list that mListAdapter shows and that every
 * add and delete changes, followed each time by notifyDataSetChanged. The current fellows are
 * fetched once by ShareFellowListCommand into mShareInfo, which addList and the size label use for
 * the duplicate and limit checks. After a successful InviteShareCommand the folder is marked
 * shared and returned to the caller with RESULT_OK.
 */
package net.daum.android.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.adapter.ShareInviteListAdapter;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.InviteShareCommand;
import net.daum.android.cloud.command.ShareFellowListCommand;
import net.daum.android.cloud.constants.C;
import net.daum.android.cloud.dao.exception.InviteShareException;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.ShareFolderModel;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

public class ShareInviteListActivity extends BaseActivity {
    protected static final int   CONTACT_LIST_REQUEST = 1;

    /**
     * Counts the signed-in user, who is not in mInviteList, in addList's limit check.
     */
    private static final int SELF_FELLOW_COUNT        = 1;


    private ListView                 mListView;
    /**
     * Cursor adapter over contact email rows; its filter swaps in a new cursor from
     * getSuggestCursor for each change of the text.
     */
    private SimpleCursorAdapter      mSuggsetListdapter;
    private ListView                 mSuggestListView;
    private View                     mSuggestListBgView;

    private ShareInviteListAdapter   mListAdapter;

    private FolderModel              mFolderInfo;
    private ShareFolderModel         mShareInfo;
    private ArrayList<String>        mInviteList;

    private EditText                 mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        // If there is no "meta" folder, initParam calls finish and onCreate returns before the
        // later init steps.
        initParam();
        // Skips the later steps, which all dereference mFolderInfo or start the fellow fetch for
        // it.
        if(mFolderInfo == null){
            return;
        }
        initTitlebar();
        // Must run before init: the TextWatcher installed there filters through this adapter.
        initSuggetList();
        init();
    }

    /**
     * changeCursor(null) closes the cursor the adapter still holds, so the contacts query is
     * released with the screen.
     */
    @Override
    protected void onDestroy() {
        if(mSuggsetListdapter != null){
            mSuggsetListdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    private void initLayout(){
        setContentView(R.layout.share_invite_list);
        mTextView = (EditText)findViewById(R.id.share_invite_text);
        mListView = (ListView)findViewById(R.id.share_invite_list);
        mSuggestListView = (ListView)findViewById(R.id.share_invite_suggest_list);
        mSuggestListBgView = findViewById(R.id.share_invite_suggest_list_bg);
    }

    private void initParam(){
        Intent intent = getIntent();
        if(intent != null){
            mFolderInfo = intent.getParcelableExtra("meta");
        }

        if(mFolderInfo == null){
            Toast.makeText(this, "loading error..", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void initTitlebar(){
        TitlebarView titleView = ((TitlebarView) findViewById(R.id.share_invite_titlebar));
        titleView.getTitlebarItem().setLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.getTitlebarItem().setRightAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite();
            }
        });
    }

    private void init(){
        mShareInfo = new ShareFolderModel();
        mInviteList = new ArrayList<String>();

        // Done on the keyboard, or the Enter key going down, adds the typed address. Returning
        // false leaves the event's default handling in place.
        mTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE ||
                   (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)){
                    addList();
                }
                return false;
            }
        });

        // Reopens the suggestions when the field regains focus with text in it; hideSuggestList
        // clears focus when it closes them.
        mTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus && mTextView.getText().toString().length() > 0) {
                    showSuggestList();
                }
            }
        });

        mTextView.addTextChangedListener(new TextWatcher() {
            int location;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records where the caret should sit after this edit: typing one letter at
                // position 3 gives start 3 and after 1, so location 4.
                location = start + after;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs asynchronously, and the listener puts the caret back at the saved
                // position once the new cursor is in place.
                mSuggsetListdapter.getFilter().filter(s, new Filter.FilterListener(){
                    @Override
                    public void onFilterComplete(int count) {
                        mTextView.setSelection(location);
                    }
                });
            }
        });

        Button btn = (Button)findViewById(R.id.share_invite_add_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addList();
            }
        });

        btn = (Button)findViewById(R.id.share_invite_contact_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactList();
            }
        });

        // The adapter gets the same list object, so changes to mInviteList reach the screen after
        // notifyDataSetChanged, and its observer then refreshes the size label.
        mListAdapter = new ShareInviteListAdapter(this, mInviteList);
        mListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                setShareInviteListSize();
            }
        });
        mListAdapter.setDeleteBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button carries the address of its row as its tag.
                String email = (String) v.getTag();
                deleteList(email);
            }
        });
        mListView.setAdapter(mListAdapter);
        // Starts the fellow fetch last, once the adapter and listeners exist, because its callback
        // refreshes the size label.
        getShareInfo();
    }

    private void initSuggetList(){
        // Shows each contact's display name and email; the email is read from Phone.DATA1, which
        // names the same data column that holds the address in email rows.
        mSuggsetListdapter = new SimpleCursorAdapter(this,
                R.layout.contact_suggest_list_item, getSuggestCursor(null),
                new String[] { Email.DISPLAY_NAME, Phone.DATA1 },
                new int[] { R.id.contact_suggest_list_item_name, R.id.contact_suggest_list_item_email });

        mSuggestListView.setAdapter(mSuggsetListdapter);
        mSuggestListView.setTextFilterEnabled(true);
        mSuggsetListdapter.setFilterQueryProvider(new FilterQueryProvider(){
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return getSuggestCursor(constraint);
            }
        });
        // Each filter result shows the list only when it has rows and the field has text, so
        // clearing the field or matching nothing hides it.
        mSuggsetListdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if(mSuggsetListdapter.getCount() != 0 && mTextView.getText().toString().length() != 0)
                    showSuggestList();
                else
                    hideSuggestList();
            }
        });
        mSuggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the adapter's cursor moved to the clicked row, so the address is
                // read from that row.
                Cursor cur = (Cursor)mSuggsetListdapter.getItem(position);
                int dataIdx =  cur.getColumnIndex(Phone.DATA1);
                String email = cur.getString(dataIdx);

                addList(email);
            }
        });

        // A tap on the backdrop behind the suggestions closes them.
        mSuggestListBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSuggestList();
            }
        });
    }

    protected void hideSuggestList() {
        mTextView.clearFocus();
        mSuggestListView.setVisibility(View.GONE);
        mSuggestListBgView.setVisibility(View.GONE);
    }

    protected void showSuggestList() {
        mSuggestListView.setVisibility(View.VISIBLE);
        mSuggestListBgView.setVisibility(View.VISIBLE);
    }

    /**
     * The _ID column is required by the cursor adapter. A null or empty constraint returns every
     * email row; "jo" becomes the pattern "jo%" and matches addresses starting with it. Rows are
     * sorted by lower-cased display name, so case does not split the order.
     */
    private Cursor getSuggestCursor(CharSequence constraint) {
        final String[] projection = new String[] {BaseColumns._ID, Email.DISPLAY_NAME, Phone.DATA1 };
        final String suggestionOrder = "lower(" + Email.DISPLAY_NAME +") ASC";
        String selection = null;
        String[] selectionArgs = null;
        if(constraint != null && !"".equals(constraint.toString())) {
            selection =  Phone.DATA1 + " like ?";
            selectionArgs = new String[] { constraint.toString() + "%" };
        }
        Cursor c = getContentResolver().query(Email.CONTENT_URI, projection, selection, selectionArgs, suggestionOrder);
        return c;
    }

    protected void showContactList() {
        Intent intent = new Intent(this, ShareContactListActivity.class);
        // Both lists go to the picker so that it can refuse duplicates and enforce the limit
        // against the current state.
        intent.putStringArrayListExtra(ShareContactListActivity.PARAMS_INVITE_LIST, mInviteList);
        intent.putStringArrayListExtra(ShareContactListActivity.PARAMS_SHARE_LIST,  mShareInfo.getFellowEmailList());
        startActivityForResult(intent, CONTACT_LIST_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == CONTACT_LIST_REQUEST){
            DaumCloudApplication app = (DaumCloudApplication) getApplicationContext();
            // The picked addresses arrive through the application object under "r_list", not in
            // the result Intent.
            ArrayList<String> list = app.popPassArgument("r_list");

            // The picker has already run its own checks, so the addresses are added without
            // addList's validation.
            mInviteList.addAll(list);

            mTextView.setText("");
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the fetched values into the existing mShareInfo, which addList, showContactList and
     * the size label read.
     */
    protected void getShareInfo() {
        new ShareFellowListCommand(this).setCallback(new BaseCommand.CommandCallback<ShareFolderModel>() {
            @Override
            public void onSuccess(ShareFolderModel result) {
                mShareInfo.setAuthority(result.getAuthority());
                mShareInfo.setHost(result.getHost());
                mShareInfo.setSkv(result.getSkv());
                mShareInfo.setFellowList(result.getFellowList());
                setShareInviteListSize();
            }
        }).execute(mFolderInfo);
    }

    /**
     * An empty list only shows a dialog; otherwise the addresses are sent as one array for the
     * folder's ID.
     */
    protected void invite() {
        if(mInviteList.size() == 0) {
            (new SimpleDialogBuilder(this, R.string.dialog_msg_need_email_address)).show();
        }else{
            String[] lists = new String[mInviteList.size()];
            lists = mInviteList.toArray(lists);
            new InviteShareCommand(this, mFolderInfo.getId()).setCallback(new BaseCommand.CommandCallback<String>(){
                @Override
                public void onSuccess(String result) {
                    // Marking the folder shared changes the "meta" that close returns, so the
                    // caller sees the new state.
                    mFolderInfo.setShared(true);
                    showDialog();
                }

                @Override
                public boolean onFailed(Exception e) {
                    // Returns true only for InviteShareException, after showing its own failure
                    // dialog; any other exception returns false.
                    boolean result = false;
                    Debug2.d("AA");
                    if(e instanceof InviteShareException){
                        Debug2.d("BB");
                        (new SimpleDialogBuilder(ShareInviteListActivity.this, R.string.dialog_msg_invite_failed)).show();
                        result = true;
                    }
                    return result;
                }
            }).execute(lists);
        }
    }

    /**
     * Closing the screen waits for the user to confirm, through close.
     */
    protected void showDialog() {
        (new AlertDialog.Builder(this)).setMessage(R.string.dialog_msg_invite_success)
        .setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                close();
            }
        }).show();
    }

    /**
     * Shows "queued / maximum". Runs after each list change and after the fellow fetch, so the
     * maximum changes once the fellow count is known.
     */
    protected void setShareInviteListSize(){
        int inviteListSize = mInviteList.size();
        int fellowCount = mShareInfo.getFellowList().size();
        // The fellow list includes the host, so the host's place is already counted. For example, 4
        // fellows give 50 - 4 = 46.
        int maxFellow = C.SHARE_INVITE_LIMIT - fellowCount;
        // An unshared folder is shown with the full 50.
        if(!mFolderInfo.isShared() || maxFellow > C.SHARE_INVITE_LIMIT){
            maxFellow = C.SHARE_INVITE_LIMIT;
        }

        TextView tv = (TextView)findViewById(R.id.share_invite_list_size);
        tv.setText(StringUtils.getTemplateMessage(this, R.string.info_view_template_share_invite_list_size,
                   inviteListSize + "", maxFellow + ""));
    }

    /**
     * Hands the folder back under the same "meta" key it arrived with.
     */
    protected void close() {
        Intent intent = new Intent();
        intent.putExtra("meta", mFolderInfo);

        setResult(RESULT_OK, intent);
        finish();
    }

    protected void addList() {
        String email = mTextView.getText().toString();
        addList(email);
    }

    /**
     * The checks run in this order and stop at the first that matches. The limit check counts the
     * list before this address is added: 4 fellows and 45 queued give 45 + 4 + 1 = 50, which is
     * not over 50, so a 46th is accepted; at 46 queued the sum is 51 and the address is refused.
     */
    protected void addList(String email) {
        DaumCloudApplication application = (DaumCloudApplication) getApplicationContext();

        String id = application.getAccountInfo(this).getUserId();
        if(StringUtils.isSameAccount(id, email)){
            (new SimpleDialogBuilder(this, R.string.dialog_msg_share_host_email_address)).show();
        }else if(!StringUtils.isValidEmail(email)) {
            (new SimpleDialogBuilder(this, R.string.dialog_msg_share_invalid_email_address)).show();
        }else if(mShareInfo.contains(email)){
            (new SimpleDialogBuilder(this, R.string.dialog_msg_share_already_shared)).show();
        }else if(mInviteList.contains(email)) {
            (new SimpleDialogBuilder(this, R.string.dialog_msg_share_existed_email_address)).show();
        }else if(mInviteList.size() +  mShareInfo.getFellowList().size() + SELF_FELLOW_COUNT > C.SHARE_INVITE_LIMIT) {
            (new SimpleDialogBuilder(this, R.string.dialog_msg_share_exceed_count)).show();
        } else{
            mInviteList.add(email);
            // Clearing the field also runs the TextWatcher, which filters the suggestions with
            // empty text and so hides them.
            mTextView.setText("");
            mListAdapter.notifyDataSetChanged();
        }
    }

    protected void deleteList(String email) {
        // Removes the first equal entry; addList keeps the list free of duplicates, so only that
        // one entry goes.
        mInviteList.remove(email);
        mListAdapter.notifyDataSetChanged();
    }
}
