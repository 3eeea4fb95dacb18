package net.daum.android.cloud.dao;

import java.io.IOException;

import net.daum.android.cloud.constants.ApiConstant;
import net.daum.android.cloud.constants.C;
import net.daum.android.cloud.dao.exception.ExceptionHandler;
import net.daum.android.cloud.dao.exception.NetworkErrorException;
import net.daum.android.cloud.util.Debug2;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

/**
 * Registers the push registration id with the cloud server as params token and kind (always "MG");
 * the app version goes with DaoManager's default parameters. Any status other than 200 is mapped
 * by ExceptionHandler.getExceptionFromWAS.
 */
public class PushDaoImpl implements PushDao {

	@Override
	public void registerToken(String token) {
		String requestUrl = ApiConstant.getURL(ApiConstant.API_REGISTER_PUSH_TOKEN);
		String[] params = new String[] { "token", "kind" };
		String[] values = new String[] { token, C.PUSH_TOKEN_KIND_GCM };
		DaoManager daoManager = DaoManager.getInstance();

		HttpClient httpclient = daoManager.getClient();
		HttpPost httpPost = daoManager.getHttpPostRequest(requestUrl, params, values);
		HttpResponse response;
		try {
			response = httpclient.execute(httpPost);
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		int status = response.getStatusLine().getStatusCode();
		Debug2.d("registerToken() status=" + status);
		if (status == 200) {
			return;
		}

		// registerToken declares no checked exception, so a checked one from the mapping is
		// wrapped.
		Exception e = ExceptionHandler.getExceptionFromWAS(response);
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		throw new NetworkErrorException(e);
	}
}
