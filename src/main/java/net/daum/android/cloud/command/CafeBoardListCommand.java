/*
 * Fetches the board list of one cafe through the cafe DAO; only the first argument to execute is
 * used, and calling it with none fails with an index error that reaches onFailed.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.CafeDao;
import net.daum.android.cloud.dao.CafeDaoImpl;
import net.daum.android.cloud.model.cafe.Cafe;
import net.daum.android.cloud.model.cafe.CafeBoardList;

public class CafeBoardListCommand extends BaseCommand<Cafe, CafeBoardList> {

	public CafeBoardListCommand(Context context) {
		super(context);
	}

	@Override
	public CafeBoardList onBackground(Cafe... params) throws Exception {
		return ((CafeDao)dao).getBoardList(params[0]);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new CafeDaoImpl();
	}
}
