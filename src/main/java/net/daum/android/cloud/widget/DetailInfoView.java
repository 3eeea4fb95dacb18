/*
 * Shows the detail panel for one file or folder. setData fills the fixed fields from the given
 * MetaModel right away, then starts server commands whose callbacks fill the path and, for images,
 * videos and playable audio, add extra rows to the second table. mMetaInfo and mFolderId are
 * shared state read by every loader, the star toggle and onWindowFocusChanged, so setData must
 * have run before any of them. The star button sends a StarCommand and, on success, flips both the
 * icon and the model flag. The rename button opens a RenameDialog that is created once in init and
 * handed the current model by setData.
 */
package net.daum.android.cloud.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import net.daum.android.cloud.R;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.ExifInfoCommand;
import net.daum.android.cloud.command.FileDetailCommand;
import net.daum.android.cloud.command.FolderDetailCommand;
import net.daum.android.cloud.command.MusicInfoCommand;
import net.daum.android.cloud.command.StarCommand;
import net.daum.android.cloud.command.VideoInfoCommand;
import net.daum.android.cloud.model.ExifInfo;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.model.MusicInfo;
import net.daum.android.cloud.model.VideoInfo;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.StringTemplateEvaluator;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.ThumbnailLoader;
import net.daum.android.cloud.util.Utils;

@SuppressWarnings("unused")
public class DetailInfoView extends LinearLayout {
	/**
	 * Folder id sent with the video, music and EXIF requests; it stays null when the one-argument
	 * setData is used.
	 */
	private String mFolderId;
	/**
	 * Item being shown: null from init until setData, and its star flag is changed in place by
	 * toggleStar.
	 */
	private MetaModel mMetaInfo;
    private RenameDialog renameDialog;
    private ImageView starImage;
    private ImageView thumbnail;
    private MultiLineTextView filenameText;
    private Button starBtn;
    private Button renameBtn;
    /**
     * Receives the dynamic rows for photo, video and music details, and is only made visible once
     * one of those adders runs.
     */
    private TableLayout secondTableLayout;

    public DetailInfoView(Context context) {
        this(context, null);
    }
    
    public DetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void showSecondTableLayout() {
    	secondTableLayout.setVisibility(VISIBLE);
    }
    
    /**
     * Inflating with the table as root attaches the new row as the table's last child, which is
     * why the row is then fetched at getChildCount() - 1. Its label and value TextViews are found
     * by the tags "field_name" and "field_value", so the row layout must keep those tags.
     */
    private void addTableRow(TableLayout tableLayout, String fieldNameStr, String fieldValueStr) {
    	LayoutInflater.from(getContext()).inflate(R.layout.detail_info_table_row, tableLayout);
    	TableRow tableRow = (TableRow) tableLayout.getChildAt(tableLayout.getChildCount() - 1);
    	TextView fieldName = (TextView) tableRow.findViewWithTag("field_name");
    	fieldName.setText(fieldNameStr);
    	TextView fieldValue = (TextView) tableRow.findViewWithTag("field_value");
    	fieldValue.setText(fieldValueStr);
    	
    	// The value cell gets a fixed width taken from this view's current width, e.g. on a
    	// 480px-wide view where convertDipToPx(132) returns 198, the value cell becomes 282px
    	// wide.
    	int rowWidth = getWidth() - Utils.convertDipToPx(132);
    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fieldValue.getLayoutParams();
    	params.width = rowWidth;
    	fieldValue.setLayoutParams(params);
    }
    
    /**
     * Adds the row only when both label and value pass StringUtils.isNotNull, so tags missing from
     * a music file leave no empty lines.
     */
    private void addTableRowIfNotNull(TableLayout tableLayout, String fieldNameStr, String fieldValueStr) {
    	if(StringUtils.isNotNull(fieldNameStr) && StringUtils.isNotNull(fieldValueStr)) {
    		addTableRow(tableLayout, fieldNameStr, fieldValueStr);
    	}
    }

    private void addTableRowSeparater(TableLayout tableLayout) {
    	LayoutInflater.from(getContext()).inflate(R.layout.detail_info_table_separater, tableLayout);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
    	super.onWindowFocusChanged(hasFocus);
    	// Sets the multi-line name again on every window focus change; this reads mMetaInfo, so it
    	// relies on setData having been called first.
    	filenameText.setMultiLineText(mMetaInfo.getFullname());
    }
    
    /**
     * Inflates the panel layout into this view and caches its child views. RenameDialog is built
     * here with the still-null model and only gets the real one when setData calls setMetaInfo.
     */
    private void init() {
    	mMetaInfo = null;
	    LayoutInflater.from(getContext()).inflate(R.layout.detail_info_view, this);
        starImage = (ImageView)findViewById(R.id.detail_star);
        thumbnail = (ImageView)findViewById(R.id.detail_thumbnail);
        filenameText = (MultiLineTextView)findViewById(R.id.detail_filename);
        starBtn = (Button)findViewById(R.id.detail_star_btn);
        starBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleStar();
			}
        });
        
        renameDialog = new RenameDialog(this, mMetaInfo);
        renameBtn = (Button)findViewById(R.id.detail_rename_btn);
        renameBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				renameDialog.openDialog();
			}
        });

        secondTableLayout = (TableLayout)findViewById(R.id.detail_info_second_table_layout);
    }
    
    /**
     * Form without a folder: the media requests then carry a null folder id.
     */
    public void setData(MetaModel metaInfo) {
    	setData(metaInfo, null);
    }
    
    /**
     * mMetaInfo and mFolderId are stored first because every setter and loader below reads them.
     * The type label uses the file string for a FileModel and the folder string for any other
     * model.
     */
    public void setData(MetaModel metaInfo, String folderId) {
    	mMetaInfo = metaInfo;
    	mFolderId = folderId;
    	renameDialog.setMetaInfo(mMetaInfo);
        setFilename(mMetaInfo.getFullname());
        setType(mMetaInfo instanceof FileModel ? R.string.file_type : R.string.folder_type);
        setShare(mMetaInfo.isShared());
        setCreateDate(mMetaInfo.getCreated());
        setModifyDate(mMetaInfo.getModified());
        setStar();
        setFileIcon();
        setExtraInfo();
    }

    /**
     * Runs two independent steps. A file or folder detail request later fills the path. At most
     * one media request is then picked from the name, checking image first, then video, then
     * playable audio. Any other name gets no second-table rows.
     */
    private void setExtraInfo() {
    	if(mMetaInfo.isDir()) {
    		loadFolderDetail();
    	} else {
    		loadFileDetail();
    	}
		
		if(FileUtils.isImageFile(mMetaInfo.getFullname())) {
			loadExifInfo();
		} else if(FileUtils.isVideoFile(mMetaInfo.getFullname())) {
			loadVideoInfo();
		} else if(FileUtils.isPlayableAudioFile(mMetaInfo.getFullname())) {
			loadMusicInfo();
		}
    }
    
    /**
     * A null result is swapped for an empty model so the timestamp row is still shown. Each pair
     * in the model's list then becomes one row in the second table.
     */
    private void addExifInfo(ExifInfo exifInfo) {
    	if(exifInfo == null) {
    		exifInfo = ExifInfo.createEmptyModel();
    	}
    	
    	// 촬영일자는 항상 표시한다.
    	TableRow timestampTableRow = (TableRow) findViewById(R.id.detail_info_photo_timestamp_row);
    	TextView timestamp = (TextView) findViewById(R.id.detail_photo_timestamp);
    	timestamp.setText(decorateTimestamp(exifInfo.getTimestamp()));
    	timestampTableRow.setVisibility(VISIBLE);
    	
    	showSecondTableLayout();
    	for(Pair<String, String> p : exifInfo.getList()) {
    		addTableRow(secondTableLayout, p.first, p.second);
    	}
    }
    
    /**
     * Drops the first two and the last three characters, turns the first two colons into dots and
     * the first space into two spaces, e.g. "2011:05:03 14:22:10" becomes "11.05.03  14:22". Any
     * exception, such as a null or too-short input, leaves the "-" default.
     */
    private String decorateTimestamp(String timestamp) {
    	String s = "-";
    	try {
    		s = timestamp.substring(2, timestamp.length()-3).replaceFirst(":",".").replaceFirst(":",".").replaceFirst(" ", "  ");
    	} catch (Exception e) {
    	}
		return s;
    }
    
	/**
	 * A null result adds nothing. A size or duration that StringUtils.isNullStr flags still gets
	 * its row, filled with the fixed placeholder text instead.
	 */
	private void addVideoInfo(VideoInfo videoInfo) {
		if(videoInfo != null) {
			String size = videoInfo.getSize();
			String duration = videoInfo.getDuration();
			if(StringUtils.isNullStr(size)) {
				size = "(표시할 수 없는 형식)";
			}
			if(StringUtils.isNullStr(duration)) {
				duration = "(표시할 수 없는 형식)";
			}
			showSecondTableLayout();
			addTableRow(secondTableLayout, "사이즈", size);
	    	addTableRow(secondTableLayout, "재생시간", duration);
		}
	}
	
	/**
	 * The second table is made visible even if every field is then skipped; rows follow the getter
	 * order below.
	 */
	private void addMusicInfo(MusicInfo musicInfo) {
		if(musicInfo != null) {
			showSecondTableLayout();
			addTableRowIfNotNull(secondTableLayout, "재생시간", musicInfo.getDuration());
			addTableRowIfNotNull(secondTableLayout, "제목", musicInfo.getTitle());
			addTableRowIfNotNull(secondTableLayout, "아티스트", musicInfo.getArtist());
			addTableRowIfNotNull(secondTableLayout, "앨범", musicInfo.getAlbum());
			addTableRowIfNotNull(secondTableLayout, "앨범 아티스트", musicInfo.getAlbumArtist());
			addTableRowIfNotNull(secondTableLayout, "곡 번호", musicInfo.getTrackNo());
			addTableRowIfNotNull(secondTableLayout, "디스크 번호", musicInfo.getDiskNo());
			addTableRowIfNotNull(secondTableLayout, "연도", musicInfo.getYear());
		}
	}
	
	/**
	 * Requests one file's details with its parent id and its own id, without a loading dialog. On
	 * success only the path of the returned model is shown; on failure the exception is logged and
	 * handed to the base callback's handling.
	 */
	private void loadFileDetail() {
		Debug2.d("loadFileDetail");
		new FileDetailCommand(getContext())
		.setCallback(new BaseCommand.CommandCallback<FileModel>() {
			public void onSuccess(FileModel result) {
				Debug2.d("loadFileDetail::onSuccess");
				addFileOrFolderDetail(result);
			}
			public boolean onFailed(Exception exception) {
				Debug2.d("laodFileDetail::onFailed -> " + exception.toString() + "(" + exception.getMessage() + ")");
				return super.onFailed(exception);
			}
		}).setUseLoadingDialog(false)
		.execute(new String[] { mMetaInfo.getParentId(), mMetaInfo.getId() });
	}
	
	/**
	 * Same flow as loadFileDetail but for folders; the folder's own id is sent in both argument
	 * slots.
	 */
	private void loadFolderDetail() {
		Debug2.d("loadFolderDetail : " + mMetaInfo.getId());
		new FolderDetailCommand(getContext())
		.setCallback(new BaseCommand.CommandCallback<FolderModel>() {
			public void onSuccess(FolderModel result) {
				Debug2.d("loadFolderDetail::onSuccess");
				addFileOrFolderDetail(result);
			}
			public boolean onFailed(Exception exception) {
				Debug2.d("laodFolderDetail::onFailed -> " + exception.toString() + "(" + exception.getMessage() + ")");
				return super.onFailed(exception);
			}
		}).setUseLoadingDialog(false)
		.execute(new String[] { mMetaInfo.getId(), mMetaInfo.getId() });
	}
	
	/**
	 * Only the path is taken from the fetched model. The other fields stay as setData filled them
	 * from the model passed in.
	 */
	protected void addFileOrFolderDetail(MetaModel result) {
		Debug2.d("addFileDetail - path:" + result.getPath());
		setPath(result.getPath());
	}
	
	/**
	 * Sends the item id and mFolderId. There is no onFailed override, so failures get the base
	 * callback's handling.
	 */
	private void loadVideoInfo() {
		new VideoInfoCommand(getContext())
		.setCallback(new BaseCommand.CommandCallback<VideoInfo>() {
			public void onSuccess(VideoInfo result) {
				addVideoInfo(result);
			}
		})
		.execute(new String[] { mMetaInfo.getId(), mFolderId });
	}

	/**
	 * Unlike the video and music loaders, this passes the whole model plus the folder id rather
	 * than an id array.
	 */
	private void loadExifInfo() {
		new ExifInfoCommand(getContext())
		.setCallback(new BaseCommand.CommandCallback<ExifInfo>() {
			public void onSuccess(ExifInfo result) {
				addExifInfo(result);
			}
		})
		.execute(mMetaInfo, mFolderId);
	}

	private void loadMusicInfo() {
		new MusicInfoCommand(getContext())
		.setCallback(new BaseCommand.CommandCallback<MusicInfo>() {
			public void onSuccess(MusicInfo result) {
				addMusicInfo(result);
			}
		})
		.execute(new String[] { mMetaInfo.getId(), mFolderId });
	}

	/**
	 * Syncs the badge and button with the model's current star flag.
	 */
	private void setStar() {
    	if(mMetaInfo.isStarred()){
    		enableStar();
    	}else{
    		disableStar();
    	}
	}
	
	/**
	 * For a file: shows its big icon, hides the contents row and shows the size, and for an image
	 * also hands the thumbnail view to ThumbnailLoader. A folder only gets the folder icon and
	 * keeps the contents row.
	 */
	private void setFileIcon() {
        Drawable icon;
        if(mMetaInfo instanceof FileModel){
        	icon = getResources().getDrawable(((FileModel)mMetaInfo).getBigIconDrawableId(getResources()));
            thumbnail.setImageDrawable(icon);
            ((TableRow)findViewById(R.id.detail_info_row_contents)).setVisibility(View.GONE);
            setSize(mMetaInfo.getBytes());
            if(FileUtils.isImageFile(mMetaInfo.getFullname())) {
            	ThumbnailLoader loader = new ThumbnailLoader();
            	loader.loadThumbnailImage(mMetaInfo, thumbnail);
            }
        }else{
        	icon = getResources().getDrawable(((FolderModel)mMetaInfo).getLageIconDrawableId());
            thumbnail.setImageDrawable(icon);
        }
	}

    /**
     * Also requests focus for the name view.
     */
    public void setFilename(String filename){
        filenameText.setMultiLineText(filename);
        filenameText.requestFocus();
    }
    
    public void setType(String type){
        ((TextView)findViewById(R.id.detail_type)).setText(type);
    }
    
    public void setType(int resid){
        ((TextView)findViewById(R.id.detail_type)).setText(resid);
    }
    
    public void setPath(String path){
        ((TextView)findViewById(R.id.detail_path)).setText(path);
    }
    
    /**
     * Passes the raw byte string through StringUtils.getAbbrFilesize before it is shown.
     */
    public void setSize(String size){
        ((TextView)findViewById(R.id.detail_size)).setText(StringUtils.getAbbrFilesize(size));
    }

    public void setContents(String contents){
        ((TextView)findViewById(R.id.detail_contents)).setText(contents);
    }

    /**
     * Fills R.string.detail_contents_template with the folder count first and then the file count.
     */
    public void setContents(String foldercnt, String filecnt){
    	StringTemplateEvaluator tmpl = new StringTemplateEvaluator(R.string.detail_contents_template, this);
    	String text = tmpl.putValue(foldercnt, filecnt);
        ((TextView)findViewById(R.id.detail_contents)).setText(text);
    }

    /**
     * Unboxes the Boolean, so a null argument throws a NullPointerException.
     */
    public void setShare(Boolean shareyn){
    	if(shareyn){
            ((TextView)findViewById(R.id.detail_share)).setText(R.string.detail_share_yes);
    	}else{
            ((TextView)findViewById(R.id.detail_share)).setText(R.string.detail_share_no);
    	}
    }
    
    /**
     * Converts the raw date string with DateUtils.convertToDate before showing it.
     */
    public void setCreateDate(String createDate) {
        ((TextView)findViewById(R.id.detail_upload_date)).setText(DateUtils.convertToDate(createDate));
    }
    
    public void setModifyDate(String modifyDate) {
        ((TextView)findViewById(R.id.detail_modify_date)).setText(DateUtils.convertToDate(modifyDate));
    }

    /**
     * Hides the star badge and gives the button the detail_star_btn_enable text and the off icon.
     */
    public void disableStar(){
    	starImage.setVisibility(GONE);
        starBtn.setText(R.string.detail_star_btn_enable);
		Drawable close = getResources().getDrawable(R.drawable.ico_star_off);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to the
		// intrinsic size or the icon would not appear.
		close.setBounds(0,0,close.getIntrinsicWidth(),close.getIntrinsicHeight());
		starBtn.setCompoundDrawables(close, null, null, null);
    }
    
    public void enableStar(){
    	starImage.setVisibility(VISIBLE);
        starBtn.setText(R.string.detail_star_btn_disable);
		Drawable close = getResources().getDrawable(R.drawable.ico_star_on);
		close.setBounds(0,0,close.getIntrinsicWidth(),close.getIntrinsicHeight());
		starBtn.setCompoundDrawables(close, null, null, null);
    }
    
    /**
     * Nothing changes locally until the server command succeeds. The view is switched based on the
     * old flag, and only then is the model flag inverted; doing these in the other order would
     * show the wrong state.
     */
    protected void toggleStar() {
    	new StarCommand(getContext())
    	 .setCallback(new BaseCommand.CommandCallback<String>() {
    		public void onSuccess(String result) {
    			if(mMetaInfo.isStarred()){
    				disableStar();
    			}else{
    				enableStar();
    			}
    			mMetaInfo.setStarflag(!mMetaInfo.isStarred());
    		};
     	}).execute(new MetaModel[] { mMetaInfo });
	}
    
    /**
     * Keyboard and close calls go straight to the shared RenameDialog.
     */
    public void hideKeyboard(){
    	renameDialog.hideKeyboard();
    }
    
    public void showKeyboard(){
    	renameDialog.showKeyboard();
    }

    public void closeDialog(){
    	renameDialog.closeDialog();
    }
    
    public void hideRenameButton() {
    	renameBtn.setVisibility(View.GONE);
    }
}
