/*
 * Calls SNS endpoints through DaoManager's cookies and HTTP helpers. getSNSInfo derives a user id
 * from a stored cookie, posts it with timeouts, and parses the snsResponse field into SNSInfo;
 * disjoin posts a service name and returns the raw reply. Both accept a reply only when the HTTP
 * status and the JSON code are 200, build server errors with ExceptionHandler.getExceptionFromFS,
 * and shut down the connection manager in finally.
 */
package net.daum.android.cloud.dao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.daum.android.cloud.constants.ApiConstant;
import net.daum.android.cloud.dao.exception.ExceptionHandler;
import net.daum.android.cloud.dao.exception.NetworkErrorException;
import net.daum.android.cloud.model.SNSInfo;
import net.daum.android.cloud.util.Debug2;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SNSDaoImpl implements SNSDao{

	@Override
	public SNSInfo getSNSInfo() throws Exception {
		String url = ApiConstant.getURL("cloud.example/file/api/0/GetSnsUserInfo.json");
		
		DaoManager daoManager = DaoManager.getInstance();
		String key = "HM_CU";
		String userid = daoManager.getCookie(key);
		
		// With no cookie under this key, the call fails before any request is made.
		if(userid == null) {
			throw new NetworkErrorException();
		}
		
		// 첫 글자는 앞에 붙은 접두 길이를 나타낸다
		int cnt = Character.getNumericValue(userid.charAt(0)); 
		// For a cookie value "3abcXYZ", cnt is 3 and substring(4) keeps "XYZ". A first character
		// with no numeric value gives -1, which is rejected here; a value shorter than cnt + 1
		// characters makes substring throw before the try block, so that exception is not
		// converted.
		if (cnt == -1){
			throw new NetworkErrorException();
		}
		userid = userid.substring(cnt + 1);
		
		// Keys pair with values by position, so both arrays must keep the same length and order.
		String[] keys = {"daum_user_id", "by", "connTimeout","readTimeout"};
		String[] values = {userid, "json", "30000","30000"}; // connTimeout : 연결타임아웃, readTimeout : 컨텐츠읽어오는 타임아웃 millisecond
		// Holds the exception built from the server reply so the generic catch can tell it apart
		// from every other failure by identity.
		Exception serverError = null;

		HttpClient client = daoManager.getClient();
		HttpPost request = daoManager.getHttpPostRequest(url, keys, values);
		
		HttpResponse response;
		try {
			response = client.execute(request);
			
			int statusCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode){
				HttpEntity entity = response.getEntity();
				if ( entity != null )
				{
					// The body is read as UTF-8 line by line; readLine drops line terminators, so
					// lines are joined without newlines before JSON parsing.
					BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(), HTTP.UTF_8));
					StringBuilder content = new StringBuilder();
					String line;
					
					while((line = br.readLine()) != null)
					{
						content.append(line);
					}
					JSONObject responseJsonObject = new JSONObject(content.toString());
					int code = responseJsonObject.optInt("code");
					if ( code == 200 ){
						String res = responseJsonObject.optString("snsResponse");
						if ( res != null ){
							Debug2.d(res);
							return SNSInfo.createSNSInfo(res);
						}
					}
					// Reached when code is not 200, including a missing code, which optInt reads
					// as 0.
					serverError = ExceptionHandler.getExceptionFromFS(responseJsonObject);
					throw serverError;
				}
			}
			// For a non-200 status or a missing entity; this exception is itself caught by the
			// Exception clause below and replaced with a new NetworkErrorException.
			throw new NetworkErrorException();
			
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} catch (Exception e) {
			// Only the exact exception built from the server reply passes through; JSON parse
			// errors and any other exception become NetworkErrorException.
			if (e == serverError) {
				throw e;
			}
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 권한해지
	 */
	@Override
	public String disjoin(String servicename) throws Exception {
		String url = ApiConstant.getURL("m.profile.example/sns/RequestDisconnect.do");
		DaoManager daoManager = DaoManager.getInstance();
		
		// Keys pair with values by position, so service_name must stay first.
		String[] keys = {"service_name", "by"};
		String[] values = {servicename, "json"};

		HttpClient client = daoManager.getClient();
		HttpPost request = daoManager.getHttpPostRequest(url, keys, values);
		
		HttpResponse response;
		try {
			response = client.execute(request);
			
			int statusCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode){
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					String jsonStr = EntityUtils.toString(response.getEntity());
					// A body that is not JSON makes this constructor throw; unlike getSNSInfo, no
					// catch here converts that into NetworkErrorException.
					JSONObject jsonObj = new JSONObject(jsonStr);
					
					Debug2.d(jsonStr);
					
					// Only a JSON code of 200 counts as success. Here, as in getSNSInfo, the
					// mapped exception from getExceptionFromFS does propagate.
					if(jsonObj.optInt("code") == 200){
						return jsonStr;
					}else {
						throw ExceptionHandler.getExceptionFromFS(jsonObj);				
					}
				}
			}
			
			// Reached for a non-200 status or a missing entity.
			throw new NetworkErrorException();
			
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			// Runs on every exit, so each call ends by shutting down the connection manager of the
			// client it obtained.
			client.getConnectionManager().shutdown();
		}
	}
	
	
	
}
