/*
 * Lists the people a folder is shared with, one email per row, each followed by a fixed suffix.
 * Rows without a source id get the sharer suffix, the row matching the logged-in id gets the self
 * suffix, and all others get a sharing suffix. Sharer rows and the user's own row are drawn in a
 * highlight colour.
 */
package net.daum.android.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.model.FellowModel;
import net.daum.android.cloud.util.StringUtils;

public class ShareFellowListAdapter extends BaseAdapter {

	class ViewHolder {
		TextView email;
	}

	/**
	 * Protected so ShareManageListAdapter can inflate its own rows and read items.
	 */
	protected Context context;
	protected ArrayList<FellowModel> list;

	public ShareFellowListAdapter(Context ctx, ArrayList<FellowModel> list) {
		this.context = ctx;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row is enabled only when its from-id is non-empty by StringUtils.isNullStr; rows without
	 * one are the sharer and cannot be selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		FellowModel item = (FellowModel) getItem(position);
		return !StringUtils.isNullStr(item.getFromDaumId());
	}

	public View getView(int position, View reuseItem, ViewGroup parent) {

		FellowModel item = (FellowModel) getItem(position);

		ViewHolder holder;
		if (reuseItem == null) {
			reuseItem = LayoutInflater.from(context).inflate(R.layout.share_list_item, null);
			holder = new ViewHolder();
			holder.email = (TextView) reuseItem.findViewById(R.id.share_list_item_email);
			reuseItem.setTag(holder);
		} else {
			holder = (ViewHolder) reuseItem.getTag();
		}

		// Reset to black on every bind because a recycled row may still carry the highlight
		// colour.
		holder.email.setTextColor(Color.BLACK);

		// Both casts require an Activity context whose application object is DaumCloudApplication.
		String userid = ((DaumCloudApplication) context.getApplicationContext()).getAccountInfo((Activity)context).getUserId();

		String email = item.getInviteeMail();
		if (!isEnabled(position)) {
			email += " (공유자)";
			holder.email.setTextColor(Color.parseColor("#355AF7"));

		} else if (email.startsWith(userid + "@") || (userid.lastIndexOf('@') != -1 && email.equals(userid))) {
			email += " (나)";

			holder.email.setTextColor(Color.parseColor("#355AF7"));
		} else {
			email += " (공유중)";
		}

		holder.email.setText(email);

		return reuseItem;
	}

	protected boolean isSelected(int position) {
		return false;
	}

}
