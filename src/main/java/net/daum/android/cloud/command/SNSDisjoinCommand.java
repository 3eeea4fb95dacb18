/*
 * Passes the first string parameter to SNSDao.disjoin on an SNSDaoImpl and returns the string it
 * gives back.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.SNSDao;
import net.daum.android.cloud.dao.SNSDaoImpl;

public class SNSDisjoinCommand extends BaseCommand<String, String> {

	public SNSDisjoinCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new SNSDaoImpl();
	}

	@Override
	public String onBackground(String... params) throws Exception {
		return ((SNSDao)dao).disjoin(params[0]);
	}

}
