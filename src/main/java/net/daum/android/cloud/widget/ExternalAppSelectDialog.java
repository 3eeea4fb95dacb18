/*
 * Lists the activities that can handle a given Intent, leaving out this app's own, and lets the
 * user pick one. The constructor queries PackageManager into an ArrayAdapter and builds the
 * AlertDialog around it once, so the list is fixed when the object is created. Without a caller
 * listener, picking an item points the stored Intent at that activity and starts it. show() falls
 * back to a notice when nothing matched.
 */
package net.daum.android.cloud.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.daum.android.cloud.R;

public class ExternalAppSelectDialog {
	private Context mContext;
	private Intent mIntent;
	private ArrayAdapter<ResolveInfo> mAppListAdapter;
	private AlertDialog mDialog;
	
	public ExternalAppSelectDialog(Context context, Intent intent, int titleResId) {
		this(context, intent, context.getResources().getString(titleResId), null);
	}
	
	public ExternalAppSelectDialog(Context context, Intent intent, String title) {
		this(context, intent, title, null);
	}
	
	public ExternalAppSelectDialog(Context context, Intent intent, int titleResId, DialogInterface.OnClickListener listener) {
		this(context, intent, context.getResources().getString(titleResId), listener);
	}
	
	/**
	 * All other constructors end up here. The list is built before the dialog because initDialog
	 * hands mAppListAdapter to the builder.
	 */
	public ExternalAppSelectDialog(Context context, Intent intent, String title, DialogInterface.OnClickListener listener) {
		mContext = context;
		mIntent = intent;
		
		initList(mIntent);
		initDialog(title, listener);
	}

	private void initDialog(String title, DialogInterface.OnClickListener listener) {
		if(listener == null){
			listener = new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {
		    		// 여기서 다른 activity를 호출하게 됨. 
		    		ResolveInfo info = mAppListAdapter.getItem(which);
		    		// This changes the caller's Intent itself, so the explicit class name and the
		    		// NEW_TASK flag stay on it afterwards. NEW_TASK lets the start work from a
		    		// context that is not an Activity.
		    		Intent intent = mIntent;
		    		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		mContext.startActivity(intent);
		    	}
		    };
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setAdapter(mAppListAdapter, listener);
		builder.setTitle(title);
		builder.setIcon(null);
		mDialog = builder.create();
	}

	private void initList(Intent intent) {
		final PackageManager manager = mContext.getPackageManager();
		List<ResolveInfo> appList = manager.queryIntentActivities(intent, 0);

		// 여기서 자기 자신은 뺀다.
		int size = appList.size();
		// Only the first entry from this package is removed; break ends the loop right after the
		// removal, before any shifted index is read.
		for(int i=0; i<size; i++){
			ResolveInfo info = appList.get(i);
			if(info.activityInfo.packageName.equals(mContext.getPackageName())){
				appList.remove(i);
				break;
			}
		}
		
		mAppListAdapter = new ArrayAdapter<ResolveInfo>(mContext, R.layout.external_app_list_item, appList) {
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row caches its icon and label views in its tag, so recycled rows skip the
				// findViewById lookups.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.external_app_list_item, null);
					ViewHolder holder = new ViewHolder();
					holder.icon = (ImageView) convertView.findViewById(R.id.external_app_list_icon);
					holder.name = (TextView) convertView.findViewById(R.id.external_app_list_name);
					convertView.setTag(holder);
				}

				ViewHolder holder = (ViewHolder) convertView.getTag();

				// The label and icon are loaded through PackageManager each time a row is bound.
				holder.name.setText(getItem(position).loadLabel(manager).toString());
				holder.icon.setImageDrawable(getItem(position).loadIcon(manager));

				return convertView;
			}

			class ViewHolder {
				ImageView icon;
				TextView name;
			}
		};
	}
	
	
	public void setOnCancelListener(android.content.DialogInterface.OnCancelListener listener){
		mDialog.setOnCancelListener(listener);
	}
	
	
	public void show(){
		// An empty list, e.g. when only this app matched, shows a notice instead of an empty
		// chooser.
		if (mAppListAdapter.getCount() == 0) {
			new SimpleDialogBuilder(mContext, R.string.dialog_title_no_external_viewer).show();
		} else {
			mDialog.show();
		}
	}
}
