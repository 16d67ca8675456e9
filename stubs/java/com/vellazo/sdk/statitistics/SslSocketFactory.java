// Stand-in for the statistics SDK's SslSocketFactory, which no package registry serves: the
// socket factory of HttpReporter's https scheme, a TLS factory that trusts the platform's
// default certificate authorities.
package com.vellazo.sdk.statitistics;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

class SslSocketFactory extends SSLSocketFactory {

	SslSocketFactory() throws GeneralSecurityException {
		super((KeyStore) null);
	}
}
