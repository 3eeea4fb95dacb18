/*
 * Loads the data list of a MediaType without a DAO: the media type is initialised with the
 * command's context, and its list is returned.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import java.util.ArrayList;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.model.content.MediaType;

@SuppressWarnings("rawtypes")
public class MediaDataListCommand extends BaseCommand<MediaType, ArrayList> {

	public MediaDataListCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return null;
	}

	@Override
	public ArrayList onBackground(MediaType... pramas) throws Exception {
		MediaType mMediaType = pramas[0];
		// Only the first MediaType is used; initData runs before getDataList on every call.
		mMediaType.initData(getContext());
		return mMediaType.getDataList();
	}

}
