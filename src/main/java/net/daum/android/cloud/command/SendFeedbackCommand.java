/*
 * Sends a feedback mail through SendMailDaoImpl from three strings, taken in order as id, subject
 * and content.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.SendMailDao;
import net.daum.android.cloud.dao.SendMailDaoImpl;

public class SendFeedbackCommand extends BaseCommand<String, String> {

	public SendFeedbackCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new SendMailDaoImpl();
	}

	@Override
	public String onBackground(String... params) throws Exception {
		// Exactly three parameters are accepted; any other count throws a bare Exception before
		// anything is sent.
		if (params.length != 3) {
			throw new Exception();
		} else {
			String id = params[0];
			String subj = params[1];
			String content = params[2];
			return ((SendMailDao) dao).sendFeedback(id, subj, content);
		}
	}

}
