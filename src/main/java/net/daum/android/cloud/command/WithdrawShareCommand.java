/*
 * Passes the first FolderModel to ShareDao.withdraw on a ShareDaoImpl and returns the string it
 * yields; further folders are ignored.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.ShareDao;
import net.daum.android.cloud.dao.ShareDaoImpl;
import net.daum.android.cloud.model.FolderModel;

public class WithdrawShareCommand extends BaseCommand<FolderModel, String> {

	public WithdrawShareCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new ShareDaoImpl();
	}

	@Override
	public String onBackground(FolderModel... params) throws Exception {
		return ((ShareDao)dao).withdraw(params[0]);
	}

}
