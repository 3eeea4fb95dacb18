/*
 * Passes a parent folder id, a folder name and a duplicate-check flag to
 * FileOperationDao.checkFolder and returns the FolderModel it gives back.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.FileOperationDao;
import net.daum.android.cloud.dao.FileOperationDaoImpl;
import net.daum.android.cloud.model.FolderModel;

public class NewFolderCommand extends BaseCommand<String, FolderModel> {

	/**
	 * Flag forwarded to checkFolder; it is true unless the two-argument constructor or
	 * setCheckDuplicated sets otherwise.
	 */
	private boolean mCheckDumplicated;

	public NewFolderCommand(Context context) {
		this(context, true);
	}
	
	public NewFolderCommand(Context context, boolean checkDuplicated) {
		super(context);
		mCheckDumplicated = checkDuplicated;
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new FileOperationDaoImpl();
	}

	@Override
	public FolderModel onBackground(String... params) throws Exception {
		String folderid = params[0];
		String foldername = params[1];
		return ((FileOperationDao)dao).checkFolder(folderid, foldername, mCheckDumplicated);
	}
	
	/**
	 * Takes effect on the next onBackground run, because the flag is read there.
	 */
	public void setCheckDuplicated(boolean checkDuplicated) {
		mCheckDumplicated = checkDuplicated;
	}
}
