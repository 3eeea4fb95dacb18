/*
 * Hands the first MetaModel to ExportDao.getPublicLink and returns the link string it produces;
 * other parameters are ignored.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.ExportDao;
import net.daum.android.cloud.dao.ExportDaoImpl;
import net.daum.android.cloud.model.MetaModel;

/**
 * public link를 가져오는 Command
 * 
 *
 */
public class PublicLinkCommand extends BaseCommand<MetaModel, String> {
	/**
	 * 생성자
	 * @param context Context
	 */
	public PublicLinkCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		// onBackground casts this DAO to ExportDao.
		return new ExportDaoImpl();
	}

	@Override
	public String onBackground(MetaModel... params) throws Exception {
		return ((ExportDao)dao).getPublicLink(params[0]);
	}

}
