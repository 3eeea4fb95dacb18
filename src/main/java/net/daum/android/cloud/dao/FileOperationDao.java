/*
 * Declares file and folder operations (checkFolder, checkcc, move and delete taking one or more
 * items, empty, star, and two rename forms, the longer one also taking a target folder id); each
 * returns a String or FolderModel and may throw.
 */
package net.daum.android.cloud.dao;

import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.MetaModel;

public interface FileOperationDao extends BaseDao {
	public FolderModel checkFolder(String folderId, String folderName, boolean tolower) throws Exception;

	public String checkcc(FolderModel folderModel) throws Exception;
	
	public String move(String targetFolderId, MetaModel...data) throws Exception;
	
	public String delete(MetaModel...meta) throws Exception;

	public String empty() throws Exception;

	public String rename(String fileId, String fileName) throws Exception;

	public String rename(String targetFolderId, String fileId, String fileName) throws Exception;

	public String star(MetaModel meta) throws Exception;

}
