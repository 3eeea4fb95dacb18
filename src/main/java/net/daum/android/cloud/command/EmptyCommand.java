/*
 * Calls empty on the file-operation DAO with no arguments, showing a loading dialog with the
 * recycle-bin progress message while it runs; the returned string goes to onSuccess.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.R;
import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.FileOperationDao;
import net.daum.android.cloud.dao.FileOperationDaoImpl;

public class EmptyCommand extends BaseCommandWithWhiteHorizontalLoading<Void, String> {

	public EmptyCommand(Context context) {
		super(context);
	}

	@Override
	public String onBackground(Void... unuse) throws Exception {
		return ((FileOperationDao) dao).empty();
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new FileOperationDaoImpl();
	}
	
	@Override
	protected int getLoadingDialogMessageResId() {
		return R.string.dialog_title_empty_recyclebin_progress;
	}
	
}
