/*
 * Passes all FellowModel parameters at once, as one array, to ShareDao.severShare on a
 * ShareDaoImpl and returns its string result.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.ShareDao;
import net.daum.android.cloud.dao.ShareDaoImpl;
import net.daum.android.cloud.model.FellowModel;

public class SeverShareCommand extends BaseCommand<FellowModel, String> {

	public SeverShareCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new ShareDaoImpl();
	}

	@Override
	public String onBackground(FellowModel... params) throws Exception {
		return ((ShareDao)dao).severShare(params);
	}

}
