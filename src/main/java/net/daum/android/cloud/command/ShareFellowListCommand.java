/*
 * Loads share details for one folder as a ShareFolderModel by passing the first FolderModel to
 * ShareDao.getShareFellowInfo on a ShareDaoImpl.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.ShareDao;
import net.daum.android.cloud.dao.ShareDaoImpl;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.ShareFolderModel;

public class ShareFellowListCommand extends BaseCommand<FolderModel, ShareFolderModel>  {

	public ShareFellowListCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new ShareDaoImpl();
	}

	@Override
	public ShareFolderModel onBackground(FolderModel... params) throws Exception {
		return ((ShareDao) dao).getShareFellowInfo(params[0]);
	}

}
