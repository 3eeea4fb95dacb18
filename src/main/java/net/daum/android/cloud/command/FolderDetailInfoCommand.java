/*
 * Passes the FolderModel given as the first parameter to MetadataDao.getFolderInfo and returns the
 * String it produces.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.MetadataDao;
import net.daum.android.cloud.dao.MetadataDaoImpl;
import net.daum.android.cloud.model.FolderModel;

/**
 * 폴더의 상세 정보를 가져오는 BaseCommand
 * @see BaseCommand
 * @see FolderModel
 * 
 */
public class FolderDetailInfoCommand extends BaseCommand<FolderModel, String> {

	public FolderDetailInfoCommand(Context context) {
		super(context);
		// The base command's loading dialog is switched off, so this lookup runs without showing
		// it.
		setUseLoadingDialog(false);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new MetadataDaoImpl();
	}

	@Override
	public String onBackground(FolderModel... params) throws Exception {
		return ((MetadataDao)dao).getFolderInfo(params[0]);
	}

}
