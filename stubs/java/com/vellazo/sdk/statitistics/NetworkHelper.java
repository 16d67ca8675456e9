// Stand-in for the statistics SDK's NetworkHelper, which no package registry serves. The SDK is
// given no Context here, so the network type cannot be asked: isFastNetwork() counts every
// network as fast (HttpReporter then uses its 10-second timeouts and no proxy). useProxy() and
// getProxyHost() read the JVM's http.proxyHost and http.proxyPort properties.
package com.vellazo.sdk.statitistics;

import org.apache.http.HttpHost;

final class NetworkHelper {

	static boolean isFastNetwork() {
		return true;
	}

	static boolean useProxy() {
		return System.getProperty("http.proxyHost") != null;
	}

	static HttpHost getProxyHost() {
		String host = System.getProperty("http.proxyHost");
		return host == null ? null : new HttpHost(host, Integer.getInteger("http.proxyPort", 80));
	}
}
