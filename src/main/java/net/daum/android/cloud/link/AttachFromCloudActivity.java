/*
 * Screen for choosing cloud files to attach, started with limits in its intent extras and
 * returning the selection to its caller. initParams copies the count, size, media and extension or
 * file-type limits into the CloudLinkValidator singleton, and initLayout installs a result handler
 * on the list view. When the list reports a result, an empty one shows a dialog and keeps the
 * screen open. A non-empty one is put under RESULT_FOLDERID_FILEID_PAIRS with RESULT_OK before the
 * screen finishes. The checked-files counter follows the base class's bind and unbind calls on
 * resume and pause.
 */
package net.daum.android.cloud.link;

import android.content.Intent;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.link.widget.AdvancedCloudListView;
import net.daum.android.cloud.link.widget.AttachEvent;
import net.daum.android.cloud.link.widget.NumCheckedFilesView;
import net.daum.android.cloud.widget.SimpleDialogBuilder;

public class AttachFromCloudActivity extends BaseLinkActivity {
	
	/**
	 * Cloud 에서 넘어오는 파라미터는 모두 PARAM_ 으로 시작하는 상수로 표시된다. 
	 */
	static final public String PARAM_TOTAL_COUNT_LIMIT = "p_total_count_limit";
	/**
	 * 다중파일 첨부 시 업로드 가능한 총 파일크기의 제한을 설정한다. (단위: byte)
	 */
	static final public String PARAM_TOTAL_SIZE_LIMIT = "p_total_size_limit";
	/**
	 * 업로드 가능한 최대 파일 크기 설정한다. (단위: byte)
	 */ 
	static final public String PARAM_SIZE_LIMIT_PER_FILE = "p_size_limit_per_file";
	/**
	 * true 설정시 이미지/비디오파일이 업로드를 위해 선택되는 것을 막는다.
	 */
	static final public String PARAM_REJECT_MEDIA = "p_reject_media";
	/**
	 * 확장자 구분이 가능한 파일 종류를 명시한다. null 설정 시 예외처리하지 않는다.
	 */
	static final public String PARAM_EXTENSIONS_ONLY_ALLOWED = "p_extensions_only_allowed";
	/**
	 * Read with getStringArrayListExtra, so an absent key arrives as null and is passed on as
	 * null.
	 */
	static final public String PARAM_EXTENSIONS_NOT_ALLOWED = "p_extensions_not_allowed";
	/**
	 * 파일 탐색기의 파일 종류 필터를 적용한다.
	 */
	static final public String PARAM_FILETYPES_ONLY_ALLOWED = "p_filetypes_only_allowed";
	static final public String PARAM_FILETYPES_NOT_ALLOWED = "p_filetypes_not_allowed";

	/**
	 * Key of the returned extra; its value is the String the list view hands to the result
	 * handler.
	 */
	static final protected String RESULT_FOLDERID_FILEID_PAIRS = "result";
	
	private NumCheckedFilesView numCheckedFilesView;

	
	@Override
	protected void initParams() {
		
		super.initParams();
		
		Intent intent = getIntent();

		if(intent != null) {
			// Absent numeric extras become 0 and an absent media flag becomes false; these
			// defaults go to the validator unchanged.
			int totalCountLimit = intent.getIntExtra(PARAM_TOTAL_COUNT_LIMIT, 0);
			long totalSizeLimit = intent.getLongExtra(PARAM_TOTAL_SIZE_LIMIT, 0L);
			long sizeLimitPerFile = intent.getLongExtra(PARAM_SIZE_LIMIT_PER_FILE, 0L);
			boolean rejectMedia = intent.getBooleanExtra(PARAM_REJECT_MEDIA, false);
			ArrayList<String> extensionsOnlyAllowed = intent.getStringArrayListExtra(PARAM_EXTENSIONS_ONLY_ALLOWED);
			ArrayList<String> extensionsNotAllowed = intent.getStringArrayListExtra(PARAM_EXTENSIONS_NOT_ALLOWED);
			ArrayList<String> filetypesOnlyAllowed = intent.getStringArrayListExtra(PARAM_FILETYPES_ONLY_ALLOWED);
			ArrayList<String> filetypesNotAllowed = intent.getStringArrayListExtra(PARAM_FILETYPES_NOT_ALLOWED);
			
			// Limits are stored in the shared validator instance rather than in this activity.
			CloudLinkValidator.getInstance().setData(
					totalCountLimit, 
					totalSizeLimit, 
					sizeLimitPerFile, 
					rejectMedia, 
					extensionsOnlyAllowed, 
					extensionsNotAllowed, 
					filetypesOnlyAllowed, 
					filetypesNotAllowed);
		}
		
	}	
	
	@Override
	protected void initLayout() {
		
		super.initLayout();
		
		this.listView.setListType(1);
		
		this.listView.setResultHandler(new AdvancedCloudListView.ResultHandler() {
			@Override
			public void run(Object result, boolean isEmpty) {
				
				if(isEmpty) {
					//선택된 값이 없을 경우, 첨부 버튼을 눌러도 activity 를 종료시키지 않는다.
					new SimpleDialogBuilder(AttachFromCloudActivity.this, R.string.link_validate_empty_select).show();
					
				} else {
					Intent intent = new Intent();
					
					// The handler casts result to String, so a non-empty result must be a String.
					intent.putExtra(RESULT_FOLDERID_FILEID_PAIRS, (String)result);
					
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	
		numCheckedFilesView = (NumCheckedFilesView) findViewById(R.id.attach_num_checked_files);
		
		numCheckedFilesView.update(0);
	}

	@Override
	protected void bindEventListener() {
		
		super.bindEventListener();
		
		// numCheckedFilesView was found in initLayout during onCreate, before onResume first calls
		// this.
		numCheckedFilesView.bindEventListener();
	}
	
	@Override
	protected void unbindEventListener() {
		
		super.unbindEventListener();
		
		numCheckedFilesView.unbindEventListener();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.attach;
	}

	@Override
	protected int getTitlebarResId() {
		return R.id.attach_titlebar;
	}

	@Override
	protected int getTitlebarRightButtonTextResId() {
		return R.string.title_bar_attach;
	}

	@Override
	protected int getListViewResId() {
		return R.id.attach_list;
	}

	@Override
	protected int getEmptyViewResId() {
		return R.id.attach_list_empty_msg;
	}

	@Override
	protected int getSortButtonResId() {
		return R.id.attach_list_sort_btn;
	}

	@Override
	@Subscribe
	public void handleRequestToFinishActivity(AttachEvent event) {
		// Any other AttachEvent type is ignored here.
		if ("attach_request_to_finish_activity".equals(event.getType())) {
			finish();
		}
	}
}
