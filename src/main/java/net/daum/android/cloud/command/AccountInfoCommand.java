/*
 * Fetches the account information from the metadata DAO in the background; execute takes no
 * arguments.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.MetadataDao;
import net.daum.android.cloud.dao.MetadataDaoImpl;
import net.daum.android.cloud.model.AccountInfo;

public class AccountInfoCommand extends BaseCommand<Void, AccountInfo> {

	public AccountInfoCommand(Context context) {
		super(context);
	}

	/**
	 * Swaps the context used by later dialogs and re-login checks; a callback already attached
	 * keeps the context it got in setCallback.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public AccountInfo onBackground(Void... unuse) throws Exception {
		return ((MetadataDao) dao).getAccountInfo();
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new MetadataDaoImpl();
	}
}
