/*
 * Lets the user choose whether auto upload covers all media or only media from a chosen day, and
 * stores the choice in CloudPreference. init loads the saved value into two mutually exclusive
 * checkboxes and a date picker. The right titlebar action runs close, which saves the choice. If
 * the calendar day changed, close also resets the last uploaded image and video IDs and returns
 * RESULT_OK. The left action finishes without saving.
 */
package net.daum.android.cloud.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;

import java.util.Date;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.widget.SettingItemView;
import net.daum.android.cloud.widget.TitlebarView;

public class SettingAutoUploadBasicDateActivity extends BaseActivity {

	private SettingItemView mAll;
	private SettingItemView mSpecific;
	private DatePicker mDatePicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initTitlebar();
		init();
	}

	private void initLayout() {
		setContentView(R.layout.setting_auto_upload_basic_date);
		mAll = (SettingItemView) findViewById(R.id.setting_auto_upload_basic_date_all);
		mSpecific = (SettingItemView) findViewById(R.id.setting_auto_upload_basic_date_specific);
		mDatePicker = (DatePicker) findViewById(R.id.setting_auto_upload_basic_date_picker);
	}

	private void initTitlebar() {
		final TitlebarView view = (TitlebarView) findViewById(R.id.setting_auto_upload_basic_date_titlebar);
		final TitlebarView.TilebarItem titlebar = view.getTitlebarItem();
		titlebar.setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Leaves without saving; the result stays at its default, so the caller does
				// nothing.
				finish();
			}
		});
		titlebar.setRightAction(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
	}

	protected void close() {
		// The old value is kept so that a change can be detected by day once the new value is
		// written.
		Date before = new Date(CloudPreference.getInstance().getAutoUploadBasicDate());
		
		if (mAll.isChecked())
			CloudPreference.getInstance().setAutoUploadBasicDate(0L);
		else {
			// The deprecated Date constructor counts years from 1900, so the picker year is
			// reduced by 1900. Months are zero-based in both, and the time is local midnight.
			Date basic = new Date(mDatePicker.getYear() - 1900, mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
			CloudPreference.getInstance().setAutoUploadBasicDate(basic.getTime());
		}
		
		Date after = new Date(CloudPreference.getInstance().getAutoUploadBasicDate());
		
		// Only year, month and day in local time are compared, so picking all media when zero was
		// already stored counts as no change.
		if(after.getYear() != before.getYear() ||
				after.getMonth() != before.getMonth() || 
				after.getDate() != before.getDate())
		{
			// Resets the last uploaded image and video IDs to -1, as the folder screen does when
			// the folder changes.
			CloudPreference.getInstance().setLastAutoUploadImageID(-1);
			CloudPreference.getInstance().setLastAutoUploadVideoID(-1);
			
			setResult(RESULT_OK);
		}

		finish();
	}

	private void init() {
		mAll.setCheckBoxListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each box keeps the other one opposite, and the picker is enabled only for a
				// specific date.
				mSpecific.setChecked(!isChecked);
				mDatePicker.setEnabled(!isChecked);
			}
		});
		mSpecific.setCheckBoxListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAll.setChecked(!isChecked);
				mDatePicker.setEnabled(isChecked);
			}
		});

		// Keeps focus from reaching the picker's child views.
		mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		if (CloudPreference.getInstance().getAutoUploadBasicDate() == 0L)
			mAll.setChecked(true);
		else {
			mSpecific.setChecked(true);

			Date basic = new Date(CloudPreference.getInstance().getAutoUploadBasicDate());
			// Adds 1900 back to turn the Date year into a calendar year; when zero is stored, the
			// picker keeps its own initial date.
			mDatePicker.init(basic.getYear() + 1900, basic.getMonth(), basic.getDate(), null);
		}
	}
}
