/*
 * Calls dropShare on the share DAO for the first folder given to execute and passes the returned
 * string to onSuccess; any further folders are ignored.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.ShareDao;
import net.daum.android.cloud.dao.ShareDaoImpl;
import net.daum.android.cloud.model.FolderModel;

public class DropShareCommand extends BaseCommand<FolderModel, String> {

	public DropShareCommand(Context context) {
		super(context);
	}

	@Override
	public String onBackground(FolderModel... params) throws Exception {
		return ((ShareDao) dao).dropShare(params[0]);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new ShareDaoImpl();
	}
}
