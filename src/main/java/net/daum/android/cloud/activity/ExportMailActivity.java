/*
 * Mail-export screen that builds on SendMailActivity's recipient, subject and body fields and
 * attaches one file or a list of files. initParams accepts either a single meta extra or a list
 * extra, and init wraps a single item into a one-element list. init then renders one attachment
 * row per item and fills in a default subject. sendMail validates the recipients, builds a
 * MailData from the fields and attachments, and runs ExportMailCommand. Success shows a dialog
 * whose OK finishes the screen; failure shows an error dialog.
 */
package net.daum.android.cloud.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.ExportMailCommand;
import net.daum.android.cloud.model.MailData;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.ThumbnailLoader;
import net.daum.android.cloud.widget.SimpleDialogBuilder;

public class ExportMailActivity extends SendMailActivity {
	public static final String PARAMS_META = "meta";							// 파일 메타정보 
	public static final String PARAMS_METALIST = "meta_list";					// 파일 리스트
	
	private MetaModel mMetaModel;
	/**
	 * After init this is never null; it holds every attachment, including the single-meta case.
	 */
	private ArrayList<MetaModel> mMetaList;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void initLayout() {
		super.initLayout();
		
		findViewById(R.id.send_mail_image_box).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initParams() {
		Intent intent = getIntent();
		if(intent != null) {
			mMetaModel = intent.getParcelableExtra(PARAMS_META);
			mMetaList = intent.getParcelableArrayListExtra(PARAMS_METALIST);
		}
		
		// Either extra alone is enough; the activity cancels only when both are missing.
		if(mMetaList == null && mMetaModel == null) {
			Debug2.d("get parameter error");
			Toast.makeText(this, "loading error..", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	@Override
	protected void init() {
		String id = CloudPreference.getInstance().getID();
		// The subject starts as a template filled with the stored account ID, and the user may
		// edit it.
		mSubject.setText(StringUtils.getTemplateMessage(this, R.string.send_mail_subj_template_attach, id));
		
		if(mMetaList == null) {
			mMetaList = new ArrayList<MetaModel>();
			mMetaList.add(mMetaModel);
		}
		
		ThumbnailLoader loader = new ThumbnailLoader();
		ViewGroup container = (ViewGroup) findViewById(R.id.send_mail_image_box);
		for(int i=0, size=mMetaList.size(); i<size; i++) {
			MetaModel item = mMetaList.get(i);

			View attachLayout = LayoutInflater.from(this).inflate(R.layout.send_mail_attach, null, false);
			((TextView)attachLayout.findViewById(R.id.send_mail_attach_name)).setText(item.getFullname());
			ImageView iv = ((ImageView)attachLayout.findViewById(R.id.send_mail_attach_image));
			// Each row first shows the type icon; image files also get a thumbnail loaded into the
			// same view.
			iv.setImageResource(item.getIconDrawableId(getResources()));
			
			if(FileUtils.isImageFile(item.getFullname())) {
				loader.loadThumbnailImage(item, iv);
			}
			((TextView)attachLayout.findViewById(R.id.send_mail_attach_size)).setText(
					StringUtils.getAbbrFilesize(item.getBytes()));
			
			container.addView(attachLayout);
		}

		// The keyboard is requested for the recipient field after a 100 ms delay.
		mToList.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mToList, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
	}
	
	@Override
	protected void sendMail() {
		// Only the recipient list is trimmed; subject and body are sent as typed.
		String tolist = mToList.getText().toString().trim();
		String subject = mSubject.getText().toString();
		String body = mBody.getText().toString();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);	// Mail 주소 입력 후 send 버튼을 누르면
		if(imm != null) {																				// 키패드를 강제로 내려주기.
			imm.hideSoftInputFromWindow(mToList.getWindowToken(),0); 
		}
		
		// Checks run in order: empty recipients, then invalid addresses; only when both pass is
		// anything sent.
		if(tolist.length() == 0) {		// 수신자 입력하지 않았을 때
			new SimpleDialogBuilder(this, R.string.dialog_title_send_mail_empty_address).show();
		} else if(StringUtils.isValidEmailList(tolist) == false) {	// 이메일 주소가 유효하지 않을 때.
			new SimpleDialogBuilder(this, R.string.dialog_title_send_mail_invalid_address).show();
		} else {
			// Recipients are normalized by StringUtils.makeMailAddresss before they go into the
			// MailData.
			tolist = StringUtils.makeMailAddresss(tolist);
			
			// A subject that StringUtils.isNullStr rejects is replaced with the default no-subject
			// string.
			if(StringUtils.isNullStr(subject)) {
				subject = getResources().getString(R.string.send_mail_nosubj);
			}
			
			Debug2.d("TO: " + tolist);
			Debug2.d("SUBJ: " + subject);
			Debug2.d("BODY: " + body);
			
			// Attachments are passed as an array sized to the list, in list order.
			MailData mailData = MailData.createModel(tolist, subject, body, 
					mMetaList.toArray(new MetaModel[mMetaList.size()]));
			
			ExportMailCommand cmd = new ExportMailCommand(this);
			cmd.setCallback(new BaseCommand.CommandCallback<String>() {
				@Override
				public void onSuccess(String result) {
					SimpleDialogBuilder builder = new SimpleDialogBuilder(ExportMailActivity.this, 
							R.string.send_mail_success);
					builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The screen closes only after the user confirms the success dialog.
							finish();
						}
					});
					builder.show();
				}
				
				@Override
				public boolean onFailed(Exception exception) {
					new SimpleDialogBuilder(ExportMailActivity.this, R.string.send_mail_failed).show();
					return false;
				}
			});
			
			cmd.execute(mailData);
		}
	}
}
