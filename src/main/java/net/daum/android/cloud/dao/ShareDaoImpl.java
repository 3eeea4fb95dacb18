/*
 * Calls the shared-folder API by HTTP POST, one request per method, and every method follows the
 * same steps. It builds the parameters, gets a request and a client from DaoManager, executes,
 * logs the status and body through Debug2, and parses the body as JSON. A 200 status with a JSON
 * code of 200 succeeds: the member lookup returns a ShareFolderModel built from the body, and the
 * other methods return the body string. A JSON code other than 200, a non-200 status or a missing
 * entity is turned into an exception by ExceptionHandler, and protocol or I/O errors become
 * NetworkErrorException. Each client's connection manager is shut down in finally, whether the
 * call succeeds or throws.
 */
package net.daum.android.cloud.dao;

import java.io.IOException;
import java.util.List;

import net.daum.android.cloud.constants.ApiConstant;
import net.daum.android.cloud.dao.exception.ExceptionHandler;
import net.daum.android.cloud.dao.exception.InviteShareException;
import net.daum.android.cloud.dao.exception.NetworkErrorException;
import net.daum.android.cloud.model.FellowModel;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.ShareFolderModel;
import net.daum.android.cloud.util.Debug2;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ShareDaoImpl implements ShareDao {
	public ShareFolderModel getShareFellowInfo(FolderModel folderModel) throws Exception {
		String url = ApiConstant.getURL("cloud.daum.net/disk/api/0/fellow");
		String[] names = { "folderid" };
		String[] values = { folderModel.getId() };

		DaoManager daomanager = DaoManager.getInstance();
        HttpClient client = daomanager.getClient();
		HttpPost request = daomanager.getHttpPostRequest(url, names, values);
		
		try {		
			HttpResponse response = client.execute(request);
			
			int status = response.getStatusLine().getStatusCode();
			
			Debug2.d("getShareFellowInfo() status=" + status);
			if (status == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				
				if (resEntity != null) {
					String str = EntityUtils.toString(resEntity);
					Debug2.d(str);
					JSONObject jo = new JSONObject(str);
					
					// optInt returns 0 for a missing code, so a reply without one is passed to
					// ExceptionHandler like any error reply.
					if(jo.optInt("code") != 200) {		
						throw ExceptionHandler.getExceptionFromWAS(jo);
					} else {					
						// The body is parsed twice: once above to check code, then again by
						// createModel from the same string.
						return ShareFolderModel.createModel(str);
					}
				}
			}

			// Reached only when the status isn't 200 or a 200 reply has no entity, so the
			// exception is built from the response itself instead of from a JSON body.
			throw ExceptionHandler.getExceptionFromWAS(response);
		} catch(ClientProtocolException e) {
			// Protocol and I/O failures both become the same NetworkErrorException, so callers see
			// a single kind of network error.
			throw new NetworkErrorException();
			
		} catch(IOException e) {
			throw new NetworkErrorException();							

		} finally {
			// Runs on every exit path, including the ExceptionHandler throws, so this client is
			// not used for a second request.
			client.getConnectionManager().shutdown();
		}
	}
	
	public String severShare(FellowModel[] list) throws Exception {
		String url = ApiConstant.getURL("cloud.daum.net/disk/api/0/sever");
		
		DaoManager daomanager = DaoManager.getInstance();
        List<NameValuePair> param = daomanager.getDefaultRequestParameterList();

		// Appends one inviteno pair per fellow to DaoManager's default parameters, so three
		// fellows send inviteno three times; an empty array sends only the defaults, and a null
		// one throws NullPointerException before any request is made.
		for(int i = 0; i < list.length; ++i) {				
			param.add(new BasicNameValuePair("inviteno", list[i].getInviteNo()));
		}

        // Uses the list overload of getHttpPostRequest because the repeated inviteno keys are
        // already in param.
        HttpPost request = daomanager.getHttpPostRequest(url, param);
        HttpClient client = daomanager.getClient();
				
		try {		
			HttpResponse response = client.execute(request);

			int status = response.getStatusLine().getStatusCode();
			
			Debug2.d("severShare() status=" + status);
			if (status == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
	
				if (resEntity != null) {
					String str = EntityUtils.toString(resEntity);
					Debug2.d(str);
					JSONObject jo = new JSONObject(str);
					
					if(jo.optInt("code") != 200) {		
						throw ExceptionHandler.getExceptionFromWAS(jo);
					} else {					
						return str;
					}
				}			
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
		} catch(ClientProtocolException e) {
			throw new NetworkErrorException();
			
		} catch(IOException e)
		{
			throw new NetworkErrorException();							
						
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public String inviteShare(String folderid, String[] tolist) throws Exception
	{
		String url = ApiConstant.getURL("cloud.daum.net/disk/api/0/invite");
		
		DaoManager daomanager = DaoManager.getInstance();		
        List<NameValuePair> param = daomanager.getDefaultRequestParameterList();
		
		param.add(new BasicNameValuePair("folderid", folderid));

		// Each recipient adds a tolist pair followed by an authlist pair of N, keeping them
		// interleaved; for two addresses the body carries the defaults, folderid, tolist,
		// authlist, tolist, authlist in that order.
		for(int i = 0; i < tolist.length; ++i) {				
			param.add(new BasicNameValuePair("tolist", tolist[i]));
			param.add(new BasicNameValuePair("authlist", "N"));
		}

        HttpPost request = daomanager.getHttpPostRequest(url, param);
		HttpClient client = daomanager.getClient();
		
		try {		
			HttpResponse response = client.execute(request);
			
			int status = response.getStatusLine().getStatusCode();
			
			Debug2.d("inviteShare() status=" + status);
			if (status == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				
				if (resEntity != null) {
	                String str = EntityUtils.toString(resEntity);
	                Debug2.d(str);
                    
                    JSONObject jo = new JSONObject(str);
                    
                    if(jo.optInt("code") != 200) {		
                        // Unlike the other share calls, errors here are mapped with
                        // InviteShareException as the requested type, both for a JSON error code
                        // and for the status fallback below.
                        throw ExceptionHandler.getExceptionFromWAS(jo, InviteShareException.class);
                    } else {					
                        return str;
                    }
				}			
			}

			throw ExceptionHandler.getExceptionFromWAS(response, InviteShareException.class);
		} catch(ClientProtocolException e) {
			throw new NetworkErrorException();
			
		} catch(IOException e)
		{
			throw new NetworkErrorException();							
						
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns the body unchanged after the code check, so callers read the permission details from
	 * the JSON themselves.
	 */
	public String hasAuth(FolderModel model) throws Exception
	{
		String url = ApiConstant.getURL("cloud.daum.net/disk/api/0/shareauth");
		String names[] = { "folderid" };
		String values[] = {	model.getId() };

		DaoManager daomanager = DaoManager.getInstance();
		HttpPost request = daomanager.getHttpPostRequest(url, names, values);
		HttpClient client = daomanager.getClient();
		
		try {		
			HttpResponse response = client.execute(request);
			
			int status = response.getStatusLine().getStatusCode();
			
			Debug2.d("hasAuth() status=" + status);
			if (status == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				
				if (resEntity != null) {
	                String str = EntityUtils.toString(resEntity);
	                Debug2.d(str);
                    
                    JSONObject jo = new JSONObject(str);
                    
                    if(jo.optInt("code") != 200) {		
                        throw ExceptionHandler.getExceptionFromWAS(jo);
                    } else {					
                        return str;
                    }
				}			
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
		} catch(ClientProtocolException e) {
			throw new NetworkErrorException();
			
		} catch(IOException e)
		{
			throw new NetworkErrorException();							
						
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	// 이 사용자가 공유한 폴더를 해제한다.
	public String dropShare(FolderModel model) throws Exception
	{
		// Posts only the folder id, the same request shape as hasAuth and withdraw, and returns
		// the raw body on success.
		String url = ApiConstant.getURL("cloud.daum.net/disk/api/0/drop");
		String[] names = { "folderid" };
		String[] values = { model.getId() };

		DaoManager daomanager = DaoManager.getInstance();
		HttpPost request = daomanager.getHttpPostRequest(url, names, values);
		HttpClient client = daomanager.getClient();
		
		try {		
			HttpResponse response = client.execute(request);
			
			int status = response.getStatusLine().getStatusCode();
			
			Debug2.d("dropShare() status=" + status);
			if (status == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				
				if (resEntity != null) {
	                String str = EntityUtils.toString(resEntity);
	                Debug2.d(str);
                    
                    JSONObject jo = new JSONObject(str);
                    
                    if(jo.optInt("code") != 200) {		
                        throw ExceptionHandler.getExceptionFromWAS(jo);
                    } else {					
                        return str;
                    }
				}			
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
		} catch(ClientProtocolException e) {
			throw new NetworkErrorException();			
		} catch(IOException e) {
			throw new NetworkErrorException();										
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	//이 사용자가 초대받아서 공유한 것을 해지한다.
	public String withdraw(FolderModel model) throws Exception
	{
		// Same flow as dropShare, differing only in the endpoint path and the log tag.
		String url = ApiConstant.getURL("cloud.daum.net/disk/api/0/withdraw");
		String[] names = { "folderid" };
		String[] values = { model.getId() };

		DaoManager daomanager = DaoManager.getInstance();
		HttpPost request = daomanager.getHttpPostRequest(url, names, values);
		HttpClient client = daomanager.getClient();
		
		try {		
			HttpResponse response = client.execute(request);
			
			int status = response.getStatusLine().getStatusCode();
			
			Debug2.d("withdraw() status=" + status);
			if (status == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				
				if (resEntity != null) {
	                String str = EntityUtils.toString(resEntity);
	                Debug2.d(str);
                    
                    JSONObject jo = new JSONObject(str);
                    
                    if(jo.optInt("code") != 200) {		
                        throw ExceptionHandler.getExceptionFromWAS(jo);
                    } else {					
                        return str;
                    }
				}			
			}

			throw ExceptionHandler.getExceptionFromWAS(response);
		} catch(ClientProtocolException e) {
			throw new NetworkErrorException();
			
		} catch(IOException e)
		{
			throw new NetworkErrorException();							
						
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
