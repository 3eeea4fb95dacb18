/*
 * Declares the shared-folder calls: listing a folder's members, inviting, severing invitations,
 * checking share permission, and dropping or withdrawing from a share, all throwing on failure.
 */
package net.daum.android.cloud.dao;

import net.daum.android.cloud.model.FellowModel;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.ShareFolderModel;

public interface ShareDao extends BaseDao {
	public ShareFolderModel getShareFellowInfo(FolderModel model) throws Exception;
	public String severShare(FellowModel[] list)throws Exception;
	public String inviteShare(String folderid, String[] tolist) throws Exception;
	public String hasAuth(FolderModel model) throws Exception;
	public String dropShare(FolderModel model) throws Exception;
	public String withdraw(FolderModel model) throws Exception;
}
