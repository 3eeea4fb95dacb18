/*
 * Shows a compose screen that posts a message about one file to a social service named in the
 * intent. onCreate reads and checks the MetaModel and service name, then builds the screen. If
 * CloudPreference reports that the service is not in use, onCreate launches SettingExportActivity
 * for a result, and onActivityResult closes this screen unless that setup succeeds. The body shows
 * how many characters remain out of 100. The right title-bar action runs ExportSNSCommand with the
 * service, two account IDs, the message and the file's parent and own IDs. OK on the success
 * dialog closes the screen.
 */
package net.daum.android.cloud.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.activity.setting.SettingExportActivity;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.ExportSNSCommand;
import net.daum.android.cloud.dao.DaoManager;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.ThumbnailLoader;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

public class ExportSNSActivity extends BaseActivity {

    /**
     * Extra keys for the service name and the parcelable MetaModel. The service key is also reused
     * when passing the name on to SettingExportActivity.
     */
    public static final String PARAMS_SERVICE  = "service";
    public static final String PARAMS_META     = "meta";
    
    private MetaModel mMetaModel;
    /**
     * Compared with fixed names in initTitlebar and used as the key for every CloudPreference
     * lookup. ExportSNSCommand receives it as its first argument.
     */
    private String    mServiceName;
    private TextView  mSize;
    private EditText  mBody;
    /**
     * Request code that onActivityResult uses to recognise the return from SettingExportActivity.
     */
    private static final int EXPORT_JOIN_REQUEST = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        initLayout();
        initParams();
        // initParams finishes the activity when either extra is missing; returning here keeps
        // later steps from using null fields.
        if(isFinishing()) {
            return;
        }
        initTitlebar();       
        
        init();

        Debug2.d(mServiceName+"  CloudPreference.getInstance().useSNS( mServiceName )"+CloudPreference.getInstance().useSNS( mServiceName ) );
        // This check runs after init, so the compose screen is already built beneath the setup
        // screen. The stored nickname for the service is passed along under "nick" with the
        // service name.
        if( !CloudPreference.getInstance().useSNS( mServiceName ) ){
        	//  내보내기 초기화
        	String name = CloudPreference.getInstance().getSNSNickname(mServiceName);
        	Intent intent = new Intent(this, SettingExportActivity.class);
            intent.putExtra(PARAMS_SERVICE, mServiceName);
            intent.putExtra("nick", name); 
            startActivityForResult(intent, EXPORT_JOIN_REQUEST );
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        
        // Posted 100 ms after each resume, so the keyboard is requested again whenever this screen
        // returns, including after the setup screen closes.
        mBody.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mBody, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }
    @Override
    public void onPause() {
        super.onPause();
        
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            Debug2.d("hide keyboard");
            // Hides the keyboard through the decor view's window token, which covers any focused
            // view in this window.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
    protected void initLayout() {
        setContentView(R.layout.export_sns);
        
        mBody = (EditText)findViewById(R.id.export_sns_body);
        mSize = (TextView)findViewById(R.id.export_sns_text_size);
    }
    
    protected void initParams() {
        Intent i = getIntent();
        if(i != null) {
            mMetaModel     = i.getParcelableExtra(PARAMS_META);
            mServiceName   = i.getStringExtra(PARAMS_SERVICE);
        }
        
        // Both extras are required. A missing intent, meta or service name cancels with
        // RESULT_CANCELED and a short toast.
        if(mMetaModel == null || mServiceName == null) {
            Debug2.d("get parameter error");
            Toast.makeText(this, "loading error..", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }       
    }
    
    protected void initTitlebar() {
        TitlebarView titleView = (TitlebarView)findViewById(R.id.export_sns_titlebar);
        TitlebarView.TilebarItem titlebarItem  = titleView.getTitlebarItem();
        
        titlebarItem.setLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        titlebarItem.setRightAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	export();
            }
        });
        
        // A title is set only for these three names. Any other service name keeps the title bar's
        // default title.
        if("facebook".equals(mServiceName)) {
            titlebarItem.setTitleText(R.string.title_bar_export_facebook);
        }
        else if("twitter".equals(mServiceName)) {
            titlebarItem.setTitleText(R.string.title_bar_export_twitter);
        }
        else if("yozm".equals(mServiceName)) {
            titlebarItem.setTitleText(R.string.title_bar_export_yozm);
        }
    }
    
    protected void init() {
        TextView name = (TextView)findViewById(R.id.export_sns_attach_file_name);
        name.setText(mMetaModel.getFullname());
        
        ImageView iv =(ImageView)findViewById(R.id.export_sns_attach_file_ico);
        iv.setImageResource(mMetaModel.getIconDrawableId(getResources()));
        if(FileUtils.isImageFile(mMetaModel.getFullname())) {
            ThumbnailLoader loader = new ThumbnailLoader();
            loader.loadThumbnailImage(mMetaModel, iv);
        }
        
        TextView size = (TextView)findViewById(R.id.export_sns_attach_file_size);
        size.setText(StringUtils.getAbbrFilesize(mMetaModel.getBytes()));
        
        mBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Debug2.d("afterTextChanged : "+s.length());
                // Shows the characters left out of 100: with 40 typed it shows 60, and with 120
                // typed it shows -20, since the value is not clamped.
                mSize.setText(100 - s.length()+"");
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Debug2.d("beforeTextChanged : "+s.length());
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Debug2.d("onTextChanged : "+s.length());
                
            }            
        });
        // Returns false, so key events still reach the EditText's normal handling. The listener
        // only logs.
        mBody.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Debug2.d("onKey : ");
                return false;
            }
            
        });
        // Returning false leaves editor actions to the default behaviour; this listener only logs.
        mBody.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Debug2.d("onEditorAction : ");
                return false;
            }
        });
        
    }
    
    protected void export() {    	    	
        ExportSNSCommand task = new ExportSNSCommand(this);
        task.setCallback(new BaseCommand.CommandCallback<String>() {
                        
            @Override
            public void onSuccess(String link) {
            	
            	// The returned link is not used here. Success is reported through a dialog, and
            	// its OK button both dismisses it and finishes the activity.
            	SimpleDialogBuilder builder = new SimpleDialogBuilder(ExportSNSActivity.this, R.string.dialog_msg_export_success);
	            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {	                
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	dialog.dismiss();
	                	finish();
	                }
	            });
	            builder.show();
            	                		            
            }
            
        });
        // Arguments in order: the service name; the ID from StringUtils.getDaumID applied to the
        // stored preference ID; the ID from StringUtils.getUserID applied to the "HM_CU" cookie;
        // the message text; the file's parent ID; the file's ID. The order must match what
        // ExportSNSCommand reads.
        task.execute(mServiceName, StringUtils.getDaumID(CloudPreference.getInstance().getID()), StringUtils.getUserID(DaoManager.getInstance().getCookie("HM_CU")), mBody.getText().toString(), mMetaModel.getParentId(), mMetaModel.getId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any result other than RESULT_OK, such as backing out of the setup screen, closes this
    	// screen. With RESULT_OK, only the setup request is examined.
    	if( resultCode == RESULT_OK) 
		{
			if( requestCode == EXPORT_JOIN_REQUEST ) 
			{
				// "r_result" defaults to false when absent, so a missing flag is treated as a
				// setup that did not complete and the screen closes.
				boolean join = data.getBooleanExtra("r_result", false);
				//  가입이 처리되지 않았다면 호출되었던 화면으로 돌아간다.
				if( !join )
				{
					finish();
				}					
			} 
		}
    	else
    	{
    		finish();
    	}
    }
    
}
