/*
 * Sends the MailData given as the first parameter through SendMailDao.sendRecommandMail and
 * returns its string result; further MailData arguments are ignored.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.SendMailDao;
import net.daum.android.cloud.dao.SendMailDaoImpl;
import net.daum.android.cloud.model.MailData;

public class SendRecommandMailCommand extends BaseCommand<MailData, String> {

	public SendRecommandMailCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new SendMailDaoImpl();
	}

	@Override
	public String onBackground(MailData... params) throws Exception {
		return ((SendMailDao) dao).sendRecommandMail(params[0]);
	}

}
