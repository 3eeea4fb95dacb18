/*
 * Passes the first MetaModel to FileOperationDao.star on a FileOperationDaoImpl and returns its
 * string result; only one item is handled per run.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.FileOperationDao;
import net.daum.android.cloud.dao.FileOperationDaoImpl;
import net.daum.android.cloud.model.MetaModel;

public class StarCommand extends BaseCommand<MetaModel, String> {

	public StarCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new FileOperationDaoImpl();
	}

	@Override
	public String onBackground(MetaModel... params) throws Exception {
		return ((FileOperationDao)dao).star(params[0]);
	}

}
