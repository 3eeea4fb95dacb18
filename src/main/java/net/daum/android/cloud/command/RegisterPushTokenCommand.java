/*
 * Registers the push token given as the first string parameter through a PushDaoImpl and always
 * returns null.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.PushDaoImpl;

public class RegisterPushTokenCommand extends BaseCommand<String, Object> {

	public RegisterPushTokenCommand(Context context) {
		super(context);
	}

	@Override
	public Object onBackground(String... params) throws Exception {
		((PushDaoImpl)dao).registerToken(params[0]);
		return null;
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new PushDaoImpl();
	}

}
