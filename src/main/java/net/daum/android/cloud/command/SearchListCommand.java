/*
 * Runs a metadata search through MetadataDaoImpl: the first DirectoryInfo goes to
 * getSearchMetadata, and the DirectoryInfo it returns is the command's result.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.MetadataDao;
import net.daum.android.cloud.dao.MetadataDaoImpl;
import net.daum.android.cloud.model.DirectoryInfo;

/**
 * 검색 결과에 해당하는 파일, 폴더 목록을 가져오는 Command
 * 
 *
 */
public class SearchListCommand extends
		BaseCommand<DirectoryInfo, DirectoryInfo> {

	/**
	 * 생성자
	 * 
	 * @param context
	 *            Context
	 */
	public SearchListCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new MetadataDaoImpl();
	}

	@Override
	public DirectoryInfo onBackground(DirectoryInfo... params)
			throws Exception {
		// Only params[0] is read.
		return ((MetadataDao) dao).getSearchMetadata(params[0]);
	}
}
