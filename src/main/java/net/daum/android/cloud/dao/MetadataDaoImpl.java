/*
 * Fetches account, folder, search, image album, file and media metadata from the cloud disk HTTP
 * API, mostly turning JSON replies into model objects. Each request method builds a URL with
 * ApiConstant.getURL, optionally pairs parameter keys with values by index, gets a client and
 * request through DaoManager, executes it, and on HTTP 200 with a body hands the text to a model
 * factory or returns it raw. Apart from getVersionInfo, non-200 replies become exceptions built by
 * ExceptionHandler.getExceptionFromWAS, and transport errors become NetworkErrorException. Several
 * file endpoints also carry a JSON "code" that must equal 200 before parsing, else
 * getExceptionFromFS maps it. The finally block shuts down the client's connection manager on
 * every path.
 */
package net.daum.android.cloud.dao;

import java.io.IOException;

import net.daum.android.cloud.constants.ApiConstant;
import net.daum.android.cloud.dao.exception.ExceptionHandler;
import net.daum.android.cloud.dao.exception.NetworkErrorException;
import net.daum.android.cloud.model.AccountInfo;
import net.daum.android.cloud.model.DirectoryInfo;
import net.daum.android.cloud.model.ExifInfo;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.ImageAlbum;
import net.daum.android.cloud.model.ImageFileList;
import net.daum.android.cloud.model.MusicInfo;
import net.daum.android.cloud.model.SearchModel;
import net.daum.android.cloud.model.VideoInfo;
import net.daum.android.cloud.model.ZipList;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MetadataDaoImpl implements MetadataDao{

	/**
	 * Returns the raw body of the version endpoint. Unlike the other requests here, a non-200
	 * status or a missing entity falls through to a plain NetworkErrorException rather than an
	 * exception built from the response.
	 */
	@Override
	public String getVersionInfo() throws Exception {
		String url = ApiConstant.getURL("cloud.example/disk/api/android/version");
		HttpClient client = getHttpClient();
		HttpGet request = makeHttpGetRequest(url);

		HttpResponse response;
		try {
			response = client.execute(request);
			
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					// The body is read into a String before the finally block shuts the connection
					// manager down, because a return expression is evaluated before finally runs;
					// every method here relies on that order.
					String result = EntityUtils.toString(response.getEntity());
					return result;
				}
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException is an IOException subtype in HttpClient; both, whether from
			// execute or from reading the body, surface as a new NetworkErrorException without the
			// original cause.
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			// Runs on every exit, including the returns inside the try and any thrown exception,
			// so each call ends by shutting down the connection manager of the client it obtained.
			client.getConnectionManager().shutdown();
		}
		
		// Reached only when the status was not 200 or the entity was null.
		throw new NetworkErrorException();
		
	}
	
	/**
	 * 사용자 계정 정보를 반환합니다.
	 * @return
	 * @throws Exception
	 */
	@Override
	public AccountInfo getAccountInfo() throws Exception { 
		String url = ApiConstant.getURL("cloud.example/disk/api/0/account/get");
		HttpClient client = getHttpClient();
		HttpGet request = makeHttpGetRequest(url);

		Debug2.d("getAccountInfo");
		
		HttpResponse response;
		try {
			response = client.execute(request);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					String result = EntityUtils.toString(response.getEntity());
					// The full account reply is logged through Debug2 before AccountInfo parses
					// it.
					Debug2.d(result);
					
					return AccountInfo.getAccountInfo(result);
				}
			}

			// Reached for any non-200 status, and also for a 200 with no entity; ExceptionHandler
			// derives the exception from the response itself.
			throw ExceptionHandler.getExceptionFromWAS(response);
			
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 특정 폴더의 폴더와 파일의 목록을 반환합니다.
	 * @param folder
	 * @return
	 * @throws Exception
	 */
	@Override
	public DirectoryInfo getFolderMetadata(DirectoryInfo folder) throws Exception {
		// The {#} placeholder in the path is filled with the folder's meta id, so
		// folder.getMetaInfo() must be non-null before any request is made.
		String url = ApiConstant.getURL("cloud.example/disk/api/0/metadata/{#}/", folder.getMetaInfo().getId());
		// Keys pair with values by position, so both arrays must keep the same length and order.
		// With toPage 2, pageLength 50, getSort() "name" and sortOrder 1 the pairs are to=2,
		// length=50, list=name, sort=des; sortOrder 0 gives asc and any other value gives des. The
		// "list" key carries getSort() and "sort" carries the order.
		String[] keys = {"to", "length", "list", "sort"};
		String[] values = {
				folder.getToPage()+"",
				folder.getPageLength()+"",
				folder.getSort(),
				((folder.getSortOrder() == 0)?"asc":"des")
		};
		

		HttpClient client = getHttpClient();
		HttpGet request = makeHttpGetRequest(url, keys, values);

		Debug2.d("getFolderMetadata");
		HttpResponse response;
		try {
			response = client.execute(request);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					String json = EntityUtils.toString(response.getEntity());
					Debug2.d(json);
					// A new DirectoryInfo is built from the reply; the argument only supplies
					// request parameters and is not updated.
					return DirectoryInfo.createModel(json);
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
			
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	@Override
	public DirectoryInfo getSearchMetadata(DirectoryInfo folder) throws Exception {
		String url = ApiConstant.getURL("cloud.example/disk/api/1/search/");
		// Same paging keys as getFolderMetadata, but "name" carries the search value and no sort
		// order is sent; the SearchModel built from the reply is returned as the DirectoryInfo
		// result.
		String[] keys = {"to", "length", "list", "name"};
		String[] values = {
				folder.getToPage()+"",
				folder.getPageLength()+"",
				folder.getSort(),
				folder.getSearchValue()
		};
		

		HttpClient client = getHttpClient();
		HttpGet request = makeHttpGetRequest(url, keys, values);

		HttpResponse response;
		try {
			response = client.execute(request);

			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					String json = EntityUtils.toString(response.getEntity());
					return SearchModel.createSearchModel(json);
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
			
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 폴더만 반환합니다.
	 * @param folder
	 * @return
	 * @throws Exception
	 */
	@Override
	public DirectoryInfo getFolderList(DirectoryInfo folder) throws Exception {
		String url = ApiConstant.getURL("cloud.example/disk/api/0/metadata/{#}/", folder.getMetaInfo().getId());
		// Identical to the getFolderMetadata request except for the extra type=dir pair, placed
		// last to line up with "dir" in values; the reply goes through the same
		// DirectoryInfo.createModel.
		String[] keys = {"to", "length", "list", "sort", "type"};
		String[] values = {
				folder.getToPage()+"",
				folder.getPageLength()+"",
				folder.getSort(),
				((folder.getSortOrder() == 0)?"asc":"des"),
				"dir"
		};
		

		HttpClient client = getHttpClient();
		HttpGet request = makeHttpGetRequest(url, keys, values);

		HttpResponse response;
		try {
			response = client.execute(request);

			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					String json = EntityUtils.toString(response.getEntity());
					return DirectoryInfo.createModel(json);
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
			
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	@Override
	public ImageFileList getImageList(ImageFileList folder) throws Exception {
		String url = ApiConstant.getURL("cloud.example/disk/api/0/image/");
		// Only paging comes from the argument; "list" and "sort" are fixed to "modified" and
		// "desc", so any sort settings on folder have no effect on this request.
		String[] keys = {"to", "length", "list", "sort"};
		String[] values = {
				folder.getToPage()+"",
				folder.getPageLength()+"",
				"modified",
				"desc"
		};
		

		HttpClient client = getHttpClient();
		HttpGet request = makeHttpGetRequest(url, keys, values);

		HttpResponse response;
		try {
			response = client.execute(request);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					String json = EntityUtils.toString(response.getEntity());
					// Returns a new ImageFileList built from the reply, not the argument.
					return ImageFileList.createModel(json);
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
			
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 폴더 크기 정보를 서버 응답 그대로 반환합니다.
	 * 
	 * @param folder
	 * @throws Exception 
	 */
	@Override
	public String getFolderInfo(FolderModel folder) throws Exception {
		
		String url = ApiConstant.getURL("cloud.example/disk/api/0/folder/size");
		String[] keys = {"folderid"};
		String[] values = {folder.getId()};

		HttpClient client = getHttpClient();
		// Sent as POST with the single folderid pair; the reply is returned unparsed, exactly as
		// the server sent it.
		HttpPost request = makeHttpPostRequest(url, keys, values);

		HttpResponse response;
		try {
			response = client.execute(request);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					return EntityUtils.toString(response.getEntity());
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
			
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
	}
	
	@Override
	public ImageAlbum getImageAlbumList(ImageAlbum album) throws Exception {
		String url = ApiConstant.getURL("cloud.example/disk/api/1/album/list");
		
		// album.getCurrentFolder() must be non-null; its id is read here and again when building
		// the model and the log line.
		String[] keys = {"to", "length", "folderid" };
		String[] values = {
					album.getToPage()+"",
					album.getPageLength()+"",
					album.getCurrentFolder().getId()
				};
		
		HttpClient client = getHttpClient();
		HttpGet request = makeHttpGetRequest(url, keys, values);

		HttpResponse response;
		try {
			response = client.execute(request);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					String jsonStr = EntityUtils.toString(response.getEntity());

					Debug2.d("getImageAlbumList : " + jsonStr);
					// The same folder id that was sent is passed to createModel along with the
					// reply text.
					return ImageAlbum.createModel(jsonStr, album.getCurrentFolder().getId());
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
			
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	
	/**
	 * 응답은 로그로만 남기고 전달받은 album을 그대로 반환합니다.
	 */
	@Override
	public ImageAlbum getImageAlbumThumbnail(ImageAlbum album) throws Exception{
		String url = ApiConstant.getURL("cloud.example/disk/api/0/album/image");
		
		String[] keys = {"to", "length", "folderid" };
		String[] values = {
					album.getToPage()+"",
					album.getPageLength()+"",
					album.getCurrentFolder().getId()
				};
		
		Debug2.d("getImageAlbumThumbnail : " + album.getCurrentFolder().getId());
		
		HttpClient client = getHttpClient();
		HttpGet request = makeHttpGetRequest(url, keys, values);

		HttpResponse response;
		try {
			response = client.execute(request);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					// The body is consumed only to be logged; a non-200 status or missing entity
					// still throws below even though success adds nothing to album.
					String jsonStr = EntityUtils.toString(response.getEntity());
					
					Debug2.d("getImageAlbumThumbnail : " + jsonStr);
					
					return album;
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
			
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	
	@Override
	public ImageAlbum getImageAlbumTotalCount(ImageAlbum album) throws Exception {
		String url = ApiConstant.getURL("cloud.example/disk/api/0/album/list/cnt");
		
		String[] keys = {"folderid" };
		String[] values = {
					album.getCurrentFolder().getId()
				};

		HttpClient client = getHttpClient();
		HttpGet request = makeHttpGetRequest(url, keys, values);
		
		HttpResponse response;
		try {
			response = client.execute(request);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					// Reads the entity variable directly, unlike the other methods, which call
					// response.getEntity() again.
					String str = EntityUtils.toString(entity);
					// Mutates and returns the same album. If the unquoted body is "42", totalSize
					// becomes 42; text that is not an integer makes Integer.parseInt throw
					// NumberFormatException, which none of the catches below map, so it reaches
					// the caller unchanged.
					album.setTotalSize(Integer.parseInt(StringUtils.unquote(str)));
					return album;
				}
			}
			
			throw ExceptionHandler.getExceptionFromWAS(response);
			
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		} 
		
	}
	
	
	/**
	 * exif 정보를 가져옵니다.
	 * 
	 * @param folderId
	 * @param fileId
	 * @return
	 * @throws Exception
	 */
	@Override
	public ExifInfo getExifInfo(String folderId, String fileId) throws Exception {
		String url = ApiConstant.getURL("image.cloud.example/file/exif.json");
		// Parameter names here are upper case, and this method takes (folderId, fileId), while
		// getZipList, getVideoInfo and getMusicInfo take (fileId, folderId); swapping arguments
		// would send ids under the wrong keys.
		String[] keys = {"FOLDERID", "FILEID"};
		String[] values = {folderId, fileId};
		

		HttpClient client = getHttpClient();
		HttpGet request = makeHttpGetRequest(url, keys, values);

		HttpResponse response;
		try {
			response = client.execute(request);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					String json = EntityUtils.toString(response.getEntity());
					Debug2.d(json);
					return ExifInfo.createModel(json);
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
			
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 압축파일의 목록을 구합니다.
	 * @return
	 */
	@Override
	public ZipList getZipList(String fileId, String folderId)
			throws Exception {
		// The two ids fill the {#} placeholders in order, FILEID first and FOLDERID second, so the
		// empty keys and values below give a POST with no extra pairs.
		String url = ApiConstant.getURL("cloud.example/file/ziplist.json?FILEID={#}&FOLDERID={#}", fileId, folderId);
		
		Debug2.d(String.format("getZipList => fileId : %s, folderId : %s, url : %s", fileId, folderId, url));

		String[] keys = {};
		String[] values = {};

		HttpClient client = getHttpClient();
		HttpPost request = makeHttpPostRequest(url, keys, values);

		HttpResponse response;
		try {
			response = client.execute(request);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					String jsonStr = EntityUtils.toString(response
							.getEntity());
					
					// A body that is not JSON makes this constructor throw a JSONException, which
					// is not among the network catches.
					JSONObject json = new JSONObject(jsonStr);
					// optInt returns 0 when "code" is absent, so a missing code counts as failure
					// and reaches getExceptionFromFS as 0. Only 200 lets the reply be parsed.
					int code = json.optInt("code");
					Debug2.d("getZipList : code is " + String.valueOf(code));
					if (code != 200) {
						throw ExceptionHandler.getExceptionFromFS(code);
					}

					return ZipList.createModel(jsonStr);
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);

		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
	}
	
	/**
	 * 동영상 정보를 가져옵니다.
	 * @param fileId
	 * @param folderId
	 * @return
	 * @throws Exception
	 */
	@Override
	public VideoInfo getVideoInfo(String fileId, String folderId)
			throws Exception {
		String url = ApiConstant.getURL("image.cloud.example/file/video.json?FILEID={#}&FOLDERID={#}", fileId, folderId);
		
		Debug2.d(String.format("getVideoInfo => fileId : %s, folderId : %s, url : %s", fileId, folderId, url));

		String[] keys = {};
		String[] values = {};

		HttpClient client = getHttpClient();
		HttpPost request = makeHttpPostRequest(url, keys, values);

		HttpResponse response;
		try {
			response = client.execute(request);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					String jsonStr = EntityUtils.toString(response
							.getEntity());
					
					Debug2.d("getVideoInfo : jsonStr => " + jsonStr);
					
					JSONObject json = new JSONObject(jsonStr);
					// Same two-stage check as getZipList: HTTP status 200 first, then a JSON code
					// of 200 before VideoInfo parses the same text.
					int code = json.optInt("code");
					Debug2.d("getVideoInfo : code is " + String.valueOf(code));
					if (code != 200) {
						throw ExceptionHandler.getExceptionFromFS(code);
					}

					return VideoInfo.createModel(jsonStr);
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);

		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
	}
	
	/**
	 * 음악 파일 정보를 가져옵니다.
	 * @param fileId
	 * @param folderId
	 * @return
	 * @throws Exception
	 */
	@Override
	public MusicInfo getMusicInfo(String fileId, String folderId)
			throws Exception {
		String url = ApiConstant.getURL("image.cloud.example/file/id3.json?FILEID={#}&FOLDERID={#}", fileId, folderId);
		
		Debug2.d(String.format("getMusicInfo => fileId : %s, folderId : %s, url : %s", fileId, folderId, url));

		String[] keys = {};
		String[] values = {};

		HttpClient client = getHttpClient();
		HttpPost request = makeHttpPostRequest(url, keys, values);

		HttpResponse response;
		try {
			response = client.execute(request);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					String jsonStr = EntityUtils.toString(response
							.getEntity());
					
					Debug2.d("getMusicInfo : jsonStr => " + jsonStr);
					
					JSONObject json = new JSONObject(jsonStr);
					// Same two-stage check as getZipList and getVideoInfo, with MusicInfo parsing
					// the text once the JSON code is 200.
					int code = json.optInt("code");
					Debug2.d("getMusicInfo : code is " + String.valueOf(code));
					if (code != 200) {
						throw ExceptionHandler.getExceptionFromFS(code);
					}

					return MusicInfo.createModel(jsonStr);
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);

		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
	}
	
	
	/**
	 * fileid를 넣으면 자세한 정보를 가져옵니다.
	 * @param folderId
	 * @param fileid
	 * @return
	 * @throws Exception
	 */
	@Override
	public FileModel getFileDetail(String folderId, String fileid) throws Exception {
		String url = ApiConstant.getURL("cloud.example/disk/file/meta.json");
		Debug2.d("getFileDetail : " + url);
		
		String[] keys = {"folderid", "fileid"};
		String[] values = {folderId, fileid};
		
		HttpClient client = getHttpClient();
		HttpGet request = makeHttpGetRequest(url, keys, values);

		HttpResponse response;
		try {
			response = client.execute(request);

			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					String jsonStr = EntityUtils.toString(response.getEntity());
					JSONObject json = new JSONObject(jsonStr);
					// toString(2) pretty-prints the reply with an indent of 2 for the log only;
					// parsing below uses the JSONObject itself.
					Debug2.d("getFileDetail.. " + json.toString(2));
					
					int code = json.optInt("code");
					if ( code != 200 ) {
						throw ExceptionHandler.getExceptionFromFS(code);
					}
					
					// Only data.metaInfo reaches the model; getJSONObject throws JSONException if
					// either level is missing, even after the code check has passed.
					json = json.getJSONObject("data");
					json = json.getJSONObject("metaInfo");
					return FileModel.createModel(json);
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
			
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 폴더 메타정보 가져오기
	 * @param folderId
	 * @return
	 * @throws Exception
	 */
	@Override
	public FolderModel getFolderDetail(String folderId) throws Exception {
		String url = ApiConstant.getURL("cloud.example/disk/folder/metainfo.json");
		Debug2.d("getFolderDetail : " + url);
		
		String[] keys = {"folderid"};
		String[] values = {folderId};
		
		HttpClient client = getHttpClient();
		HttpGet request = makeHttpGetRequest(url, keys, values);

		HttpResponse response;
		try {
			response = client.execute(request);

			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					String jsonStr = EntityUtils.toString(response.getEntity());
					JSONObject json = new JSONObject(jsonStr);
					Debug2.d("getFolderDetail.. " + json.toString(2));
					
					int code = json.optInt("code");
					if ( code != 200 ) {
						throw ExceptionHandler.getExceptionFromFS(code);
					}
					
					// Same unwrapping as getFileDetail, so the reply must carry code 200 and a
					// data.metaInfo object to yield a FolderModel.
					json = json.getJSONObject("data");
					json = json.getJSONObject("metaInfo");
					return FolderModel.createModel(json);
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
			
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Every client and request in this class is obtained through here, so a subclass overriding it
	 * redirects all of them at once.
	 */
	protected DaoManager getDaoManager() {
		return DaoManager.getInstance();
	}
	
	@Override
	public HttpClient getHttpClient() {
		// Whatever DaoManager supplies is used for one request; each caller shuts its connection
		// manager down in finally.
		HttpClient client = getDaoManager().getClient();
		return client;
	}
	
	protected HttpGet makeHttpGetRequest(String url) {
		HttpGet request = getDaoManager().makeHttpGetRequest(url);
		return request;
	}
	
	/**
	 * keys[i] is paired with values[i] by DaoManager.
	 */
	protected HttpGet makeHttpGetRequest(String url, String[] keys, String[] values) {
		HttpGet request = getDaoManager().makeHttpGetRequest(url, keys, values);
		return request;
	}
	
	/**
	 * Delegates to DaoManager.getHttpPostRequest, whose name differs from the GET helpers.
	 */
	protected HttpPost makeHttpPostRequest(String url, String[] keys, String[] values) {
		HttpPost request = getDaoManager().getHttpPostRequest(url, keys, values);
		return request;
	}
}
