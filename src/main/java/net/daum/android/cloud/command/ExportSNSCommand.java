/*
 * Passes every string given to execute, as one array, to the export DAO's exportSNS and hands back
 * its string result; the loading dialog keeps the default style.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.ExportDao;
import net.daum.android.cloud.dao.ExportDaoImpl;

public class ExportSNSCommand extends BaseCommand<String, String> {

	public ExportSNSCommand(Context context) {
		super(context);
	}

	@Override
	public String onBackground(String... params) throws Exception {
		return ((ExportDao) dao).exportSNS(params);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new ExportDaoImpl();
	}

}
