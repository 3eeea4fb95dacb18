/*
 * Loads a remote folder listing through MetadataDaoImpl: the DirectoryInfo passed in goes to
 * getFolderList, and the DirectoryInfo it returns is the result.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.MetadataDao;
import net.daum.android.cloud.dao.MetadataDaoImpl;
import net.daum.android.cloud.model.DirectoryInfo;

public class FolderListCommand extends BaseCommand<DirectoryInfo, DirectoryInfo> {

	public FolderListCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new MetadataDaoImpl();
	}

	@Override
	public DirectoryInfo onBackground(DirectoryInfo... params) throws Exception {
		// Only params[0] is used; further arguments are ignored.
		return ((MetadataDao)dao).getFolderList(params[0]);
	}
}
