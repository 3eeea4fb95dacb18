/*
 * Sends the first MailData given to execute through the export DAO's exportMail, with a loading
 * dialog showing the sending message; the returned string goes to onSuccess.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.R;
import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.ExportDao;
import net.daum.android.cloud.dao.ExportDaoImpl;
import net.daum.android.cloud.model.MailData;

public class ExportMailCommand extends BaseCommandWithWhiteHorizontalLoading<MailData, String> {

	public ExportMailCommand(Context context) {
		super(context);
	}

	@Override
	public String onBackground(MailData... params) throws Exception {
		return ((ExportDao) dao).exportMail(params[0]);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new ExportDaoImpl();
	}
	
	@Override
	protected int getLoadingDialogMessageResId() {
		return R.string.sending_now;
	}
}
