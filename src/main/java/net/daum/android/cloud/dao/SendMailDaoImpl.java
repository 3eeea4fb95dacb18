/*
 * Sends mail by HTTP POST. Each method builds parallel name and value arrays and has DaoManager
 * turn them into a request. It runs that request on a client from DaoManager and shuts the
 * client's connection manager down in finally. Feedback returns the raw body of a 200 reply with
 * an entity. Recommendation mail also parses that body as JSON and treats a code other than 200 as
 * a failure. In both, protocol and I/O errors become NetworkErrorException.
 */
package net.daum.android.cloud.dao;

import java.io.IOException;

import net.daum.android.cloud.constants.ApiConstant;
import net.daum.android.cloud.dao.exception.ExceptionHandler;
import net.daum.android.cloud.dao.exception.NetworkErrorException;
import net.daum.android.cloud.dao.exception.SendMailFailException;
import net.daum.android.cloud.model.MailData;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SendMailDaoImpl implements SendMailDao {
	public String sendFeedback(String daumid, String subject, String message) throws Exception {
		String url = "http://cs.daum.net/mail/form.html";
		
		// Names and values pair by index, so a field added to one array needs a value at the same
		// position in the other; the user id fills both the first and the second slot.
		String[] names = { "dummy", "loginId", "userName", "sendEmail", "siteId", "loginType", "fcnt", "idFormCheck", "errorCode", "extra1",   "catId", "siteCatId", "subject", "content"};
		String[] values =    { daumid,  daumid,     "",          "",        "260",      "0",         "0",     "N",        "",          "",    "11882",   "11874", subject, message };

		DaoManager daomanager = DaoManager.getInstance();
        HttpClient client = daomanager.getClient();
		HttpPost request = daomanager.getHttpPostRequest(url, names, values);
		
		try {		
			HttpResponse response = client.execute(request);

			int status = response.getStatusLine().getStatusCode();

			// Any status other than 200, or a 200 with no entity, leaves the try and reaches the
			// NetworkErrorException after it.
			if (status == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();

				if (resEntity != null) {				
					return EntityUtils.toString(resEntity);
				}
			}
		} catch(ClientProtocolException e) {
			throw new NetworkErrorException();
			
		} catch(IOException e)
		{
			throw new NetworkErrorException();							
						
		} finally {
			client.getConnectionManager().shutdown();
		}

		throw new NetworkErrorException(); 
	}

	public String sendRecommandMail(MailData model) throws Exception {
		String url = ApiConstant.getURL("cloud.daum.net/file/api/0/startmailtransmit.json");
		String[] names = { "FOLDERID",  "FILEID", "PARAM_MAIL_TOADDR", "PARAM_MAIL_SUBJECT", "PARAM_MAIL_CONTENT", "PARAM_MAIL_NO"};
		String[] values = {         "",         "", model.getTolist(),  model.getSubject(), model.getContents(), model.getNo()};

		DaoManager daomanager = DaoManager.getInstance();
        HttpClient client = daomanager.getClient();
		HttpPost request = daomanager.getHttpPostRequest(url, names, values);
		
		try {		
			HttpResponse response = client.execute(request);

			int status = response.getStatusLine().getStatusCode();

			if (status == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();

				if (resEntity != null) {				
					String strResponse = EntityUtils.toString(resEntity);
					
					JSONObject jo = new JSONObject(strResponse);
					
					// optInt yields 0 when code is absent, so a body such as {} fails the same way
					// as an explicit error code; a body that isn't JSON makes the constructor
					// throw JSONException, which neither catch below handles.
					if(jo.optInt("code") != 200) {
						throw ExceptionHandler.getExceptionFromFS(jo, SendMailFailException.class);
					} else {
						return strResponse;
					}
					
				}
			}
		} catch(ClientProtocolException e) {
			throw new NetworkErrorException();
			
		} catch(IOException e)
		{
			throw new NetworkErrorException();							
						
		} finally {
			client.getConnectionManager().shutdown();
		}

		// Reached on a non-200 status or a missing entity, which this method reports as a send
		// failure rather than a network error.
		throw new SendMailFailException(); 
	}
}
