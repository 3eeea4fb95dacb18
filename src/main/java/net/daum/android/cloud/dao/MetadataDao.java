/*
 * Declares the read-only metadata calls for the disk: account and version info, folder and file
 * details, EXIF, music and video info, directory listings and search, image lists and albums, and
 * zip contents. Listing, search and image-album methods take a model of the same type they return,
 * so callers pass request data in that type. getHttpClient exposes the HTTP client, unlike the
 * other methods, which all return parsed results.
 */
package net.daum.android.cloud.dao;

import net.daum.android.cloud.model.AccountInfo;
import net.daum.android.cloud.model.DirectoryInfo;
import net.daum.android.cloud.model.ExifInfo;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.ImageAlbum;
import net.daum.android.cloud.model.ImageFileList;
import net.daum.android.cloud.model.MusicInfo;
import net.daum.android.cloud.model.VideoInfo;
import net.daum.android.cloud.model.ZipList;

import org.apache.http.client.HttpClient;

public interface MetadataDao extends BaseDao
{
	public AccountInfo getAccountInfo() throws Exception;
	public String getVersionInfo() throws Exception;
	public FolderModel getFolderDetail(String folderId) throws Exception;
	public FileModel getFileDetail(String folderId, String fileName) throws Exception;
	public ExifInfo getExifInfo(String folderId, String fileName) throws Exception;
	public MusicInfo getMusicInfo(String folderId, String fileName) throws Exception;
	public String getFolderInfo(FolderModel folderInfo) throws Exception;
	public VideoInfo getVideoInfo(String folderId, String fileName) throws Exception;
	public DirectoryInfo getFolderMetadata(DirectoryInfo folderInfo) throws Exception;
	public DirectoryInfo getFolderList(DirectoryInfo folderInfo) throws Exception;
	public HttpClient getHttpClient();
	public DirectoryInfo getSearchMetadata(DirectoryInfo folderInfo) throws Exception;
	public ImageFileList getImageList(ImageFileList imageInfo) throws Exception;
	public ImageAlbum getImageAlbumList(ImageAlbum imageInfo) throws Exception;
	public ImageAlbum getImageAlbumTotalCount(ImageAlbum imageInfo) throws Exception;
	public ImageAlbum getImageAlbumThumbnail(ImageAlbum imageInfo) throws Exception;
    /**
     * Unlike the single-file detail methods, which take a folder id and file name, this one takes
     * an id and a file name.
     */
    public ZipList getZipList(String id, String filename) throws Exception;
}
