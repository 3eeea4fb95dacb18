/*
 * Shows a compose screen that shares one file's public link together with a typed message.
 * onCreate builds the layout and reads the file's MetaModel from the launching intent. If the
 * MetaModel is missing, onCreate stops before the title bar and file preview are set up. The body
 * shows how many characters remain out of 1000. The right title-bar action runs PublicLinkCommand
 * on the file; on success the link and message go into a CustomSchemeURL intent, which is started,
 * and then this screen closes. The soft keyboard is requested on resume and after init, and hidden
 * on pause.
 */
package net.daum.android.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.daum.android.air.csurl.CustomSchemeURL;
import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.PublicLinkCommand;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.ThumbnailLoader;
import net.daum.android.cloud.widget.TitlebarView;

public class ExportMypeopleActivity extends BaseActivity {

    public static final String PARAMS_SERVICE  = "service";
    /**
     * Intent extra key under which the caller passes the parcelable MetaModel that initParams
     * reads.
     */
    public static final String PARAMS_META     = "meta";
    
    /**
     * Set only in initParams. Every later method dereferences it without a check, which is sound
     * only because onCreate returns once initParams has finished the activity.
     */
    private MetaModel mMetaModel;
    private TextView  mSize;
    private EditText  mBody;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        initLayout();
        initParams();
        // initParams calls finish() when the metadata is missing. Returning here stops
        // initTitlebar and init from dereferencing a null mMetaModel.
        if(isFinishing()) {
            return;
        }
        initTitlebar();
        
        init();
    }
    @Override
    public void onResume() {
        super.onResume();
        
        // Posted 100 ms after each resume rather than run inline, so the keyboard is asked for
        // again every time the screen comes back, not only on first creation.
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
            // Uses the decor view's window token, so the keyboard is hidden whichever view in the
            // window holds focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
    protected void initLayout() {
        setContentView(R.layout.export_mypeople);
        
        // onResume and the text watcher in init use these two fields, so initLayout has to run
        // first in onCreate.
        mBody = (EditText)findViewById(R.id.export_mypeople_body);
        mSize = (TextView)findViewById(R.id.export_mypeople_text_size);
    }
    
    protected void initParams() {
        Intent i = getIntent();
        if(i != null) {
            mMetaModel     = i.getParcelableExtra(PARAMS_META);
        }
        
        // Covers both a null intent and an intent without the extra; the caller gets
        // RESULT_CANCELED.
        if(mMetaModel == null) {
            Debug2.d("get parameter error");
            Toast.makeText(this, "loading error..", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }       
    }
    
    protected void initTitlebar() {
        TitlebarView titleView = (TitlebarView)findViewById(R.id.export_mypeople_titlebar);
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
    }
    
    protected void init() {
        TextView name = (TextView)findViewById(R.id.export_mypeople_attach_file_name);
        name.setText(mMetaModel.getFullname());
        
        ImageView iv =(ImageView)findViewById(R.id.export_mypeople_attach_file_ico);
        iv.setImageResource(mMetaModel.getIconDrawableId(getResources()));
        // The type icon is set first as a fallback. For image files, ThumbnailLoader is given the
        // same ImageView to show a thumbnail.
        if(FileUtils.isImageFile(mMetaModel.getFullname())) {
            ThumbnailLoader loader = new ThumbnailLoader();
            loader.loadThumbnailImage(mMetaModel, iv);
        }
        
        TextView size = (TextView)findViewById(R.id.export_mypeople_attach_file_size);
        // The raw byte count is turned into a short readable size by StringUtils.getAbbrFilesize.
        size.setText(StringUtils.getAbbrFilesize(mMetaModel.getBytes()));
        
        mBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left out of 1000: with 37 typed it shows 963. The value is
                // not clamped, so 1005 characters show -5.
                mSize.setText(""+(1000 - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}            
        });
        
        // Focus is cleared, then requested again after 300 ms, which comes after the 100 ms
        // keyboard request in onResume, so the keyboard is requested again once focus returns.
        mBody.clearFocus();
        mBody.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBody.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mBody, InputMethodManager.SHOW_FORCED);
            }
        },300);
    }
    
    /**
     * Asks PublicLinkCommand for a link to the file. The compose screen stays open until the
     * success callback fires.
     */
    protected void export() {
        PublicLinkCommand task = new PublicLinkCommand(this);
        task.setCallback(new BaseCommand.CommandCallback<String>() {
            @Override
            public void onSuccess(String link) {    
                // The message is read when the link arrives, not when the button is tapped, so
                // text typed while the command runs is included.
                String message = mBody.getText().toString();
                
                // CustomSchemeURL gets this activity, the message, the link, this app's package
                // name, a fixed label string and the charset name "UTF-8", and builds the intent
                // that is started below.
                CustomSchemeURL csurl = new CustomSchemeURL(ExportMypeopleActivity.this,
                        message,
                        link,
                        getPackageName(),
                        "다음 클라우드",
                        "UTF-8");    

                
                startActivity(csurl.getIntent());
                // Finishing right after starting the intent means returning from the started
                // screen does not land back on this compose screen.
                finish();
            }
            
        });
        // The MetaModel is the only argument; the resulting link is delivered to onSuccess.
        task.execute(mMetaModel);
    }
    
}
