/*
 * Fetches the cafe list and one cafe's board list over HTTP GET. Each method builds its URL with
 * ApiConstant.getURL and takes a fresh client from the DaoManager singleton, so the shared cookie
 * store goes with the request. The GET carries only the default cd, appVer and isWifi query
 * parameters. A 200 response with a body goes to the model's create parser; any other outcome,
 * transport errors included, ends in NetworkErrorException, and the finally block shuts the
 * connection manager down.
 */
package net.daum.android.cloud.dao;

import java.io.IOException;

import net.daum.android.cloud.constants.ApiConstant;
import net.daum.android.cloud.dao.exception.NetworkErrorException;
import net.daum.android.cloud.model.cafe.Cafe;
import net.daum.android.cloud.model.cafe.CafeBoardList;
import net.daum.android.cloud.model.cafe.CafeList;
import net.daum.android.cloud.util.Debug2;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class CafeDaoImpl implements CafeDao {

	@Override
	public CafeList getCafeList() throws Exception {
		String url = ApiConstant.getURL("m.cafe.daum.net/_daumCloud/favoriteCafes.json?mycafe_if_empty=true");
		DaoManager daoManager = DaoManager.getInstance();
		HttpClient client = daoManager.getClient();
		// Passing null makes DaoManager append just the default parameters.
		HttpGet getRequest = daoManager.makeHttpGetRequest(url, null);

		try {
			HttpResponse response = client.execute(getRequest);
			int responseCode = response.getStatusLine().getStatusCode();
			Debug2.d(String.valueOf(responseCode));
			if (responseCode == 200) {
				HttpEntity entity = response.getEntity();
				String xml = null;
				if (entity != null) {
					xml = EntityUtils.toString(entity);
					Debug2.d(xml);
					// The body is read into a string before the finally block shuts the connection
					// manager down, so the parser never needs the stream.
					return CafeList.create(xml);
				}
			}
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}

		// Reached on a non-200 status or a 200 response with no entity.
		throw new NetworkErrorException();
	}

	@Override
	public CafeBoardList getBoardList(Cafe cafe) throws Exception {
		// The group code fills the {#} of the board-list path.
		String url = ApiConstant.getURL(ApiConstant.API_CAFE_BOARD_LIST,
				cafe.getGrpCode());
		DaoManager daoManager = DaoManager.getInstance();
		HttpClient client = daoManager.getClient();
		HttpGet getRequest = daoManager.makeHttpGetRequest(url, null);

		try {
			HttpResponse response = client.execute(getRequest);
			int responseCode = response.getStatusLine().getStatusCode();
			Debug2.d(String.valueOf(responseCode));
			if (responseCode == 200) {
				HttpEntity entity = response.getEntity();
				String xml = null;
				if (entity != null) {
					xml = EntityUtils.toString(entity);
					Debug2.d(xml);
					return CafeBoardList.create(xml);
				}
			}
		} catch (ClientProtocolException e) {
			throw new NetworkErrorException();
		} catch (IOException e) {
			throw new NetworkErrorException();
		} finally {
			client.getConnectionManager().shutdown();
		}

		throw new NetworkErrorException();
	}

}
