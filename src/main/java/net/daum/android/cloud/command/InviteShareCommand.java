/*
 * Sends share invitations for one folder through a ShareDaoImpl. The folder id is fixed at
 * construction, and all string parameters go to inviteShare together as one array.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.ShareDao;
import net.daum.android.cloud.dao.ShareDaoImpl;

public class InviteShareCommand extends BaseCommand<String, String> {
	/**
	 * Null when the single-argument constructor is used.
	 */
	private String folderid;
	
	public InviteShareCommand(Context context) {
		this(context, null);
	}

	public InviteShareCommand(Context context, String folderid) {
		super(context);
		this.folderid = folderid;
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new ShareDaoImpl();
	}

	@Override
	public String onBackground(String... params) throws Exception {
		// With no folder id, the DAO is not called and the result is null.
		return folderid == null ? null : ((ShareDao)dao).inviteShare(folderid, params);
	}

}
