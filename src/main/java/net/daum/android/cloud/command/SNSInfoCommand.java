/*
 * Fetches an SNSInfo from SNSDao.getSNSInfo on an SNSDaoImpl; it takes no input, so the Void
 * parameter array is ignored.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.SNSDao;
import net.daum.android.cloud.dao.SNSDaoImpl;
import net.daum.android.cloud.model.SNSInfo;

public class SNSInfoCommand extends BaseCommand<Void, SNSInfo> {

	public SNSInfoCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new SNSDaoImpl();
	}

	@Override
	public SNSInfo onBackground(Void... unuse) throws Exception {
		return ((SNSDao)dao).getSNSInfo();
	}

}
