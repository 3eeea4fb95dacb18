/*
 * Shows a checkable list of every email address in the device contacts, sorted by display name
 * without regard to case, and returns the addresses the user picks. onCreate runs initLayout,
 * initParams, initTitlebar and then init, which queries the Email rows, wraps the cursor in the
 * adapter and wires the click handlers. The selection in mSelectedList is shared by the row click
 * handler, the adapter's bindView and the bottom bar. Each change calls notifyDataSetChanged,
 * whose observer refreshes the count text and the confirm button. close hands the list over
 * through the application object, not through the result intent.
 */
package net.daum.android.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.TitlebarView;

public class ContactListActivity extends BaseActivity{
    
    /**
     * Key under which close stores the selected list on the application object; the result intent
     * itself carries no extras.
     */
    public static final String RETURN_SELECTED_LIST = "r_list";
    
    protected ContactListAdapter mListAdapter;
    protected ListView mListView;
    
    protected TextView mBottomInfoView;
    protected Button mBottomSelectedBtn;
    
    protected ArrayList<String> mInviteList;
    /**
     * Email strings chosen by the user, matched with equals; the toggle in the click handler keeps
     * at most one entry per address.
     */
    protected ArrayList<String> mSelectedList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before initTitlebar and init, which look up views in the content view set
        // here.
        initLayout();
        initParams();

        initTitlebar();
        
        init();
    }

    
    /**
     * Empty here; it runs after the layout is set and before the title bar and init.
     */
    protected void initParams(){
        
        
    }
    
    
    protected void initLayout(){
        setContentView(R.layout.contact_list);
        
        mListView = (ListView)findViewById(R.id.contact_list);
    }
    
    protected void initTitlebar(){
        TitlebarView titleView = (TitlebarView)findViewById(R.id.contact_list_titlebar);
        titleView.getTitlebarItem().setLeftAction(new View.OnClickListener() {
            
            public void onClick(View v) {
                finish();
            }
        });
        
        titleView.getTitlebarItem().setTitleText(R.string.title_bar_contact_list);
    }

    protected void init(){
        mSelectedList = new ArrayList<String>();
        // Sorting on lower() makes the order case-insensitive, so "bob" comes before "Carol".
        String sortOrder = "lower(" + Email.DISPLAY_NAME + ") ASC";
        String[] mContactProjection = {  
                Email._ID,
                Email.DISPLAY_NAME,
                Email.DATA,
        };
        Cursor c = getContentResolver().query(
                Email.CONTENT_URI, // URI
                mContactProjection, // projection 
                null, // selection
                null, // selection args
                sortOrder // sort order
                );
        
        // Lets the activity deactivate, requery and close the cursor along with its own lifecycle.
        startManagingCursor(c);
        
        c.moveToFirst();
        
        mListAdapter = new ContactListAdapter(this, c);
        
        // Registered before the final notifyDataSetChanged in init, so it runs once at startup:
        // the count reads 0 and the button starts disabled.
        mListAdapter.registerDataSetObserver(new DataSetObserver(){

            @Override
            public void onChanged() {
                updateDescription();
                toggleFocus();
            }
            
        });
        mListView.setAdapter(mListAdapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long id) {
                
                // getItem returns the adapter's cursor moved to this position, so the DATA column
                // holds the tapped row's address.
                Cursor cursor = (Cursor)mListAdapter.getItem(position);
                int columnIndex = cursor.getColumnIndex(Email.DATA);
                String email = cursor.getString(columnIndex);
                
                // Tapping a selected address removes it; an unselected one is added only if
                // validationCheck accepts it. Because matching is by string, two contact rows with
                // the same address check and uncheck together.
                if(mSelectedList.contains(email)){
                    mSelectedList.remove(email);
                }
                else{
                    if(validationCheck(email)){
                        mSelectedList.add(email);
                    }
                }
                mListAdapter.notifyDataSetChanged();
            }
        });
        
        mBottomInfoView = (TextView)findViewById(R.id.contact_list_selected);
        mBottomSelectedBtn = (Button)findViewById(R.id.contact_list_selected_btn);
        mBottomSelectedBtn.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                close();
            }
        });
        
        mListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Accepts every address; a false return leaves the tapped row unchecked.
     */
    protected boolean validationCheck(String email){
        return true;
    }
    
    class ContactListAdapter extends CursorAdapter{

        public ContactListAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder is attached in newView, so every view passed here must have been created
            // there.
            ViewHolder holder = (ViewHolder)view.getTag();

            int nameColumnIndex = cursor.getColumnIndex(Email.DISPLAY_NAME);
            int emailColumnIndex = cursor.getColumnIndex(Email.DATA);

            holder.name.setText(cursor.getString(nameColumnIndex));
            holder.email.setText(cursor.getString(emailColumnIndex));

            // The check state is set both ways on each bind, so a recycled row never keeps a check
            // from the row it showed before.
            if(mSelectedList.contains(cursor.getString(emailColumnIndex))){
                holder.checkbox.setChecked(true);
            }
            else{
                holder.checkbox.setChecked(false);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup layoutGroup) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.contact_list_item,
                    layoutGroup,
                    false);

            ViewHolder holder = new ViewHolder();

            holder.checkbox = (CheckBox)view.findViewById(R.id.contact_list_check_id);
            holder.name = (TextView)view.findViewById(R.id.contact_list_item_name);
            holder.email = (TextView)view.findViewById(R.id.contact_list_item_email);

            view.setTag(holder);

            return view;
        }

        class ViewHolder{
            CheckBox checkbox;
            TextView name;
            TextView email;
        }
        
    }
    
    protected void updateDescription(){
        Spanned msg = StringUtils.getTemplateMessage(this,
                R.string.info_view_template_share_list_select_count,
                mSelectedList.size()+"");
        mBottomInfoView.setText(msg);
    }
    
    protected void toggleFocus(){
        // With nothing selected the button is disabled and unfocusable, so close cannot be reached
        // from it with an empty list.
        if(mSelectedList.size() == 0){
            mBottomSelectedBtn.setFocusable(false);
            mBottomSelectedBtn.setEnabled(false);
        }
        else{
            mBottomSelectedBtn.setFocusable(true);
            mBottomSelectedBtn.setEnabled(true);
        }
    }
    
    protected void close(){
        Intent rt_intent = new Intent();
        DaumCloudApplication application = (DaumCloudApplication)getApplicationContext();
        // The caller must read the list from the application object under RETURN_SELECTED_LIST,
        // since rt_intent is returned empty.
        application.putPassArgument(RETURN_SELECTED_LIST, mSelectedList);

        setResult(RESULT_OK,rt_intent);
        finish();
    }
}
