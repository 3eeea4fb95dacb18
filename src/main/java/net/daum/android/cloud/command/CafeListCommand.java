/*
 * Fetches the cafe list through the cafe DAO in the background; execute takes no arguments and the
 * result goes to the callback's onSuccess.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.CafeDao;
import net.daum.android.cloud.dao.CafeDaoImpl;
import net.daum.android.cloud.model.cafe.CafeList;

public class CafeListCommand extends BaseCommand<Void, CafeList> {

	public CafeListCommand(Context context) {
		super(context);
	}

	@Override
	public CafeList onBackground(Void... unuse) throws Exception {
		return ((CafeDao)dao).getCafeList();
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new CafeDaoImpl();
	}
	
}
