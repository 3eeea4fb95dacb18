/*
 * Moves one or more MetaModel items, through a FileOperationDaoImpl, to the folder whose id was
 * given at construction.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.FileOperationDao;
import net.daum.android.cloud.dao.FileOperationDaoImpl;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.MetaModel;

public class MoveCommand extends BaseCommand<MetaModel, String> {
	/**
	 * Left null by the one-argument constructor and passed to move unchanged.
	 */
	private String targetId;
	
	public MoveCommand(Context context) {
		super(context);
	}
	
	public MoveCommand(Context context, String targetId) {
		super(context);
		this.targetId = targetId;
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new FileOperationDaoImpl();
	}

	@Override
	public String onBackground(MetaModel... params) throws Exception {
		// The first pass casts each shared directory to FolderModel and sends it to checkcc. Only
		// then does the second pass move the items, so all of those checks finish before the first
		// move starts.
		for(int i = 0, size = params.length; i < size; i++) {
			if(params[i].isDir() && params[i].isShared()) {
				((FileOperationDao)dao).checkcc((FolderModel) params[i]);
			}
		}
		for(MetaModel model : params) {
			((FileOperationDao)dao).move(targetId, model);
		}
		// The result is always null.
		return null;
	}

}
