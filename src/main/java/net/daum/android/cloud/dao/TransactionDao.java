/*
 * Declares file transfer operations: uploads into a parent folder, full, resumed and temporary
 * downloads described by a MetaModel, and thumbnail or music cover fetches returned as a Drawable.
 * Most calls take a FileInputStreamEntity.ProgressListener for progress reports, and the two
 * thumbnail size codes are defined here as string constants.
 */
package net.daum.android.cloud.dao;

import android.graphics.drawable.Drawable;

import java.io.File;

import net.daum.android.cloud.dao.helper.FileInputStreamEntity;
import net.daum.android.cloud.model.MetaModel;

import org.apache.http.HttpEntity;

public interface TransactionDao extends BaseDao {
	
    /**
     * 썸네일의 사이즈
     */
	
	public static final String SMALL_TYPE_THUMBNAIL = "M1";
	public static final String LARGE_TYPE_THUMBNAIL = "M2";
	
	/**
	 * Upload.
	 */
	public void setUploadFailed();
	public String getUploadPath();
	/**
	 * The first two overloads take the parent folder id before the file name, while the two
	 * HttpEntity overloads take the file name first; swapping them still compiles because both are
	 * String.
	 */
	public String upload(String parentFolderId, String filename, String filepath, FileInputStreamEntity.ProgressListener listener) throws Exception;
	public String upload(String parentfolderId, String filename, File file, FileInputStreamEntity.ProgressListener listener) throws Exception;
	public String upload(String filename, String parentfolderId, String filepath, HttpEntity body, FileInputStreamEntity.ProgressListener listener) throws Exception;
	/**
	 * Same arguments as the previous overload plus an overwrite flag.
	 */
	public String upload(String filename, String parentfolderId, String filepath, HttpEntity body, boolean overwrite, FileInputStreamEntity.ProgressListener listener) throws Exception;
	
	/**
	 * Download file.
	 */
	public String downloadFile(MetaModel meta, FileInputStreamEntity.ProgressListener listener) throws Exception;
	public boolean isDownloadAvailable(MetaModel meta) throws Exception;
	public String resumeDownloadFile(MetaModel meta, FileInputStreamEntity.ProgressListener listener) throws Exception;
	public String downloadTmpFile(MetaModel meta, FileInputStreamEntity.ProgressListener listener) throws Exception;

	/**
	 * Takes a long start position in addition to the meta, mirroring the two download overloads
	 * below that differ only by it.
	 */
	public String downloadFile(MetaModel meta, long startpos, FileInputStreamEntity.ProgressListener listener) throws Exception;
	public String download(MetaModel meta, String filepath, FileInputStreamEntity.ProgressListener listener) throws Exception;
	public String download(MetaModel meta, long startpos, String filepath, FileInputStreamEntity.ProgressListener listener) throws Exception;
	
	/**
	 * Download thumbnail.
	 */
	public Drawable downloadThumbnail(String id, String url, FileInputStreamEntity.ProgressListener listener) throws Exception;
	public Drawable downloadMusicCover(MetaModel model) throws Exception;
	public Drawable downloadThumbnail(MetaModel meta, String url, FileInputStreamEntity.ProgressListener listener) throws Exception;
	public Drawable downloadThumbnail(MetaModel meta, FileInputStreamEntity.ProgressListener listener) throws Exception;
	
	/**
	 * Download thumbnail as file
	 * @param type thumbnail type (SMALL_TYPE_THUMBNAIL or LARGE_TYPE_THUMBNAIL)
	 * @param filename output file name
	 */
	public Drawable downloadThumbnail(String fileid, String type, String filename, FileInputStreamEntity.ProgressListener listener) throws Exception;
}
