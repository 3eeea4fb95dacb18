/*
 * Loads the listing of the given directory through the metadata DAO, using only the first argument
 * to execute.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.MetadataDao;
import net.daum.android.cloud.dao.MetadataDaoImpl;
import net.daum.android.cloud.model.DirectoryInfo;
import net.daum.android.cloud.preference.CloudPreference;

public class CloudListCommand extends BaseCommand<DirectoryInfo, DirectoryInfo> {

	public CloudListCommand(Context context) {
		super(context);
	}

	@Override
	public DirectoryInfo onBackground(DirectoryInfo... params) throws Exception {
		// Sort type and order are saved to preferences on the background thread before the
		// request, so they are kept even when the request fails.
		CloudPreference.getInstance().setSortType(params[0].getSort());
		CloudPreference.getInstance().setSortOrder(params[0].getSortOrder());
		
		return ((MetadataDao) dao).getFolderMetadata(params[0]);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new MetadataDaoImpl();
	}
}
