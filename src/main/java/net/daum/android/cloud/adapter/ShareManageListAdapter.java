/*
 * Shows share members for management: each row has an email, a status badge and a checkbox. The
 * sharer's row is dimmed to half opacity and highlighted. The sharer is decided by the inherited
 * isEnabled, so rows without a source id are treated as the sharer.
 */
package net.daum.android.cloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.model.FellowModel;

public class ShareManageListAdapter extends ShareFellowListAdapter {

	/**
	 * Shadows the parent's ViewHolder; this adapter inflates its own layout and uses only this
	 * holder.
	 */
	class ViewHolder {
		TextView email;
		TextView status;
		CheckBox checkbox;
	}

	public ShareManageListAdapter(Context ctx, ArrayList<FellowModel> list) {
		super(ctx, list);
	}

	public View getView(int position, View reuseItem, ViewGroup parent) {

		FellowModel item = (FellowModel) getItem(position);

		ViewHolder holder;
		if (reuseItem == null) {
			reuseItem = LayoutInflater.from(context).inflate(R.layout.share_manage_list_item, null);
			holder = new ViewHolder();
			holder.email = (TextView) reuseItem.findViewById(R.id.share_manage_list_item_email);
			holder.checkbox = (CheckBox) reuseItem.findViewById(R.id.share_manage_list_check_id);
			holder.status = (TextView) reuseItem.findViewById(R.id.share_manage_list_item_status);
			// Set once at inflation, since every row uses the same badge background.
			holder.status.setBackgroundResource(R.drawable.btn_share);
			reuseItem.setTag(holder);
		} else {
			holder = (ViewHolder) reuseItem.getTag();
		}

		// status
		if (item.isWaitStatus()) {
			holder.status.setText(R.string.share_wait_status);
			holder.status.setEnabled(false);
		} else {
			holder.status.setText(isEnabled(position) ? R.string.share_sharing_status : R.string.share_master_status);
			holder.status.setEnabled(true);
		}

		holder.email.setTextColor(Color.BLACK);

		String email = item.getInviteeMail();
		if (!isEnabled(position)) {
			email += " (공유자)";
			holder.email.setTextColor(Color.parseColor("#355AF7"));
		}

		holder.email.setText(email);
		

		// Cleared first so a recycled row that was dimmed for the sharer returns to full opacity.
		reuseItem.clearAnimation();
		if (!isEnabled(position)) {
			// A zero-length animation from 0.5 to 0.5, held by fillAfter, keeps the row at half
			// opacity.
			AlphaAnimation alpha = new AlphaAnimation(0.5f, 0.5f);
			alpha.setDuration(0);
			alpha.setFillAfter(true);
			reuseItem.startAnimation(alpha);
		}

		return reuseItem;
	}

}
