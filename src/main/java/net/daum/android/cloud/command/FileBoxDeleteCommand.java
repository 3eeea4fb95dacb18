package net.daum.android.cloud.command;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.model.FileBoxItemModel;
import net.daum.android.cloud.util.Debug2;

/**
 * Deletes the given downloaded files of the file box from local storage. The result holds the
 * very items whose file was deleted, so the caller can remove them from its model and count the
 * rest as failures.
 */
public class FileBoxDeleteCommand extends BaseCommand<ArrayList<FileBoxItemModel>, ArrayList<FileBoxItemModel>> {

	public FileBoxDeleteCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return null;
	}

	@Override
	public ArrayList<FileBoxItemModel> onBackground(ArrayList<FileBoxItemModel>... params) {
		ArrayList<FileBoxItemModel> deletedList = new ArrayList<FileBoxItemModel>();

		for (FileBoxItemModel item : params[0]) {
			File file = new File(item.getPath());
			// A file that is already gone counts as deleted, so its row leaves the list.
			if (file.delete() || !file.exists()) {
				deletedList.add(item);
			} else {
				Debug2.d("delete failed : %s", item.getPath());
			}
		}

		return deletedList;
	}
}
