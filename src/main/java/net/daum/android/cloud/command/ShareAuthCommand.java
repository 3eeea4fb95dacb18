/*
 * Asks ShareDao.hasAuth about the first FolderModel and returns its answer as a String rather than
 * a boolean; any further folders are ignored.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.ShareDao;
import net.daum.android.cloud.dao.ShareDaoImpl;
import net.daum.android.cloud.model.FolderModel;

public class ShareAuthCommand extends BaseCommand<FolderModel, String> {

	public ShareAuthCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new ShareDaoImpl();
	}

	@Override
	public String onBackground(FolderModel... params) throws Exception {
		return ((ShareDao) dao).hasAuth(params[0]);
	}

}
