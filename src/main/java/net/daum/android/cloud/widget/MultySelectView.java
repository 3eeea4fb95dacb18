/*
 * A horizontal bottom bar that runs multi-selection over a list or grid. It keeps the chosen items
 * in mSelectedList and, while shown, replaces the item-click listener of the bound AdapterView
 * with its own. It writes the selected and total counts into a description line and into the
 * titlebar's info bar. XML attributes name the adapter view, titlebar, button text and templates;
 * init() turns them into views on the first show(), looking them up in the hosting Activity.
 * show() pushes a titlebar item and takes over clicks, and hide() undoes both and clears the
 * selection. An OnSelectListener can veto clicks and receives the back, action and right-titlebar
 * events.
 */
package net.daum.android.cloud.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.UploadFolderSelectorActivity;
import net.daum.android.cloud.adapter.CloudListAdapter;
import net.daum.android.cloud.adapter.MediaBrowserListAdapter;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.Utils;

public class MultySelectView<Item> extends LinearLayout {
	
	/**
	 * Regex for the literal {#} placeholder, with the braces escaped so replaceFirst and
	 * replaceAll match the token itself rather than treating it as a quantifier.
	 */
	private static final String EXPR = "\\{#\\}"; 
	
	private Context context;
	
	protected Button mActionBtn;
	protected LinearLayout mBtnContainer;
	/**
	 * The list or grid whose selection is managed. showMsg, notifyDataSetChanged and the
	 * select-all handler read its adapter directly, so it must be set before show().
	 */
	protected AdapterView<ListAdapter> mAdapterView;
	protected boolean mIsAllSelected;
	protected TitlebarView mTitlebarView;
	protected TitlebarView.TilebarItem mTitlebarItem;
	/**
	 * Listener that was on mAdapterView before bindAdapterViewListener replaced it;
	 * restoreAdapterViewListener puts it back during hide().
	 */
	protected AdapterView.OnItemClickListener mOrgAdapterViewOnItemClickListener;
	/**
	 * Number of enabled rows, counted in bindAdapterViewListener; it stays 0 when the adapter view
	 * is not a ListView or has no adapter.
	 */
	protected int mEnableItemCount;
	/**
	 * Selected items in click order. contains and remove compare items with equals(), so selection
	 * state follows the Item type's equality.
	 */
	protected ArrayList<Item> mSelectedList = new ArrayList<Item>();
	protected TextView mDescriptionView;
	/**
	 * Description template with {#} placeholders. While it is null, setDescriptionValue does
	 * nothing.
	 */
	protected String mDescTemplate;
	protected String mInfobarTemplate;
	protected String mTitle;
	
	/**
	 * Resource ids read from the XML attributes, -1 when an attribute is absent; init() acts on
	 * each one only when it is greater than 0.
	 */
	int adapterId;
	int titlebarId;
	int titlebarTextId;
	int actionTextId;
	int topTemplateId;
	int bottomTemplateId;
	int titlebarRightActionId;
	
	private FolderModel currentUploadFolder;
	private ImageView folderIconView;
	/**
	 * When true, the description shows the current upload folder name instead of counts, and
	 * init() adds a folder icon and a folder-change button.
	 */
	private boolean useFolderChangeBtn;
	
	public MultySelectView(Context context) {
		this(context, null);
		this.context = context;
	}
	
	/**
	 * Builds the bar: a weighted description TextView, then a right-hand container for buttons.
	 * Styled attribute indices 0 to 7 are read one by one into the id fields and the folder flag.
	 * The bar starts GONE and becomes visible only through show().
	 */
	public MultySelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundResource(R.drawable.bg_bot);
		
		mDescriptionView = new TextView(getContext());
		LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, Utils.convertDipToPx(44));
		// Weight 1 lets the description take whatever width the button container leaves.
		param.weight = 1;
		mDescriptionView.setPadding(Utils.convertDipToPx(13), 0, 0, 0);
		mDescriptionView.setGravity(Gravity.CENTER_VERTICAL);
		addView(mDescriptionView, param);
		
		mBtnContainer = new LinearLayout(getContext());
		mBtnContainer.setGravity(Gravity.CENTER_VERTICAL);
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		params.rightMargin = Utils.convertDipToPx(12);
		params.topMargin = Utils.convertDipToPx(1);
		params.gravity = Gravity.CENTER_VERTICAL;
		addView(mBtnContainer, params);
	    
		if (attrs != null) {
			TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.MultySelectView);
			adapterId = ar.getResourceId(0, -1);
			titlebarId = ar.getResourceId(1, -1);
			titlebarTextId = ar.getResourceId(5, -1);
			actionTextId = ar.getResourceId(2, -1);
			topTemplateId = ar.getResourceId(3, -1);
			bottomTemplateId = ar.getResourceId(4, -1);
			titlebarRightActionId = ar.getResourceId(6, -1);
			useFolderChangeBtn = ar.getBoolean(7, false);
			
			// Puts the default upload folder's name into the description now; the matching icon
			// can only be set later, because addFolderIcon creates it in init().
			if(useFolderChangeBtn) {
				setCurrentUploadFolder(DaumCloudApplication.getInstance().getDefaultUserUploadFolder());
			}
			
			// Returns the TypedArray to the framework; it must not be read after this call.
			ar.recycle();
		}
		
		setVisibility(View.GONE);
	}
	
	/**
	 * Guards init() so its views and buttons are created only once per instance.
	 */
	boolean isInit=false;
	/**
	 * Turns the attribute ids into views and buttons. Order matters here. The container is emptied
	 * first. The folder-change button is added before the action button so it sits to its left.
	 * The action button's background depends on useFolderChangeBtn.
	 */
	protected void init() {
		if(!isInit) {
			if(adapterId > 0) {
				setAdapterView(adapterId);
			}
			
			if(titlebarId > 0) {
				setTitlebarView(titlebarId);
			}
			
			mBtnContainer.removeAllViews();
			
			if(useFolderChangeBtn) {
				setFolderChangeButton();
				addFolderIcon();
				mDescriptionView.setSingleLine(true);
				mDescriptionView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			}
			
			if(actionTextId > 0) {
				setActionButton(actionTextId);
			}
			
			if(bottomTemplateId > 0) {
				setDescriptionTemplate(bottomTemplateId);
			}
			
			isInit = true;
		}
	}
	
	/**
	 * Inserts the icon at index 0 so it comes before the description. Its size and left margin are
	 * raw pixels, not dip.
	 */
	private void addFolderIcon() {
		folderIconView = new ImageView(context);   
		folderIconView.setBackgroundResource(R.drawable.sectioned_list_ico_folder);
		LayoutParams param = new LayoutParams(27, 24);
		param.leftMargin = 13;
		param.gravity = Gravity.CENTER_VERTICAL;
		folderIconView.setLayoutParams(param);
		
		addView(folderIconView, 0);
		// The icon did not exist when the constructor set the folder, so setting it again now
		// picks the shared or plain icon drawable.
		setCurrentUploadFolder(currentUploadFolder);
		mDescriptionView.setPadding(Utils.convertDipToPx(8), 0, 0, 0);
	}
	
	public void setAdapterView(int resId) {
		// Looks the view up in the hosting Activity, so the context must be an Activity; the raw
		// cast skips the generic type check.
		setAdapterView((AdapterView)((Activity)getContext()).findViewById(resId));
	}
	
	public void setAdapterView(AdapterView<ListAdapter> view) {
		mAdapterView = view;
	}
	
	public void setTitlebarView(int resId) {
		setTitlebarView((TitlebarView)((Activity)getContext()).findViewById(resId));
	}
	
	public void setTitlebarView(TitlebarView tv) {
		mTitlebarView = tv;
		initTitlebar();
	}
	
	/**
	 * Creates the titlebar item from the attribute ids. Back always routes to leftAction; the
	 * right action is wired only when the item produced a right action view.
	 */
	private void initTitlebar() {
		if (mTitlebarView != null) {
			mTitlebarItem = TitlebarView.createItem(getContext(), titlebarTextId, 0, titlebarRightActionId, topTemplateId);
			mTitlebarItem.setLeftActionView(R.string.title_bar_back_btn, R.drawable.btn_top_back, new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					leftAction();
				}
			});
			
			if (mTitlebarItem.getRightActionView() != null) {
				mTitlebarItem.setRightAction(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						rightAction();
					}
				});
			}
		}
	}
	
	public void setDescriptionTemplate(int templateResId) {
		setDescriptionTemplate(getContext().getResources().getString(templateResId));
	}
	
	public void setDescriptionTemplate ( String template ) {
		// Setting a template shows it at once, with every placeholder replaced by 0.
		mDescTemplate = template;
		initDescriptionValue();
	}
	
	private void setDescriptionView( String temp ) {
		// In folder mode the description holds the folder name, so template text is never written
		// there.
		if(!useFolderChangeBtn) {
			Debug2.d("setDescriptionView from setDescriptionView : "+ Html.fromHtml(temp));
			// Template text may contain HTML markup, which Html.fromHtml renders as styled text.
			mDescriptionView.setText(Html.fromHtml(temp));
		}
	}
	
	/**
	 * A null folder is ignored, so the previous folder, text and icon stay in place.
	 */
	public void setCurrentUploadFolder(FolderModel folder) {
		if(folder == null) {
			Debug2.d("setCurrentUploadFolder : folder is null!");
			
		} else {
			currentUploadFolder = folder;
			Debug2.d("setDescriptionView from setCurrentUploadFolder : "+ getFolderName(folder));
			mDescriptionView.setText(getFolderName(folder));
			
			if(folderIconView != null) {
				if(folder.isShared()) {
					folderIconView.setBackgroundResource(R.drawable.sectioned_list_ico_folder_shared);
				} else {
					folderIconView.setBackgroundResource(R.drawable.sectioned_list_ico_folder);
				}
			}
		}
	}
	
	/**
	 * Uses a fixed label instead of the name whenever StringUtils.isNullStr reports the name as
	 * empty.
	 */
	private String getFolderName(FolderModel folder) {
		String name = folder.getName();
		if(StringUtils.isNullStr(name)) {
			Debug2.d("getFolderName : null -> 클라우드 홈");
			name = "클라우드 홈";
		} else {
			Debug2.d("getFolderName : not null -> "+name);
		}
		return name;
	}
	
	protected void initDescriptionValue() {
		// For example, a template "{#} of {#}" is shown as "0 of 0".
		String temp = mDescTemplate.replaceAll(EXPR, "0");
		setDescriptionView(temp);
	}
	
	/**
	 * 선택된 개수, 전계 개수 순
	 */
	public void setDescriptionValue( String... params ) {
		// Each argument fills the next {#} from the left, so ("3", "10") on "{#}/{#}" gives
		// "3/10". Extra arguments change nothing once no placeholder remains, and missing ones
		// leave {#} visible. Arguments act as regex replacement strings, so a $ or backslash in
		// them is treated specially.
		if (mDescTemplate != null) {
			String temp = mDescTemplate;
			int len = params.length;
			for (int i=0; i<len; i++) {
				temp = temp.replaceFirst(EXPR, params[i]);
			}
			
			setDescriptionView(temp);
		}
	}
	
	/**
	 * Toggles one item's selection. The listener is asked first with the new checked state. If it
	 * returns true, the click is consumed: the list, the row view and the counts all stay
	 * unchanged. Otherwise the list is updated, the row is toggled, the adapter is refreshed and
	 * the counts are redrawn.
	 */
	public void onItemClick(Item item, Checkable cv) {
		// The new state is the opposite of the item's current membership.
		boolean isCheck = isSelected(item) ? false : true; 
		if (mOnSelectListener == null || mOnSelectListener.onItemClick(this, item, isCheck) == false) {
			if (isCheck) {
				mSelectedList.add(item);
			} else {
				mSelectedList.remove(item);
			}
			
			if ( cv != null ) {
				cv.toggle();
			}

			notifyDataSetChanged();
			
			showMsg();
		}
	}
	
	/**
	 * Refreshes a plain BaseAdapter directly. For an adapter wrapped with header or footer views,
	 * the wrapped adapter is refreshed only when it is a CloudListAdapter; other adapter types are
	 * not refreshed.
	 */
	protected void notifyDataSetChanged() {
		ListAdapter adapter = mAdapterView.getAdapter();
		if(adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		} else if(adapter instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter tmpAdapter;
			tmpAdapter = (HeaderViewListAdapter) adapter;
			BaseAdapter adapter1 = (BaseAdapter)tmpAdapter.getWrappedAdapter();
			if(adapter1 instanceof CloudListAdapter) {
				Debug2.d("adapter is instanceof CloudListAdapter");
				(adapter1).notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Used where no checkable row view is at hand, for example by selectAll on a GridView.
	 */
	public void onItemClick(Item item) {
		onItemClick(item, null);
	}
	
	public boolean isSelected(Item item) {
		return mSelectedList.contains(item);
	}
	
	/**
	 * Adds a button that starts UploadFolderSelectorActivity for a result, which the hosting
	 * Activity receives. The extra passed is the app's default upload folder, not
	 * currentUploadFolder.
	 */
	public void setFolderChangeButton() { 
		Button button = new Button(getContext());
		button.setGravity(Gravity.CENTER_HORIZONTAL);
		button.setPadding(0, Utils.convertDipToPx(5), 0, 0);
		
		button.setText("폴더변경");
		button.setTextColor(0xffffffff); 
		button.setTextSize(13);
		button.setBackgroundResource(R.drawable.btn_bot);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.convertDipToPx(30));
		layoutParams.rightMargin = 6;
		
		mBtnContainer.addView(button, layoutParams);
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UploadFolderSelectorActivity.class);
				intent.putExtra("destFolder", DaumCloudApplication.getInstance().getDefaultUserUploadFolder());
				((Activity)context).startActivityForResult(intent, 4);
			}
		});
	}
	
	//Button 액션시 필요
	public void setActionButton(int stringResId) { 
		// Builds the action button; in folder mode it gets a different background from the
		// folder-change button beside it.
		Button button = new Button(getContext());
		button.setGravity(Gravity.CENTER_HORIZONTAL);
		button.setPadding(0, Utils.convertDipToPx(5), 0, 0);
		
		button.setText(stringResId);
		button.setTextColor(0xffffffff); 
		button.setTextSize(13);
		if(useFolderChangeBtn) {
			button.setBackgroundResource(R.drawable.btn_normal_blue);
		} else {
			button.setBackgroundResource(R.drawable.btn_bot);
		}
		
		setActionButton(button);
	}
	
	/**
	 * Each call adds another button to the container and replaces mActionBtn, so only the newest
	 * button is reached by setActionButtonText.
	 */
	public void setActionButton(Button button) {
		mActionBtn = button;
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action();
			}
		});
		
		mBtnContainer.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.convertDipToPx(30)));
	}
	
	/**
	 * Returns the selection list itself, so later clicks or clear() change what the caller holds.
	 */
	public ArrayList<Item> getCheckedItem() {
		return mSelectedList;
	}
	
	private OnSelectListener mOnSelectListener;
	
	/**
	 * Callbacks from the bar. onItemClick returning true vetoes the default toggle. onLeftAction
	 * handles the titlebar back button and onAction the bottom action button. onRightAction
	 * handles the titlebar right button and does nothing by default.
	 */
	public static abstract class OnSelectListener {
		public boolean onItemClick(MultySelectView host, Object item, boolean isCheck) {return false;}
		public abstract void onLeftAction(MultySelectView<?> host);
		public abstract void onAction(MultySelectView<?> host);
		public void onRightAction(MultySelectView<?> host) {};
	}
	
	public void setOnSelectListener(OnSelectListener lis) {
		mOnSelectListener = lis;
	}
	
	/**
	 * Writes the selected count and the adapter's getCount() into the info bar and the
	 * description. The total includes disabled rows, and any header or footer rows of a wrapped
	 * adapter. Nothing is written while the adapter view has no adapter.
	 */
	public void showMsg() {
		InfobarView infobarView = null; 
		if (mTitlebarItem != null) {
			infobarView = mTitlebarItem.getInfobarView();
		}
		
		if (mAdapterView.getAdapter() != null) {
			if (infobarView != null) { 
				infobarView.setValue(String.valueOf(mSelectedList.size()), String.valueOf(mAdapterView.getAdapter().getCount())); 
			}
			
			setDescriptionValue(String.valueOf(mSelectedList.size()), String.valueOf(mAdapterView.getAdapter().getCount()));
		}
	}
	
	/**
	 * Runs init() if needed, then pushes the titlebar item and takes over item clicks before the
	 * bar becomes visible.
	 */
	public void show() {
		if(!isInit) {
			init();
		}
		showTitlebar();
		bindAdapterViewListener();
		setVisibility(VISIBLE);
	}
	
	private void showTitlebar() {
		if ( mTitlebarView != null && mTitlebarItem != null ) {
			mTitlebarView.put(mTitlebarItem);
		}
	}
	
	/**
	 * Saves the current click listener and installs one that sends checkable rows to onItemClick.
	 * Taps on views that are not Checkable are dropped and do not reach the saved listener.
	 */
	public void bindAdapterViewListener() {
		if (mAdapterView != null) {
			mOrgAdapterViewOnItemClickListener = mAdapterView.getOnItemClickListener();
			mAdapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (view instanceof Checkable) { 
						MultySelectView.this.onItemClick((Item)((Adapter) parent.getAdapter()).getItem(position), (Checkable)view); 
					}
				}
			});
			
			showMsg();
			
			// Example: a ListView with 12 rows, 2 of them disabled, gives mEnableItemCount 10.
			mEnableItemCount = 0;
			if (mAdapterView instanceof ListView && mAdapterView.getAdapter() != null) {
				ListAdapter adapter = mAdapterView.getAdapter();
				int size = adapter.getCount();
				for (int i=0; i<size; i++) {
					if (adapter.isEnabled(i)) { 
						mEnableItemCount++;
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the selection from empty. In a ListView, each enabled row is checked and its
	 * non-null item added, and each disabled row is unchecked. In a GridView, every item goes
	 * through onItemClick; since the list was just cleared, each call selects its item unless the
	 * listener vetoes it.
	 */
	public void selectAll() {
		if (mAdapterView != null) {
			ListAdapter adapter = mAdapterView.getAdapter();
			// Clearing first keeps items from being added twice when select-all runs again.
			clear();
			if (mAdapterView instanceof ListView) {
				Debug2.d("ListView "+mAdapterView.toString());
				int size = adapter.getCount();
				for (int i=0; i<size; i++) {
					if (adapter.isEnabled(i)) {
						((ListView)mAdapterView).setItemChecked(i, true);
						Item item = (Item)adapter.getItem(i);
						if (item != null) {
							addItem(item);
						}
					} else {
						((ListView)mAdapterView).setItemChecked(i, false);
					}
				}
			} else if (mAdapterView instanceof GridView) {
				Debug2.d("GridView "+mAdapterView.toString());
				int size = adapter.getCount();
				for (int i=0; i<size; i++) {
					onItemClick((Item)adapter.getItem(i));
				}
			}
			
			// MediaBrowserListAdapter is refreshed here so its rows redraw with the new selection.
			if(adapter instanceof MediaBrowserListAdapter) {
				Debug2.d("instance of MediaBrowserListAdapter");
				((MediaBrowserListAdapter)adapter).notifyDataSetChanged();
			}
			showMsg();
		}
	}
	
	/**
	 * Empties the selection and, in a ListView, unchecks every row, then refreshes a
	 * MediaBrowserListAdapter and the counts.
	 */
	public void deselectAll() {
		if (mAdapterView != null) {
			clear();
			ListAdapter adapter = mAdapterView.getAdapter();
			if (mAdapterView instanceof ListView) {
				Debug2.d("ListView "+mAdapterView.toString());
				int size = adapter.getCount();
				for (int i=0; i<size; i++) {
					((ListView)mAdapterView).setItemChecked(i, false);
				}
			} else if (mAdapterView instanceof GridView) {
				Debug2.d("GridView "+mAdapterView.toString());
				int size = adapter.getCount();
				for (int i=0; i<size; i++) {
				}
			}
			
			if(adapter !=null && adapter instanceof MediaBrowserListAdapter) {
				Debug2.d("instance of MediaBrowserListAdapter");
				((MediaBrowserListAdapter)adapter).notifyDataSetChanged();
			}
			showMsg();
		}
	}
	
	/**
	 * Reverses show(): restores the original click listener, pops the titlebar item and drops the
	 * selection. It also resets the right button to the select-all label, so the toggle from
	 * enableSelectAllFunction starts from select-all next time.
	 */
	public void hide() {
		restoreAdapterViewListener(); 
		hideTitlebar();
		clear();
		setTitlebarRightActionText(getResources().getString(R.string.title_bar_select_all));
		setVisibility(GONE);
	}
	
	private void hideTitlebar() {
		if ( mTitlebarView != null && mTitlebarItem != null ) {
			mTitlebarView.pop();
		}
	}
	
	private void restoreAdapterViewListener() {
		if (mAdapterView != null) {
			mAdapterView.setOnItemClickListener(mOrgAdapterViewOnItemClickListener);
		}
	}
	
	private void action() {
		if (mOnSelectListener != null) {
			mOnSelectListener.onAction(this);
		}
	}
	
	private void leftAction() {
		if (mOnSelectListener != null) {
			mOnSelectListener.onLeftAction(this);
		}
	}
	
	private void rightAction() {
		if (mOnSelectListener!= null) {
			mOnSelectListener.onRightAction(this);
		}
	}
	
	/**
	 * These change the list only; they do not refresh the adapter or the counts, so showMsg() has
	 * to be called afterwards for the display to match.
	 */
	public void clear() { mSelectedList.clear(); }
	public void addItem(Item item) { mSelectedList.add(item); }
	public void addAllItem(ArrayList<Item> lists) { 
		for(Item item : lists) {
			mSelectedList.add(item); 
		}
	}
	
	public void setTitlebarText(String str) {
		if ( mTitlebarItem != null ) {
			mTitlebarItem.setTitleText(str);
		}
	}
	
	public void setTitlebarText(int resid) {
		if ( mTitlebarItem != null ) {
			mTitlebarItem.setTitleText(resid);
		}
	}
	
	/**
	 * mActionBtn exists only after an action button was created, either from actionTextId in
	 * init() or through setActionButton.
	 */
	public void setActionButtonText(int resid) {
		mActionBtn.setText(resid);
	}
	
	public void setActionButtonText(String text) {
		mActionBtn.setText(text);
	}
	
	/**
	 * Requires mTitlebarItem. The cast to String means the label must be plain text, not styled.
	 */
	public String getTitlebarRightActionText() {
		Button rightActionView = (Button)mTitlebarItem.getRightActionView();
		return rightActionView != null ? (String)rightActionView.getText() : "";
	}
	
	public void setTitlebarRightActionText(String text){
		Button rightActionView = mTitlebarItem != null ? (Button)mTitlebarItem.getRightActionView() : null;
		if(rightActionView != null){
			rightActionView.setText(text);
		}
	}
	
	private OnSelectListener originalSelectListener;
	
	/**
	 * Makes the titlebar right button switch between select-all and deselect-all by comparing its
	 * label with the two string resources. A label matching neither only triggers the adapter
	 * refresh. The current listener is captured for back and action events, so setOnSelectListener
	 * must come first.
	 */
	public void enableSelectAllFunction() {		
		redefineRightAction(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String titlebarRightActionText = getTitlebarRightActionText();
				String selectAllText = getResources().getString(R.string.title_bar_select_all);
				String deselectAllText = getResources().getString(R.string.title_bar_deselect_all);
				
				if(selectAllText.equals(titlebarRightActionText)) {
					selectAll();
					setTitlebarRightActionText(deselectAllText);
				} else if(deselectAllText.equals(titlebarRightActionText)) {
					deselectAll();
					setTitlebarRightActionText(selectAllText);
				}
				
				if(mAdapterView.getAdapter() != null && mAdapterView.getAdapter() instanceof BaseAdapter) {
					Debug2.d(mAdapterView.getAdapter().toString());
					BaseAdapter adapter = (BaseAdapter)mAdapterView.getAdapter();
					adapter.notifyDataSetChanged();
				}
			} 
		});
	}
	
	/**
	 * Wraps the current listener. The right action goes to the given click handler, while back and
	 * action are forwarded to the captured original, which therefore must not be null. onItemClick
	 * is not overridden, so the wrapper never vetoes clicks. A later setOnSelectListener replaces
	 * this wrapper.
	 */
	private void redefineRightAction(final OnClickListener rightAction) {
		originalSelectListener= mOnSelectListener;
		mOnSelectListener= new OnSelectListener() {
			@Override
			public void onRightAction(MultySelectView<?> host) {
				// The host is passed as the clicked View; the handler ignores it.
				rightAction.onClick(host);
			}
			
			@Override
			public void onLeftAction(MultySelectView<?> host) {
				originalSelectListener.onLeftAction(host);
			}
			
			@Override
			public void onAction(MultySelectView<?> host) {
				originalSelectListener.onAction(host);
			}
		};
	}
}
