/*
 * Mails files, posts a message to a social service, and fetches a public link, each as a form POST
 * built by DaoManager with its default parameters. Each method runs on a fresh client, parses the
 * body as JSON, and treats a JSON code of 200 as success. Other codes become exceptions built by
 * ExceptionHandler, transport errors become NetworkErrorException, and a non-200 status or missing
 * body ends in the method's own failure exception. The finally block shuts the client's connection
 * manager down on every path.
 */
package net.daum.android.cloud.dao;

import java.io.IOException;

import net.daum.android.cloud.constants.ApiConstant;
import net.daum.android.cloud.dao.exception.ExceptionHandler;
import net.daum.android.cloud.dao.exception.ExportFailException;
import net.daum.android.cloud.dao.exception.NetworkErrorException;
import net.daum.android.cloud.dao.exception.SendMailFailException;
import net.daum.android.cloud.model.MailData;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.util.Debug2;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExportDaoImpl implements ExportDao {

	@Override
	public String exportMail(MailData model) throws Exception {

		String url = ApiConstant.getURL("cloud.daum.net/file/api/0/startmailtransmit.json");

		// Keys and values pair up by index; FOLDERID and FILEID are sent empty.
		String[] keys = new String[] { "FOLDER_FILE_IDS",
				"PARAM_MAIL_TOADDR", "PARAM_MAIL_SUBJECT",
				"PARAM_MAIL_CONTENT", "PARAM_MAIL_NO",
				"FOLDERID", "FILEID"};

		String[] values = new String[] { model.getAttachList(),
				model.getTolist(), model.getSubject(), model.getContents(),
				model.getNo(), "", "" };

		DaoManager daoManager = DaoManager.getInstance();
		HttpClient client = daoManager.getClient();
		HttpPost request = daoManager.getHttpPostRequest(url, keys, values);

		try {
			HttpResponse response = client.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();

			if (responseCode == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String str = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(str);
					Debug2.d(str);

					if (json.optInt("code") == 200) {
						// Returns the raw JSON text, not a parsed field.
						return str;
					} else {
						throw ExceptionHandler
								.getExceptionFromFS(json, SendMailFailException.class);
					}
				}
			}
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}

		throw new SendMailFailException();
	}
	
	@Override
	public String exportSNS(String... v) throws Exception {

		String url = ApiConstant.getURL("cloud.daum.net/file/api/0/WriteToShare.json");

		String[] k = new String[] { "service_name",
				"daum_id", "daum_user_id",
				"message", "folderid",
				"fileid", 
				"connTimeout", 
				"readTimeout", 
				"by"
				};

		// The timeouts go out as the string "30000", the same millisecond limits the client uses.
		String[] values = new String[] { v[0], v[1], v[2], v[3], v[4], v[5],
				String.valueOf(DaoManager.CONNECTION_TIMEOUT),
				String.valueOf(DaoManager.SO_TIMEOUT),
				"json"};

		DaoManager daoManager = DaoManager.getInstance();
		HttpClient client = daoManager.getClient();
		HttpPost request = daoManager.getHttpPostRequest(url, k, values);
		Debug2.d(request.getRequestLine().toString());

		try {
			HttpResponse response = client.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();

			if (responseCode == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String str = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(str);
					Debug2.d(str);
					if (json.optInt("code") == 200) {
						return str;
					}else{
						// Unlike exportMail, ExceptionHandler gets no fallback exception type
						// here.
						throw ExceptionHandler.getExceptionFromFS(json);
					}
				}
			}
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}

		throw new ExportFailException();
	}
	
	@Override
	public String getPublicLink(MetaModel model) throws Exception {

		String url = ApiConstant.getURL("cloud.daum.net/file/api/0/retransmit.json");

		String[] k = new String[] { "service",
				"durluse", "FOLDER_FILE_IDS"};

		// FOLDER_FILE_IDS joins the parent and item ids with "|": parent p1 and item f9 give
		// "p1|f9".
		String[] values = new String[] { "AIR21",
                "true",
				model.getParentId() + "|" + model.getId()};


		DaoManager daoManager = DaoManager.getInstance();
		HttpClient client = daoManager.getClient();
		HttpPost request = daoManager.getHttpPostRequest(url, k, values);
		Debug2.d("getPublicLink");

		try {
			HttpResponse response = client.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();

			if (responseCode == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String str = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(str);
					Debug2.d(str);
					if (json.optInt("code") == 200) {
						// Success needs a non-null info array; the link is the imageurl in the
						// data object of its first entry. A code of 200 without info falls through
						// to the ExceptionHandler throw below.
						JSONArray arr = json.optJSONArray("info");
						if (arr != null) {
							JSONObject obj = arr.getJSONObject(0);
							return obj.optJSONObject("data").optString("imageurl");
						}
					}
					
					throw ExceptionHandler.getExceptionFromFS(json);
				}
			}
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}

		// Reached on a non-200 status or a missing body.
		throw new ExportFailException();
	}

}
