/*
 * Renames a remote file or folder through FileOperationDao. params[0] must be the MetaModel and
 * params[1] the new name String, or the casts throw ClassCastException.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.FileOperationDao;
import net.daum.android.cloud.dao.FileOperationDaoImpl;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.util.StringUtils;

public class RenameCommand extends BaseCommand<Object, String> {

	public RenameCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new FileOperationDaoImpl();
	}

	@Override
	public String onBackground(Object... params) throws Exception {
		MetaModel metaInfo = (MetaModel) params[0];
		String rename = (String) params[1];
		// For a file, StringUtils splits the new name into base name and extension, which are sent
		// as two arguments; a folder sends the whole name unchanged.
		return metaInfo instanceof FileModel ?
			((FileOperationDao)dao).rename(metaInfo.getId(), StringUtils.getFilename(rename), StringUtils.getExtension(rename)) :
			((FileOperationDao)dao).rename(metaInfo.getId(), rename);
	}

}
