package net.daum.android.cloud.dao.helper;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https socket factory that DaoManager.registerSSLScheme installs: a TLS context of its own
 * that trusts the certificates of the system trust store and keeps the hostname check of
 * SSLSocketFactory. It does not accept unknown certificates or hosts.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

	public CustomSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
			UnrecoverableKeyException {
		// A null trust store makes the TLS context use the system's default trust managers.
		super((KeyStore) null);
	}
}
