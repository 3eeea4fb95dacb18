/*
 * Asks the server to convert a file and returns the "data" string from its JSON reply. The POST
 * carries the file id, withpage=false and a service code on top of DaoManager's defaults. The
 * client is shut down in the finally block.
 */
package net.daum.android.cloud.dao;

import java.io.IOException;

import net.daum.android.cloud.constants.ApiConstant;
import net.daum.android.cloud.dao.exception.ConvertDocumentException;
import net.daum.android.cloud.dao.exception.ExceptionHandler;
import net.daum.android.cloud.dao.exception.NetworkErrorException;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.util.Debug2;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DocumentDaoImpl implements DocumentDao {

	@Override
	public String convertDocument(FileModel fileModel) throws Exception {

		String url = ApiConstant.getURL("cloud.daum.net/disk/viewer/officeconv.json");

		String[] keys = new String[] { "fileid",
				"withpage",
                "servicecode"};

		String[] values = new String[] { fileModel.getId(), "false", "cloudapp" };

		DaoManager daoManager = DaoManager.getInstance();

		HttpClient client = daoManager.getClient();
		HttpPost request = daoManager
				.getHttpPostRequest(url, keys, values);

		try {
			HttpResponse response = client.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();

			if (responseCode == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String str = EntityUtils.toString(entity);
					// A body that is not JSON throws JSONException, which the catches below do not
					// handle.
					JSONObject json = new JSONObject(str);
					Debug2.d(str);
					// optInt gives 0 when "code" is missing, so such a reply takes the error
					// branch, where ExceptionHandler is given ConvertDocumentException.class.
					if (json.optInt("code") == 200) {
						return json.optString("data");

					}else{
						throw ExceptionHandler.getExceptionFromFS(json, ConvertDocumentException.class);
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

		// Reached on a non-200 status or a missing body.
		throw new ConvertDocumentException();
		
	}
	
	
}
