/*
 * Talks to a cloud file service over HTTP to fetch thumbnails and music covers, run full,
 * temporary and resumable downloads, check whether a file can be downloaded, and upload files.
 * Each network method gets a client and a request from the DaoManager singleton, executes it,
 * turns bad statuses or an X-CODE header into exceptions through ExceptionHandler, and shuts down
 * the client's connection manager in a finally block. Response and upload bodies pass through
 * FileInputStreamEntity together with the caller's progress listener. Image bytes are decoded into
 * RGB_565 bitmaps, and a one-byte body equal to NO_COVER_SIGNAL means there is no image. The only
 * state shared between calls is the cached upload path and its use count: getUploadPath reuses the
 * path and setUploadFailed resets it.
 */
package net.daum.android.cloud.dao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.daum.android.cloud.constants.ApiConstant;
import net.daum.android.cloud.dao.exception.DownloadFailedException;
import net.daum.android.cloud.dao.exception.ExceptionHandler;
import net.daum.android.cloud.dao.exception.HasNoCoverException;
import net.daum.android.cloud.dao.exception.HasNoThumbnailException;
import net.daum.android.cloud.dao.helper.FileInputStreamEntity;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The two fields below are plain instance fields with no locking, so the upload-path cache belongs
 * to one instance and is only shared by calls made through that instance.
 */
public class TransactionDaoImpl implements TransactionDao {

    /**
     * Upload path taken from the X-UPLOADPATH response header. It is null before the first fetch,
     * after setUploadFailed, and after a fetch that got no header, because a null result is stored
     * as well.
     */
    private String savedUploadPath;

    /**
     * Counts uses of savedUploadPath, with the fetch itself counted as 1. With the limit of 20 in
     * getUploadPath, the fetching call plus 19 reuses make 20 calls per path; the 21st call
     * fetches again.
     */
    private int uploadPathUseCount;

    /** 커버이미지가 없는 경우 서버에서 0x78 noSignal을 반환한다. */
    private static final byte NO_COVER_SIGNAL = 0x78;

	/**
	 * Returns null, without throwing, when the status is 200 but there is no body, or when the
	 * status is neither 200 nor 404. A 404 becomes the package's own FileNotFoundException.
	 * OutOfMemoryError, ClientProtocolException and IOException are all turned into
	 * DownloadFailedException.
	 */
	@Override
	public Drawable downloadThumbnail(String folderid, String fileid, String type, FileInputStreamEntity.ProgressListener l) throws Exception {

		// folderid, fileid and type fill the three {#} slots in that order. type picks the image
		// variant, and the overloads below default it to "M1".
		String downloadURL = ApiConstant.getURL("image.cloud.daum.net/file/i/{#}/{#}/{#}", folderid, fileid, type);
		
		DaoManager daoManager = DaoManager.getInstance();
		HttpClient httpClient = daoManager.getClient();
		HttpPost httpPostRequest = daoManager.getHttpPostRequest(downloadURL);

        Drawable drawable = null;
		try {
            HttpResponse response = httpClient.execute(httpPostRequest);
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();

            Debug2.d("Start downloadThumbnail!!! (" + status + ")");

            if ( status == HttpStatus.SC_OK ) {
                if (entity != null) {
                    InputStream is = null;
                    try {
                        Debug2.d("Start make thumbnail!!! (" + status + ")");
                        is = entity.getContent();
                        // The buffer starts at the reported content length, or empty when it is
                        // unknown. It is only a starting capacity; ByteArrayBuffer grows when more
                        // bytes arrive.
                        ByteArrayBuffer baf = new ByteArrayBuffer((int) Math.max(entity.getContentLength(), 0));

                        // The body is read into baf through this entity. It gets the declared
                        // length and the caller's listener, so progress is reported while bytes
                        // arrive.
                        FileInputStreamEntity fileInputStreamEntity = new FileInputStreamEntity(is, entity.getContentLength(), l);
                        fileInputStreamEntity.writeTo(baf);

                        // Only a body of exactly one byte is treated as the no-thumbnail signal.
                        // For example, a single byte 0x78 throws HasNoThumbnailException, while a
                        // longer body that happens to start with 0x78 goes on to be decoded.
                        if (baf.length() == 1 && baf.toByteArray()[0] == NO_COVER_SIGNAL) {
                            throw new HasNoThumbnailException();
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 1 decodes at full resolution. RGB_565 stores 2 bytes
                        // per pixel instead of ARGB_8888's 4 and has no alpha: a 200x200 image
                        // takes 80,000 bytes instead of 160,000.
                        options.inSampleSize = 1;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        // The decode length is the number of bytes actually buffered, not the
                        // declared length, so a short or chunked body is decoded as received.
                        Bitmap btm = BitmapFactory.decodeByteArray(baf.toByteArray(), 0, baf.length(), options);
                        // decodeByteArray returns null when the bytes are not a decodable image.
                        // The drawable is still built around that null bitmap, so the caller gets
                        // a non-null drawable with no image.
                        drawable = new BitmapDrawable(btm);
                        if (btm != null) btm.getConfig();

                        baf.clear();
                    } finally {
                        if (is != null) {
                            // The stream is closed here even when HasNoThumbnailException or a
                            // decode error leaves the block early.
                            is.close();
                        }
                    }
                }
            } else if ( status == HttpStatus.SC_NOT_FOUND ) {
                // The fully qualified name keeps this package's exception apart from
                // java.io.FileNotFoundException, which upload also uses by its full name.
                throw new net.daum.android.cloud.dao.exception.FileNotFoundException();
            } else {
                // For any other status nothing is thrown, drawable stays null, and null is
                // returned.
                Debug2.d("downloadThumbnail status : " + status);
            }
		} catch (OutOfMemoryError e) {
            // The error is caught so a large image that exhausts the heap reaches the caller as
            // DownloadFailedException and not as an Error.
            System.gc();
            Debug2.e("downloadThumbnail() : ", e);
            throw new DownloadFailedException();
        } catch (ClientProtocolException e1) {
			Debug2.e("downloadThumbnail() : ", e1);
			throw new DownloadFailedException();
		} catch (IOException e2) {
			Debug2.e("downloadThumbnail() : ", e2);
			throw new DownloadFailedException();
        } finally {
            // Runs on every exit, including the throws above. The client obtained at the top
            // cannot be used again after this method returns.
            httpClient.getConnectionManager().shutdown();
        }
		
		return drawable;

	}
	
	@Override
	public Drawable downloadThumbnail(String folderid, String fileid, FileInputStreamEntity.ProgressListener l) throws Exception {

        return downloadThumbnail(folderid, fileid, "M1", l);

	}

    @Override
    public Drawable downloadThumbnail(MetaModel metaInfo, FileInputStreamEntity.ProgressListener l) throws Exception {
        return downloadThumbnail(metaInfo, "M1", l);
    }

    @Override
    public Drawable downloadThumbnail(MetaModel metaInfo, String type, FileInputStreamEntity.ProgressListener l) throws Exception {
        // The model's parent id is used as the folder id and its own id as the file id, matching
        // the order of the four-argument overload.
        return downloadThumbnail(metaInfo.getParentId(), metaInfo.getId(), type, l);
    }

    @Override
    public String downloadFile(MetaModel metaInfo, FileInputStreamEntity.ProgressListener l) throws Exception {
        // A fresh download starts at offset 0. The four-argument download sends this offset and
        // appends into the resume folder; downloadPath only decides which directory gets created
        // first.
        long startPos = 0;
        String downloadPath = "/sdcard/DaumCloud/";

        return download(metaInfo, startPos, downloadPath, l);
    }

    @Override
    public String resumeDownloadFile(MetaModel metaInfo, FileInputStreamEntity.ProgressListener l) throws Exception {
        String downloadPath = "/sdcard/DaumCloud/.tmp_donwload/";
        // File.length returns 0 for a missing file, so with no partial file the resume starts at
        // byte 0. With a 1,048,576-byte partial file, the server is asked to seek to 1048576, and
        // the new bytes are appended after the existing ones.
        File file = new File(downloadPath + StringUtils.getDownloadFilename(metaInfo));
        Debug2.d("resumeDownloadFile : " + StringUtils.getDownloadFilename(metaInfo) + " size=" + file.length());
        long startPos = file.length();

        return download(metaInfo, startPos, downloadPath, l);
    }

	@Override
	public String downloadFile(MetaModel metaInfo, long startPos, FileInputStreamEntity.ProgressListener l) throws Exception {
        String downloadPath = "/sdcard/DaumCloud/";

        return download(metaInfo, startPos, downloadPath, l);
	}
	
	@Override
	public String downloadTmpFile(MetaModel metaModel, FileInputStreamEntity.ProgressListener l) throws Exception {
        // The three-argument download sends no seek header and replaces any existing copy, so a
        // temporary download always starts from scratch.
        String downloadPath = "/sdcard/DaumCloud/.tmp/";

        return download(metaModel, downloadPath, l);
	}

    /**
     * Writes the whole body to downloadPath plus the model's full name and returns that path.
     * Every failure is thrown: a bad X-CODE, a non-200 status, no body, a name that escapes the
     * directory, and copy errors.
     */
    @Override
    public String download(MetaModel metaInfo, String downloadPath, FileInputStreamEntity.ProgressListener l) throws Exception {

        String downloadURL = ApiConstant.getURL("download.cloud.daum.net/file/d/{#}/{#}", metaInfo.getParentId(), metaInfo.getId());

        DaoManager daoManager = DaoManager.getInstance();
        HttpClient httpClient = daoManager.getClient();
        HttpPost httpPostRequest = daoManager.getHttpPostRequest(downloadURL);

        FileOutputStream fos = null;
        File dir = new File(downloadPath);

        // mkdir creates only the last directory level, so the parent of downloadPath has to exist
        // already or the file open below fails.
        if (!dir.exists()) {
            dir.mkdir();
        }

        try {

            HttpResponse response = httpClient.execute(httpPostRequest);

            int status = response.getStatusLine().getStatusCode();
            Header header = response.getFirstHeader("X-CODE");
            if (header != null) {
                Debug2.d(header.getName() + "=" + header.getValue());
                // An X-CODE header other than "200" overrides the HTTP status. Integer.valueOf
                // throws NumberFormatException if the header value is not numeric.
                if (!"200".equals(header.getValue())) {
                    int xCode = Integer.valueOf(header.getValue());
                    throw ExceptionHandler.getExceptionFromFS(xCode);
                }
            }

            if (status == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // downloadPath must end with a separator, because the name is joined by plain
                    // concatenation.
                    String downloadFilename = downloadPath + metaInfo.getFullname();
                    File file = new File(downloadFilename);
                    // Rejects names that resolve outside dir. For example, a full name of
                    // "../a.txt" under the .tmp folder resolves to the DaumCloud folder itself,
                    // fails the prefix test, and throws DownloadFailedException.
                    if (!isInsideDirectory(dir, file)) {
                        throw new DownloadFailedException();
                    }
                    // Any older copy is removed. The stream below also opens without append, so
                    // the file holds only this response's bytes.
                    file.delete();
                    Debug2.d(downloadFilename);
                    FileInputStreamEntity fileInputStreamEntity = new FileInputStreamEntity(entity.getContent(), entity.getContentLength(), l);
                    fos = new FileOutputStream(file);

                    try {
                        fileInputStreamEntity.writeTo(fos);
                    } catch (Exception e) {
                        throw new DownloadFailedException();
                    } finally {
                        fos.close();
                    }
                    return downloadFilename;
                }
            }

            // Reached when the status is not 200, or when it is 200 with no body. The status is
            // mapped by ExceptionHandler, with DownloadFailedException passed along as the class
            // to use.
            throw ExceptionHandler.getExceptionFromFS(status, DownloadFailedException.class);
        } catch (OutOfMemoryError e) {
            System.gc();
            throw new DownloadFailedException();
        } catch (ClientProtocolException e) {
            Debug2.d(e.getMessage());
            throw new DownloadFailedException();
        } catch (IOException e) {
            Debug2.d(e.getMessage());
            throw new DownloadFailedException();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

    }

	/**
	 * Sends startPos as a seek offset and appends the body to the file in the resume folder.
	 * Unlike the three-argument form, X-CODE is only logged, and a non-200 status or a missing
	 * body returns null without throwing.
	 */
	@Override
	public String download(MetaModel metaInfo, long startPos, String downloadPath, FileInputStreamEntity.ProgressListener l) throws Exception {

		String downloadURL = ApiConstant.getURL("download.cloud.daum.net/file/d/{#}/{#}", metaInfo.getParentId(), metaInfo.getId());

		DaoManager daoManager = DaoManager.getInstance();
		HttpClient httpClient = daoManager.getClient();
		HttpPost httpPostRequest = daoManager.getHttpPostRequest(downloadURL);

        Debug2.d("Download start at = " + startPos);
        // The offset goes as a decimal string, for example "0" for a fresh download or "1048576"
        // for a resume after 1 MiB.
        httpPostRequest.setHeader("X-FILE-SEEK-POS", String.valueOf(startPos));

		FileOutputStream fos = null;
        File dir = new File(downloadPath);

        if ( !dir.exists() ) {
            dir.mkdir();
        }
		
		Debug2.d(downloadURL);
		
		try {
			
			String downloadFilename = null;
			HttpResponse response = httpClient.execute(httpPostRequest);
			
			int status = response.getStatusLine().getStatusCode();
			Header header = response.getFirstHeader("X-CODE");
			if ( header != null ) {
				Debug2.d(header.getName() + "=" + header.getValue());
			}
			
			Debug2.d("status=" + status);
			Debug2.d("name=" + metaInfo.getFullname());
			
			if ( status == HttpStatus.SC_OK ) {

				HttpEntity entity = response.getEntity();

				if (entity != null) {

					// 이어받기 파일은 항상 임시 다운로드 폴더에 기록한다.
					downloadFilename = "/sdcard/DaumCloud/.tmp_donwload/" + StringUtils.getDownloadFilename(metaInfo);
					Debug2.d(downloadFilename);
					// The same containment check as in the three-argument download, applied to the
					// fixed resume folder. It stops a crafted file name from writing outside that
					// folder.
					if (!isInsideDirectory(new File("/sdcard/DaumCloud/.tmp_donwload/"), new File(downloadFilename))) {
						throw new DownloadFailedException();
					}

					// Unlike the other call sites, this entity gets startPos as well as the length
					// of the remaining body.
					FileInputStreamEntity fileInputStreamEntity = new FileInputStreamEntity(entity.getContent(), startPos, entity.getContentLength(), l);

					// Opened in append mode, so the existing length of this file should equal
					// startPos. resumeDownloadFile ensures this by reading the length, while a
					// caller that passes 0 appends to whatever file is already there.
					fos = new FileOutputStream(new File(downloadFilename), true);

					try {
						fileInputStreamEntity.writeTo(fos); 
					} catch (Exception e) {
						throw new DownloadFailedException();
					} finally {
						fos.close();
					}
				}
				
			}
			
			// Null unless a 200 response with a body was written.
			return downloadFilename;

		} catch (OutOfMemoryError e) {
            System.gc();
            throw new DownloadFailedException();
        } catch (ClientProtocolException e) {
			Debug2.d(e.getMessage());
			throw new DownloadFailedException();
		} catch (IOException e) {
			Debug2.d(e.getMessage());
			throw new DownloadFailedException();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

	}

    /**
     * Reuses a saved path while the count is under 20. Otherwise it fetches a new path with a GET
     * that has no parameters. Network errors and non-200 statuses are only logged, so the method
     * returns null instead of throwing.
     */
    @Override
    public String getUploadPath() {
        String uploadPath = null;

        if (StringUtils.isNotNull(savedUploadPath) && uploadPathUseCount < 20) {

            uploadPathUseCount++;
            uploadPath = savedUploadPath;

        } else {

            String downloadURL = ApiConstant.getURL("cloud.daum.net/file/c");
            String[] paramName = {};
            String[] paramValue = {};

            DaoManager daoManager = DaoManager.getInstance();
            HttpClient httpClient = daoManager.getClient();
            HttpGet httpGetRequest = daoManager.makeHttpGetRequest(downloadURL, paramName, paramValue);

            try {
                HttpResponse response = httpClient.execute(httpGetRequest);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Header header = response.getFirstHeader("X-UPLOADPATH");
                    if (header != null) {
                        uploadPath = header.getValue();
                        Debug2.d("success - " + uploadPath);
                    }
                } else {
                    Debug2.d("failed");
                }
            } catch (ClientProtocolException e) {
                Debug2.d(e.getMessage());
            } catch (IOException e) {
                Debug2.d(e.getMessage());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            // The result is saved even when null. The next call then finds no saved path and
            // fetches again.
            savedUploadPath = uploadPath;
            uploadPathUseCount = 1;
        }

        return uploadPath;
    }

    @Override
    public String upload(String uploadurl, String folderid, String filepath, FileInputStreamEntity.ProgressListener l) throws Exception {
        return upload(uploadurl, folderid, new File(filepath), l);
    }

    /**
     * Returns null without throwing when the file cannot be opened. The file's length is the
     * declared content length for progress reporting.
     */
    @Override
    public String upload(String uploadurl, String folderid, File file, FileInputStreamEntity.ProgressListener l) throws Exception {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
        } catch (java.io.FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }
        FileInputStreamEntity fileInputStreamEntity = new FileInputStreamEntity(fin, file.length(), l);
        String id = null;
        // The stream is closed only when the upload throws. The original exception is then
        // rethrown whether or not closing succeeds.
        try {
            // The five-argument overload turns on auto-rename, so uploads through these overloads
            // ask for AUTO_RENAME.
            id = upload(uploadurl, folderid, file.getName(), fileInputStreamEntity, l);
        } catch (Exception e) {
            try {
                fin.close();
            } catch (IOException e1) {
                e.printStackTrace();
                throw e;
            }
            throw e;
        }
        return id;
    }

    @Override
    public String upload(String uploadurl, String folderid, String filename, HttpEntity uploadEntity, FileInputStreamEntity.ProgressListener l) throws Exception {
        return upload(uploadurl, folderid, filename, uploadEntity, true, l);
    }

    /**
     * uploadurl is expected to be a path from getUploadPath. A non-200 HTTP status returns null. A
     * 200 whose JSON code is not 200 is turned into an exception by ExceptionHandler.
     */
    @Override
    public String upload(String uploadurl, String folderid, String filename, HttpEntity uploadEntity, boolean autoRename, final FileInputStreamEntity.ProgressListener l) throws Exception {
        /** uploadurl는 uploadPath가 들어가야 함. */
        Debug2.d(String.format("UPLOAD] uploadurl : %s, folderid : %s, filename : %s", uploadurl, folderid, filename));
        String url = ApiConstant.getURL("{#}/file/u.json", uploadurl);
        try {
            // URLEncoder encodes spaces as '+' and non-ASCII characters as percent-encoded UTF-8
            // bytes, so "my file.txt" is sent as "my+file.txt". UTF-8 is a charset every Java
            // platform must support, so the catch below is not reached in practice.
            filename = URLEncoder.encode(filename, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        DaoManager daoManager = DaoManager.getInstance();
        HttpClient httpClient = daoManager.getClient();
        HttpPost httpPostRequest = daoManager.getHttpPostRequest(url);

        httpPostRequest.setHeader("X-FOLDERID", folderid);
        httpPostRequest.setHeader("X-FILENAME", filename);
        /* 업로드 타입 설정 */
        if (autoRename) {
            httpPostRequest.setHeader("X-UPLOADMODE", "AUTO_RENAME");
        } else {
            httpPostRequest.setHeader("X-UPLOADMODE", "OVERWRITE");
        }
        httpPostRequest.setHeader("Content-Encoding", "UTF-8");
        httpPostRequest.setHeader("Content-Type", "application/octet-stream; charset=UTF-8");

        String fileid = null;
        try {

            // The body is attached inside the try, so the connection manager is still shut down if
            // sending the entity fails.
            httpPostRequest.setEntity(uploadEntity);

            for (Header header : httpPostRequest.getAllHeaders()) {
                Debug2.d(header.getName() + " - " + header.getValue());
            }

            HttpResponse response = httpClient.execute(httpPostRequest);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String result = EntityUtils.toString(entity);
                    Debug2.d(result);
                    JSONObject obj = new JSONObject(result);
                    // optInt returns 0 when "code" is missing or not numeric, so such a reply is
                    // treated as a failure and handed to ExceptionHandler.
                    if (obj.optInt("code") != 200) {
                        String code = obj.optString("code");
                        Debug2.d("UPLOADPROBLEM] code is " + code);
                        Debug2.d("UPLOADPROBLEM] " + result);
                        throw ExceptionHandler.getExceptionFromFS(obj);
                    } else {
                        fileid = obj.optString("code");
                    }
                }
            } else {
                return null;
            }

        } catch (ClientProtocolException e) {
            // These are rethrown unchanged, so upload callers see the raw network exceptions
            // rather than DownloadFailedException as the download methods give.
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return fileid;
    }

    /**
     * Always asks for the "W2" image variant and takes no progress listener. Otherwise it follows
     * downloadThumbnail: same no-image signal, decode options, 404 handling and error mapping.
     */
    @Override
    public Drawable downloadMusicCover(MetaModel metaData) throws Exception {

        Drawable drawable = null;
        String downloadURL = ApiConstant.getURL("image.cloud.daum.net/file/i/{#}/{#}/W2", metaData.getParentId(), metaData.getId());
        Debug2.d(downloadURL);

        DaoManager daoManager = DaoManager.getInstance();
        HttpClient httpClient = daoManager.getClient();
        HttpPost httpPostRequest = daoManager.getHttpPostRequest(downloadURL);

        try {
            HttpResponse response = httpClient.execute(httpPostRequest);
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();

            Debug2.d("Start downloadMusicCover!!! (" + status + ")");

            if ( status == HttpStatus.SC_OK ) {
                if (entity != null) {
                    InputStream is = null;
                    try {
                        Debug2.d("Start make thumbnail!!! (" + status + ")");
                        long size = entity.getContentLength();
                        is = entity.getContent();
                        ByteArrayBuffer baf = new ByteArrayBuffer((int) Math.max(size, 0));

                        int tmp = 0;
                        // The body is read one byte at a time through InputStream.read, which
                        // returns -1 at the end of the stream.
                        while ( (tmp = is.read()) != -1 ) {
                            baf.append((byte) tmp);
                        }

                        // The same one-byte signal as for thumbnails, reported here as
                        // HasNoCoverException.
                        if (baf.length() == 1 && baf.toByteArray()[0] == NO_COVER_SIGNAL) {
                            throw new HasNoCoverException();
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        Debug2.d("decode !!! (" + status + ")");
                        // The length passed here is the buffered byte count, not the header's
                        // content length, the same way as in downloadThumbnail.
                        Bitmap btm = BitmapFactory.decodeByteArray(baf.toByteArray(), 0, baf.length(), options);
                        drawable = new BitmapDrawable(btm);

                        baf.clear();
                        Debug2.d("Start download complete!!! (" + status + ")");
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                }
            } else if ( status == HttpStatus.SC_NOT_FOUND ) {
                throw new net.daum.android.cloud.dao.exception.FileNotFoundException();
            } else {
                Debug2.d("downloadThumbnail status : " + status);
            }

        } catch (OutOfMemoryError e) {
            System.gc();
            Debug2.e("downloadThumbnail() : ", e);
            throw new DownloadFailedException();
        } catch (ClientProtocolException e1) {
            Debug2.e("downloadThumbnail() : ", e1);
            throw new DownloadFailedException();
        } catch (IOException e2) {
            Debug2.e("downloadThumbnail() : ", e2);
            throw new DownloadFailedException();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return drawable;

    }

    /**
     * Never returns false: a 200 gives true, and every other outcome throws. A "200" X-CODE
     * header, or no header, leaves the decision to the HTTP status.
     */
    @Override
    public boolean isDownloadAvailable(MetaModel metaInfo) throws Exception {

        String downloadURL = ApiConstant.getURL("download.cloud.daum.net/file/d/{#}/{#}", metaInfo.getParentId(), metaInfo.getId());
        DaoManager daoManager = DaoManager.getInstance();
        HttpClient httpClient = daoManager.getClient();
        HttpPost httpPostRequest = daoManager.getHttpPostRequest(downloadURL);

        // Asks for only the first byte, so the check does not transfer the file. A 206 Partial
        // Content reply is not treated as success, because only 200 is accepted below.
        httpPostRequest.setHeader("Range", "bytes=0-0");
        Debug2.d("isDownloadAvailable : " + downloadURL);

        try {
            HttpResponse response = httpClient.execute(httpPostRequest);

            int status = response.getStatusLine().getStatusCode();
            Header header = response.getFirstHeader("X-CODE");
            if (header != null) {
                Debug2.d(header.getName() + "=" + header.getValue());
                if (!"200".equals(header.getValue())) {
                    int xCode = Integer.valueOf(header.getValue());
                    throw ExceptionHandler.getExceptionFromFS(xCode);
                }
            }

            if ( HttpStatus.SC_OK == status ) {
                return true;
            }
            throw ExceptionHandler.getExceptionFromFS(status);

        } catch (ClientProtocolException e) {
            Debug2.d(e.getMessage());
            throw new DownloadFailedException();
        } catch (IOException e) {
            Debug2.d(e.getMessage());
            throw new DownloadFailedException();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 업로드 에러가 발생한 경우 저장된 업로드 경로가 사용되지 않도록 초기화 한다.
     */
    @Override
    public void setUploadFailed() {
        // Clearing both fields makes the next getUploadPath call fetch a new path instead of
        // reusing this one.
        savedUploadPath = null;
        uploadPathUseCount = 0;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The added
     * separator stops a sibling folder with a shared prefix from passing: with base /a/tmp, the
     * file /a/tmp2/x fails because it does not start with "/a/tmp/". The base itself also fails,
     * and getCanonicalPath may throw IOException, which the download callers turn into
     * DownloadFailedException.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }
}
