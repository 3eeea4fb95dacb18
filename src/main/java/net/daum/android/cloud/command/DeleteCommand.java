/*
 * Deletes the given items on the server in several DAO calls: each folder is sent alone, and other
 * items are grouped in batches of at most ten. The result is always null, so completion reaches
 * onSuccess with null.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import java.util.ArrayList;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.FileOperationDao;
import net.daum.android.cloud.dao.FileOperationDaoImpl;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.MetaModel;

public class DeleteCommand extends BaseCommand<MetaModel, String> {

	public DeleteCommand(Context context) {
		super(context);
	}

	@Override
	public String onBackground(MetaModel... params) throws Exception {
		ArrayList<MetaModel> list = new ArrayList<MetaModel>();

		// For example [a, b, F, c] sends [a, b] when folder F arrives, then [F] alone, then [c]
		// after the loop; an eleventh consecutive non-folder item first flushes the ten before it.
		for (MetaModel meta : params) {
			if (meta instanceof FolderModel && list.size() > 0) {
				((FileOperationDao) dao).delete(list.toArray(new MetaModel[list.size()]));
				list = new ArrayList<MetaModel>();
			} else if (list.size() >= 10) {
				((FileOperationDao) dao).delete(list.toArray(new MetaModel[list.size()]));
				list = new ArrayList<MetaModel>();
			}
			
			list.add(meta);
			
			if(meta instanceof FolderModel) {
				((FileOperationDao) dao).delete(list.toArray(new MetaModel[list.size()]));
				list = new ArrayList<MetaModel>();
			}
		}

		if(list.size() > 0) {
			((FileOperationDao) dao).delete(list.toArray(new MetaModel[list.size()]));			
		}
		return null;
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new FileOperationDaoImpl();
	}
}
