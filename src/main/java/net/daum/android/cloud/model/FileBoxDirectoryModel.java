/*
 * Keeps a folder's list of file items and a running totalSize equal to the sum of their sizes.
 * Bulk changes (setFiles, addAllFiles, removeAllFiles) recompute the sum over every item, while
 * single-item add and remove adjust it by one item's size. setTotalSize overwrites the sum until
 * the next bulk change.
 */
package net.daum.android.cloud.model;

import java.util.ArrayList;

public class FileBoxDirectoryModel {
	// 현재 폴더 정보
	private String folderpath;
	private ArrayList<FileBoxItemModel> files;
	private long totalSize;
	
	public FileBoxDirectoryModel() {
		files = new ArrayList<FileBoxItemModel>();
		totalSize = 0;
		folderpath = "/sdcard/DaumCloud/";
	}
	
	public void setFiles(ArrayList<FileBoxItemModel> pfiles) {
		files.clear();
		addAllFiles(pfiles);
	}	
	
	public void addAllFiles(ArrayList<FileBoxItemModel> pfiles) {
		files.addAll(pfiles);
		
		updateTotalSize();
	}
	
	public void removeAllFiles(ArrayList<FileBoxItemModel> pfiles) {
		files.removeAll(pfiles);
		updateTotalSize();
	}
	
	private void updateTotalSize() {
		totalSize = 0;
		final int FILESIZE = files.size();
		// Each item's getSize is unboxed here, so any item with a null size throws a
		// NullPointerException.
		for(int i=0; i<FILESIZE; i++)
			totalSize += files.get(i).getSize();
	}
	
	public ArrayList<FileBoxItemModel> getFiles() {
		return files;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setFolderpath(String folderpath) {
		this.folderpath = folderpath;
	}

	public String getFolderpath() {
		return folderpath;
	}

	/**
	 * Removes only the first match by name, and totalSize is reduced by its size.
	 */
	public void removeFile(String pfileName) {
		if (pfileName != null) {
			int FILESIZE = files.size();
			for (int i = 0; i < FILESIZE; i++) {
				if (pfileName.equals(files.get(i).getName())) {
					totalSize -= files.remove(i).getSize();
					break;
				}
			}
		}
	}
	
	/**
	 * totalSize is reduced here as well.
	 */
	public void removeFile(FileBoxItemModel fileModel) {
		int index = files.indexOf(fileModel);
		if (index >= 0)
			removeFile(index);
	}
	
	public void removeFile(int index) {
		// Only the upper bound is checked; a negative index still reaches remove and throws.
		if(files.size() > index)
		{
			FileBoxItemModel fModel = files.remove(index) ;
			totalSize -= fModel.getSize();
		}
	}
	
	public void addFile(FileBoxItemModel fileModel) {
		// New items go to the front, so the most recently added file is listed first.
		files.add(0, fileModel);
		totalSize += fileModel.getSize();
	}
}
