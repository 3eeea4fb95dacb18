/*
 * Fetches one remote file's details as a FileModel through a MetadataDaoImpl, given a folder id
 * and a file id.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import java.security.InvalidParameterException;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.MetadataDao;
import net.daum.android.cloud.dao.MetadataDaoImpl;
import net.daum.android.cloud.model.FileModel;

public class FileDetailCommand extends BaseCommand<String, FileModel> {

	public FileDetailCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new MetadataDaoImpl();
	}

	@Override
	public FileModel onBackground(String... params) throws Exception {
		// Both ids are required; a null in either throws InvalidParameterException before any DAO
		// call.
		if(params[0] == null || params[1] == null) {
			throw new InvalidParameterException();
		}
		
		String folderId = params[0];
		String fileId = params[1];
				
		// The folder id goes first and the file id second, matching the params order.
		return ((MetadataDao)dao).getFileDetail(folderId, fileId);
		
	}

}
