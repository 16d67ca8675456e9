// Stand-in for the statistics SDK's ResponseEncodingInterceptor, which no package registry
// serves: HttpReporter asks for gzip, so a response whose entity is gzip-encoded gets an entity
// that unzips it as it is read.
package com.vellazo.sdk.statitistics;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;

class ResponseEncodingInterceptor implements HttpResponseInterceptor {

	public void process(HttpResponse response, HttpContext context) {
		HttpEntity entity = response.getEntity();
		Header encoding = (entity == null) ? null : entity.getContentEncoding();
		if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
			response.setEntity(new HttpEntityWrapper(entity) {
				@Override
				public InputStream getContent() throws IOException {
					return new GZIPInputStream(wrappedEntity.getContent());
				}

				@Override
				public long getContentLength() {
					return -1;
				}
			});
		}
	}
}
