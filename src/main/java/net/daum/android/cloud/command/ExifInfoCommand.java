/*
 * Fetches the EXIF data of one item within a folder through the metadata DAO, without a loading
 * dialog.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import java.security.InvalidParameterException;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.MetadataDao;
import net.daum.android.cloud.dao.MetadataDaoImpl;
import net.daum.android.cloud.model.ExifInfo;
import net.daum.android.cloud.model.MetaModel;

public class ExifInfoCommand extends BaseCommand<Object, ExifInfo> {

	public ExifInfoCommand(Context context) {
		super(context);
		setUseLoadingDialog(false);
	}

	@Override
	public ExifInfo onBackground(Object... params) throws Exception {
		// execute expects the item's MetaModel first and the folder id String second; a null in
		// either raises InvalidParameterException, and a wrong type fails the cast, both reported
		// through onFailed.
		if (params[0] == null || params[1] == null) {
			throw new InvalidParameterException();
		}
		MetaModel metaInfo = (MetaModel) params[0];
		String folderId = (String) params[1];
		return ((MetadataDao) dao).getExifInfo(folderId, metaInfo.getId());
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new MetadataDaoImpl();
	}
}
