/*
 * Fetches a remote folder's details as a FolderModel through a MetadataDaoImpl, keyed by the
 * folder id in the first parameter.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import java.security.InvalidParameterException;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.MetadataDao;
import net.daum.android.cloud.dao.MetadataDaoImpl;
import net.daum.android.cloud.model.FolderModel;

public class FolderDetailCommand extends BaseCommand<String, FolderModel> {

	public FolderDetailCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new MetadataDaoImpl();
	}

	@Override
	public FolderModel onBackground(String... params) throws Exception {
		// Two non-null parameters are required, otherwise InvalidParameterException is thrown;
		// only the first one reaches the DAO.
		if(params[0] == null || params[1] == null) {
			throw new InvalidParameterException();
		}
		
		String folderId = params[0];
		
		return ((MetadataDao)dao).getFolderDetail(folderId);
		
	}

}
