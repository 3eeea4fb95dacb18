/*
 * Declares one call that converts a file and returns a string.
 */
package net.daum.android.cloud.dao;

import net.daum.android.cloud.model.FileModel;

public interface DocumentDao extends BaseDao {

	public String convertDocument(FileModel fileModel) throws Exception;
    
}
