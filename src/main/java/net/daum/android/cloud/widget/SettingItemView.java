/*
 * Inflates a settings row holding a name, info text, extra info, a button and a checkbox, and
 * styles it once from XML attributes. The attribute constructor reads the name, mode, extra info
 * and name colour, and then resetViewLayout hides children and sets colours, text size, padding
 * and background by mode. Later setters change the texts, the checkbox state and the listeners,
 * and show or hide an icon beside the name. When the view is built without attributes, no mode
 * styling is applied and every inflated child keeps its layout defaults.
 */
package net.daum.android.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.daum.android.cloud.R;
import net.daum.android.cloud.constants.DeviceIDs;

public class SettingItemView extends LinearLayout{
	private TextView mName;
	private TextView mInfo;
	private TextView mAdditionalInfo;
	private Button mSettingBtn;
	private CheckBox mSettingCheckbox;
	private int mNameColor;
	public static int MODE_TITLE = 0x0001;
	public static int MODE_BTN = 0x0002;
	public static int MODE_CHECKBOX = 0x0004;
	
	
	public SettingItemView(Context context){
		this(context, null);
	}
	
	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int settingName, settingMode, additional_info;
		
		// Inflation must come first so that the setters below find the child views.
		init();
		if(attrs != null) {
			TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
			// Index 0 of the styleable is the name string resource; the -1 default means absent,
			// so only positive IDs are applied.
			settingName = ar.getResourceId(0, -1);
			if(settingName > 0) {
				setName(settingName);
			}
			
			// The mode is kept as the resource ID itself, not as its integer value, and
			// resetViewLayout compares it against R.integer IDs; an absent mode means normal mode.
			settingMode = ar.getResourceId(1, -1);
			if (settingMode < 0) {
				settingMode = R.integer.setting_mode_normal; 
			}
			
			additional_info = ar.getResourceId(2, -1);
			if (additional_info > 0) {
				setAdditionalInfo(additional_info);
			}
			
			// The name colour is stored rather than applied, because only normal mode uses it; it
			// defaults to black.
			mNameColor = ar.getColor(3, Color.BLACK);
			ar.recycle();
			
			// Runs after the extra info text is set, because the padding step checks whether that
			// text is empty.
			resetViewLayout(settingMode);
		}
	}

	/**
	 * A mode that matches none of the four IDs changes no child and goes straight to the extra
	 * info step.
	 */
	private void resetViewLayout(int settingMode) {
		if (settingMode == R.integer.setting_mode_normal) {
			mSettingCheckbox.setVisibility(View.GONE);
			setBackgroundResource(R.drawable.bg_list_setting);
			mName.setTextColor(mNameColor);
		}
		else if (settingMode == R.integer.setting_mode_title) {
			mInfo.setVisibility(View.GONE);
			mSettingBtn.setVisibility(View.GONE);
			mSettingCheckbox.setVisibility(View.GONE);
			mName.setTextColor(Color.parseColor("#414351"));
			mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mName.setPadding(11, 0, 0, 0);
			setBackgroundResource(R.drawable.bg_setting_tit);
		}
		else if (settingMode == R.integer.setting_mode_checkbox) {
			mInfo.setVisibility(View.GONE);
			mSettingBtn.setVisibility(View.GONE);
			int paddigLeft = mName.getPaddingLeft();
			// Keeps the existing left padding and adds a device-dependent top padding to the name.
			mName.setPadding(paddigLeft, getTextPaddingForCheckboxMode(), 0, 0);
			setBackgroundResource(R.drawable.bg_list_setting);
		}
		else if (settingMode == R.integer.setting_mode_title_with_checkbox) {
			mInfo.setVisibility(View.GONE);
			mSettingBtn.setVisibility(View.GONE);
			mName.setTextColor(Color.parseColor("#414351"));
			mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mName.setPadding(11, getTextPaddingForCheckboxMode(), 0, 0);
			setBackgroundResource(R.drawable.bg_setting_tit);
		}
		
		// Extra info shows only when it has text. The row then gets vertical padding: in checkbox
		// mode only the bottom, using the device value, and otherwise 22 px at top and bottom.
		if (mAdditionalInfo.getText().length() > 0) {
			mAdditionalInfo.setVisibility(View.VISIBLE);
			if (settingMode == R.integer.setting_mode_checkbox) {
				setPadding(0, 0, 0, getTextPaddingForCheckboxMode());
			}
			else {
				setPadding(0, 22, 0, 22);
			}
		}
	}
	
	private int getTextPaddingForCheckboxMode() {
		// Returns 7 or 15 for two devices that DeviceIDs identifies and 22 for any other; callers
		// use it as pixel padding.
		return DeviceIDs.isGalaxyTab10_1() ? 7 : DeviceIDs.isOptimusOne() ? 15 : 22;
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.setting_item, this);
		
		mName = (TextView) findViewById(R.id.setting_item_name);
		mInfo = (TextView) findViewById(R.id.setting_item_info);
		mSettingBtn = (Button) findViewById(R.id.setting_item_btn);
		mSettingCheckbox = (CheckBox) findViewById(R.id.setting_item_checkbox);
		mAdditionalInfo = (TextView) findViewById(R.id.setting_item_additional_info);
	}

	private void setAdditionalInfo(int resid) {
		mAdditionalInfo.setText(resid);
	}
	
	public void setName(int resid) {
		mName.setText(resid);
	}
	
	public void setName(String text) {
		mName.setText(text);
	}
	
	public void setInfo(int resid) {
		mInfo.setText(resid);
	}
	
	public void setInfo(String text) {
		mInfo.setText(text);
	}
	
	public void setChecked(boolean isChecked) {
		mSettingCheckbox.setChecked(isChecked);
	}

	public void setBtnListener(OnClickListener listener) {
		mSettingBtn.setOnClickListener(listener);
	}
	
	public void setCheckBoxListener(CompoundButton.OnCheckedChangeListener listener) {
		mSettingCheckbox.setOnCheckedChangeListener(listener);
	}
	
	public boolean isChecked() {
		return mSettingCheckbox.isChecked();
	}
	
	public void hideButton() {
		mSettingBtn.setVisibility(View.GONE);
	}

	public String getInfo() {
		return mInfo.getText().toString();
	}

	/**
	 * Bounds must be set by hand because setCompoundDrawables draws with the drawable's own
	 * bounds; the icon goes to the right of the name, 10 px away.
	 */
	public void showNewIcon() {
		Drawable newIcon = getResources().getDrawable(R.drawable.ico_layer_new);
		newIcon.setBounds(0, 0, newIcon.getIntrinsicWidth(), newIcon.getIntrinsicHeight());
		mName.setCompoundDrawablePadding(10);
		mName.setCompoundDrawables(null, null, newIcon, null);
	}

	/**
	 * Also removes any other compound drawable on the name.
	 */
	public void hideNewIcon() {
		mName.setCompoundDrawables(null, null, null, null);
	}
	
	/**
	 * Only the checkbox is enabled or disabled; super is not called, so the row's own enabled
	 * state and its button stay unchanged.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		mSettingCheckbox.setEnabled(enabled);
	}
}
