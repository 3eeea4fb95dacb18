/*
 * Sends file and folder operations to the remote disk API over HTTP: folder check, delete, move,
 * file and folder rename, star flag, recycle bin empty and a folder check named checkcc. Every
 * method follows the same path. It gets a client and a request from the DaoManager singleton and
 * executes the request. On status 200 it returns the body text or a value built from it; otherwise
 * it throws the exception that ExceptionHandler.getExceptionFromWAS builds from the response.
 * Transport failures become NetworkErrorException. The finally block shuts down the client's
 * connection manager, so that client cannot serve another request afterwards.
 */
package net.daum.android.cloud.dao;

import java.io.IOException;
import java.util.List;

import net.daum.android.cloud.constants.ApiConstant;
import net.daum.android.cloud.dao.exception.DuplicateNameException;
import net.daum.android.cloud.dao.exception.ExceptionHandler;
import net.daum.android.cloud.dao.exception.MoveCopyrightException;
import net.daum.android.cloud.dao.exception.NetworkErrorException;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FileOperationDaoImpl implements FileOperationDao {

	@Override
	public FolderModel checkFolder(String folderid, String foldername, boolean checkDuplicated) throws Exception {
		Debug2.d(String.format("checkFolder. folderid : %s, foldername : %s", folderid, foldername) );

		String requestUrl = ApiConstant.getURL("cloud.daum.net/disk/api/0/fileops/check_folder");
		String[] params = new String[] { "folderid", "foldername" };
		String[] values = new String[] { folderid, foldername };
		DaoManager daoManager = DaoManager.getInstance();

		HttpClient httpclient = daoManager.getClient();
		HttpPost httpPost = daoManager.getHttpPostRequest(requestUrl, params, values);
		try {
			HttpResponse response = httpclient.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			Debug2.d("checkFolder() status=" + status);

			if (status == 200) {
				Debug2.d("status is okay");
				String responseText = EntityUtils.toString(response.getEntity());

				// This is a plain substring test on the raw text, so it fires whatever the JSON
				// structure is and even on a body that is not valid JSON.
				if (checkDuplicated && responseText.contains("DuplicatedName")) {
					Debug2.d("duplicate name exception");
					throw new DuplicateNameException();
				}

				JSONObject jsonObj = new JSONObject(responseText);
				// optJSONObject yields null when "folder" is absent or is not an object, which
				// sends a 200 response to the exception path below.
				JSONObject dataObj = jsonObj.optJSONObject("folder");
				if (dataObj != null) {
					Debug2.d("folder is not null! wow!");
					return FolderModel.createModel(dataObj);
				}else{
					Debug2.d("folder is null....");
				}

			}else{
				Debug2.d("status is not okay : " +status);
			}
			
			// Reached for any non-200 status and for a 200 without a "folder" object. A body that
			// is not valid JSON makes the JSONObject constructor throw first, and that exception
			// is not caught here.
			throw ExceptionHandler.getExceptionFromWAS(response);
		}catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		}catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			// Runs on every exit, including the return above and every thrown exception.
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public String delete(MetaModel... fileOrfolders) throws Exception {
		String requestUrl = ApiConstant.getURL("cloud.daum.net/disk/api/0/fileops/delete");
		DaoManager daoManager = DaoManager.getInstance();
		List<NameValuePair> paramList = daoManager.getDefaultRequestParameterList();
		int size = fileOrfolders.length;
		for (int i = 0; i < size; i++) {
			if (fileOrfolders[i] instanceof FileModel) {
				paramList.add(new BasicNameValuePair("fileid", fileOrfolders[i].getId()));
			}
			else {
				paramList.add(new BasicNameValuePair("folderid", fileOrfolders[i].getId()));
			}
		}

		HttpClient httpclient = daoManager.getClient();
		HttpPost httpPost = daoManager.getHttpPostRequest(requestUrl, paramList);
		try {
			HttpResponse response = httpclient.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			Debug2.d("delete() status=" + status);

			if (status == 200) {
				HttpEntity entity = response.getEntity();

				// A 200 response with no entity is not treated as success and falls through to the
				// handler.
				if (entity != null) {
					String _response = EntityUtils.toString(entity);
					Debug2.d(_response);

					return _response;
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
		}
		catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		}
		catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public String move(String targetFolderId, MetaModel... fileOrfolders) throws Exception {
		String requestUrl = ApiConstant.getURL("cloud.daum.net/disk/api/0/fileops/move");
		DaoManager daoManager = DaoManager.getInstance();
		List<NameValuePair> paramList = daoManager.getDefaultRequestParameterList();
		int size = fileOrfolders.length;

		for (int i = 0; i < size; i++) {
			if (fileOrfolders[i] instanceof FileModel) {
				paramList.add(new BasicNameValuePair("fileid", fileOrfolders[i].getId()));
			}
			else {
				paramList.add(new BasicNameValuePair("folderid", fileOrfolders[i].getId()));
			}
		}

		paramList.add(new BasicNameValuePair("target", targetFolderId));
		// With an empty item array, fileOrfolders[0] throws ArrayIndexOutOfBoundsException here
		// before any request is made.
		paramList.add(new BasicNameValuePair("current", fileOrfolders[0].getParentId()));

		HttpClient httpclient = daoManager.getClient();
		HttpPost httpPost = daoManager.getHttpPostRequest(requestUrl, paramList);

		try {
			HttpResponse response = httpclient.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			Debug2.d("move status=" + status);

			if (status == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String _response = EntityUtils.toString(entity);
					Debug2.d(_response);

					return _response;
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
		}
		catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		}
		catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	//	fileid : 파일 Id
	//	filename : 확장자를 제외한 새 이름
	//	extension : 확장자
	@Override
	public String rename(String fileid, String filename, String extension) throws Exception {
		String requestUrl = ApiConstant.getURL("cloud.daum.net/disk/api/0/file/rename");
		String[] params = new String[] { "fileid", "filename", "extension" };
		String[] values = new String[] { fileid, filename, extension };
		DaoManager daoManager = DaoManager.getInstance();

		HttpClient httpclient = daoManager.getClient();
		HttpPost httpPost = daoManager.getHttpPostRequest(requestUrl, params, values);
		try {
			HttpResponse response = httpclient.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			Debug2.d("rename file() status=" + status);

			if (status == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String _response = EntityUtils.toString(entity);
					Debug2.d(_response);

					JSONObject jsonObj = new JSONObject(_response);
					// A missing or non-numeric "code" becomes -1, which goes to the exception path
					// below.
					int resCode = jsonObj.optInt("code", -1);
					if (resCode == 200) {
						return StringUtils.getFullname(filename, extension);//파일명 + "." + 확장자 의 조합으로 만들어진 filename을 리턴한다.
					}
					else {
						Debug2.d(_response);
					}
				}
			}
			
			throw ExceptionHandler.getExceptionFromWAS(response);			
		}
		catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		}
		catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

//	folderid : 폴더 식별자 – string type
//	foldername : 폴더명
	@Override
	public String rename(String folderid, String foldername) throws Exception {
		String requestUrl = ApiConstant.getURL("cloud.daum.net/disk/api/0/folder/rename");
		String[] params = new String[] { "folderid", "foldername" };
		String[] values = new String[] { folderid, foldername };
		DaoManager daoManager = DaoManager.getInstance();

		HttpClient httpclient = daoManager.getClient();
		HttpPost httpPost = daoManager.getHttpPostRequest(requestUrl, params, values);
		try {
			HttpResponse response = httpclient.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			Debug2.d("rename folder() status=" + status);

			if (status == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String _response = EntityUtils.toString(entity);
					Debug2.d(_response);

					JSONObject jsonObj = new JSONObject(_response);
					int resCode = jsonObj.optInt("code", -1);
					if (resCode == 200) {
						return foldername;
					}
					else if(resCode == 409){
						throw new DuplicateNameException();
					}
				}
			}
			
			throw ExceptionHandler.getExceptionFromWAS(response);
		}
		catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		}
		catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public String star(MetaModel metaInfo) throws Exception {
		String requestUrl = ApiConstant.getURL("cloud.daum.net/disk/api/0/fileops/flag");

		// The empty first name is a placeholder that both branches below overwrite before the
		// request is built.
		String[] params = new String[] { "", "staryn" };
		if (metaInfo instanceof FolderModel) {
			params[0] = "folderid";
		}
		else if (metaInfo instanceof FileModel) {
			params[0] = "fileid";
		}
		else {
			return null;
		}

        String[] values = new String[2];
		values[0] = metaInfo.getId();
		// For example, an item whose isStarred() is true sends staryn=N, and one that is not
		// starred sends Y.
		values[1] = metaInfo.isStarred()?"N":"Y"; //시스템은 API 요청과 반대로 처리. switch 기능은 지원 안함.
		
		DaoManager daoManager = DaoManager.getInstance();

		HttpClient httpclient = daoManager.getClient();
		HttpGet httpget = daoManager.makeHttpGetRequest(requestUrl, params, values);

		try {
			HttpResponse response = httpclient.execute(httpget);
			int status = response.getStatusLine().getStatusCode();
			Debug2.d("star() status=" + status);

			if (status == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String _response = EntityUtils.toString(entity);
					Debug2.d(_response);

					return _response;
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
		}
		catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		}
		catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public String empty() throws Exception {
		String requestUrl = ApiConstant.getURL("cloud.daum.net/disk/api/0/recycleBin/empty");
		DaoManager daoManager = DaoManager.getInstance();

		HttpClient httpclient = daoManager.getClient();
		HttpPost httpPost = daoManager.getHttpPostRequest(requestUrl);
		try {
			HttpResponse response = httpclient.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			Debug2.d("empty() status=" + status);

			if (status == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String _response = EntityUtils.toString(entity);
					Debug2.d(_response);
					return _response;
				}
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
		}
		catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		}
		catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public String checkcc(FolderModel folderInfo) throws Exception {
		String requestUrl = ApiConstant.getURL("cloud.daum.net/disk/api/0/folder/checkcc");
		String[] params = new String[] { "folderid" };
		String[] values = new String[] { folderInfo.getId() };
		DaoManager daoManager = DaoManager.getInstance();

		HttpClient httpclient = daoManager.getClient();
		HttpPost httpPost = daoManager.getHttpPostRequest(requestUrl, params, values);

		try {
			HttpResponse response = httpclient.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			Debug2.d("checkcc() status=" + status);

			if (status == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String _response = EntityUtils.toString(entity);
					Debug2.d(_response);
					return _response;
				}
			}
			
			// Unlike the other methods, this passes MoveCopyrightException.class to the handler
			// along with the response.
			throw ExceptionHandler.getExceptionFromWAS(response, MoveCopyrightException.class);
		}
		catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		}
		catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

}
