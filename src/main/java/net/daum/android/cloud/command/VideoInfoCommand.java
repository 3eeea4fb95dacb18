/*
 * Fetches video metadata for one remote file as a VideoInfo through MetadataDaoImpl, without a
 * loading dialog.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import java.security.InvalidParameterException;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.MetadataDao;
import net.daum.android.cloud.dao.MetadataDaoImpl;
import net.daum.android.cloud.model.VideoInfo;

public class VideoInfoCommand extends BaseCommand<String, VideoInfo> {

	public VideoInfoCommand(Context context) {
		super(context);
		setUseLoadingDialog(false);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new MetadataDaoImpl();
	}

	@Override
	public VideoInfo onBackground(String... params) throws Exception {
		// The order is file id then folder id, as in MusicInfoCommand; a null in either throws
		// InvalidParameterException before the DAO is touched.
		if(params[0] == null || params[1] == null) {
			throw new InvalidParameterException();
		}
		
		String fileId = params[0];
		String folderId = params[1];
				
		return ((MetadataDao)dao).getVideoInfo(fileId, folderId);
	}

}
