package net.daum.android.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;

/**
 * Lists the e-mail addresses waiting to be invited, each with a delete button. The list is the
 * caller's own, so adding or removing entries there and calling notifyDataSetChanged updates the
 * rows.
 */
public class ShareInviteListAdapter extends BaseAdapter {

	class ViewHolder {
		TextView email;
		View deleteBtn;
	}

	protected Context context;
	protected ArrayList<String> list;
	private View.OnClickListener deleteBtnListener;

	public ShareInviteListAdapter(Context ctx, ArrayList<String> list) {
		this.context = ctx;
		this.list = list;
	}

	/**
	 * The listener gets the delete button, whose tag is the e-mail address of its row.
	 */
	public void setDeleteBtnListener(View.OnClickListener listener) {
		this.deleteBtnListener = listener;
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

	public View getView(int position, View reuseItem, ViewGroup parent) {
		String email = (String) getItem(position);

		ViewHolder holder;
		if (reuseItem == null) {
			reuseItem = LayoutInflater.from(context).inflate(R.layout.share_invite_list_item, null);
			holder = new ViewHolder();
			holder.email = (TextView) reuseItem.findViewById(R.id.share_invite_list_item_email);
			holder.deleteBtn = reuseItem.findViewById(R.id.share_invite_list_item_delete_btn);
			reuseItem.setTag(holder);
		} else {
			holder = (ViewHolder) reuseItem.getTag();
		}

		holder.email.setText(email);
		holder.deleteBtn.setTag(email);
		holder.deleteBtn.setOnClickListener(deleteBtnListener);

		return reuseItem;
	}
}
