/*
 * Lists the regular files of a local directory, whose path is the first parameter, as a
 * FileBoxDirectoryModel sorted newest first and carrying their summed byte size. No DAO is made;
 * onBackground reads the file system directly. The registered callback must be a Callback, and it
 * decides for each file name whether the file is still downloading and so is left out.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.model.FileBoxDirectoryModel;
import net.daum.android.cloud.model.FileBoxItemModel;

public class FileBoxListCommand extends BaseCommand<String, FileBoxDirectoryModel> {

	public FileBoxListCommand(Context context) {
		super(context);
	}

	/**
	 * Callback this command expects; onBackground casts getCallback() to this type, so any other
	 * callback type fails with a ClassCastException.
	 */
	public abstract static class Callback extends CommandCallback<FileBoxDirectoryModel> {
		/**
		 * Returning true for a name hides that file from the list and keeps its size out of the
		 * total.
		 */
		public abstract boolean isDownloading(String fName);
	}

	@Override
	public BaseDao makeDaoImpl() {
		// No DAO is needed because only the local file system is read.
		return null;
	}

	@Override
	public FileBoxDirectoryModel onBackground(String... params) {
		long totalSize = 0;
		String currentDir = params[0];
		List<FileBoxItemModel> list = new ArrayList<FileBoxItemModel>();
		
		File currentDirFile = new File(currentDir);
		if(currentDirFile != null){
			// listFiles gives null when the path is not a readable directory, which leaves an
			// empty list and a total size of 0.
			File[] filelists = currentDirFile.listFiles();
			if(filelists != null){
				for(int i = 0 ; i < filelists.length ; i++){
					// Subdirectories are skipped, and with no callback set no file is listed at
					// all.
					if(filelists[i].isFile() && getCallback() != null){
						if(!((Callback) getCallback()).isDownloading(filelists[i].getName())){
							list.add(new FileBoxItemModel(filelists[i]));
							totalSize += filelists[i].length();
						}
					}
				}
			}
		}
		
		// newest first
		Collections.sort(list, new Comparator<FileBoxItemModel>() {
			@Override
			public int compare(FileBoxItemModel lval, FileBoxItemModel rval) {
				// Sorts by last-modified time in descending order: a file at 2000 ms comes before
				// one at 1000 ms, and equal times compare as 0.
				return (lval.getLastModified().longValue() > rval.getLastModified().longValue() ? -1
						: (lval.getLastModified().longValue() == rval.getLastModified().longValue() ? 0 : 1));
			}
		});

		FileBoxDirectoryModel model = new FileBoxDirectoryModel();
		model.setFolderpath(currentDir);
		model.addAllFiles((ArrayList<FileBoxItemModel>) list);
		model.setTotalSize(totalSize);
		
		return model;
	}
}
