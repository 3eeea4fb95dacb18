/*
 * Metadata access for the link flow that issues HTTP requests through a client bound to the cookie
 * store last given to setCookieStore.
 */
package net.daum.android.cloud.link;

import net.daum.android.cloud.dao.MetadataDaoImpl;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;

public class MetadataDaoImplForLink extends MetadataDaoImpl {
	
	private CookieStore cookieStore;
	
	@Override
	public HttpClient getHttpClient() {
		return getDaoManager().getClientWithCookieStore(false, cookieStore);
	}
	
	public void setCookieStore(CookieStore cookieStore){
		this.cookieStore = cookieStore;
	}
}
