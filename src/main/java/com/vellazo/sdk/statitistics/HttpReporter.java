/*
 * Sends statistics packages over HTTP. sendPackage serializes a DataPackage into bytes with
 * PackageWriter and hands them to sendRequest. sendRequest builds a fresh client through
 * createClient, sends the bytes as POST or PUT to baseUrl plus a sub-path, and reports success
 * only for status 200. createClient picks timeouts and proxy use from NetworkHelper and attaches a
 * shared response interceptor, while setCommonHeaders adds language and compression headers. Each
 * client serves one request and its connection manager is shut down afterwards.
 */
package com.vellazo.sdk.statitistics;

import android.text.TextUtils;

import com.codec.binary.io.PackageWriter;
import com.codec.binary.model.DataPackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

final class HttpReporter {
    private static final String postMethod = "POST";
    private static final String putMethod = "PUT";
    private static final String baseUrl = "http://client.tenddata.com";
    /**
     * Sub-path appended to baseUrl for package uploads.
     */
    private static final String reportPath = "/g/c";

    /**
     * Milliseconds used for both connect and read timeouts on a fast network; other networks get
     * 30000.
     */
    private static final int fastTimeout = 10000;

    /**
     * A single interceptor instance shared by every client createClient builds.
     */
    private static HttpResponseInterceptor responseInterceptor = new ResponseEncodingInterceptor();

    static DefaultHttpClient createClient() {
        boolean fast = NetworkHelper.isFastNetwork();

        //create scheme
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            // A failure here is swallowed and the client still serves plain http, which is the
            // scheme baseUrl uses.
            schemeRegistry.register(new Scheme("https",new SslSocketFactory(), 443));
        } catch (Exception e) {
        }

        // Create an HttpClient with the ThreadSafeClientConnManager.
        // This connection manager must be used if more than one thread will
        // be using the HttpClient.
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, fast ? fastTimeout : 30000);
        HttpConnectionParams.setSoTimeout(params, fast ? fastTimeout : 30000);
        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, params);
        httpClient.addResponseInterceptor(responseInterceptor);

        // A proxy is considered only on networks not reported as fast, and only when the helper
        // returns a non-null host.
        if (!fast && NetworkHelper.useProxy()) {
            HttpHost proxy = NetworkHelper.getProxyHost();
            if (proxy != null) {

                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }
        return httpClient;
    }

    static void setCommonHeaders(HttpUriRequest httpRequest) {
        // Append headers to request
        String language = Locale.getDefault().getLanguage();
        // When the default locale has an empty language, no Accept-Language header is sent.
        if (!TextUtils.isEmpty(language)) {
            httpRequest.setHeader("Accept-Language", language);
        }
        
        httpRequest.setHeader("Accept-Encoding", "gzip,deflate");
    }


    static boolean sendPackage(DataPackage requestPackage) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PackageWriter writer = new PackageWriter(bos);
        writer.write(requestPackage);
        StatLogger.log("send package byte size : " + bos.toByteArray().length);
        // Always a POST to reportPath. An IOException from the writer propagates to the caller,
        // while network failures inside sendRequest become false.
        return sendRequest(reportPath, postMethod, bos.toByteArray());
    }


    static boolean sendRequest(String subUrl, String method, byte[] data) {
        // One client per request, released in the finally block below.
        DefaultHttpClient client = createClient();
        try {
            StringBuilder builder = new StringBuilder(baseUrl);
            builder.append(subUrl);
            HttpUriRequest httpMethod = null;
            if (postMethod.equals(method)) {
                httpMethod = new HttpPost(builder.toString());
                ByteArrayEntity entity = new ByteArrayEntity(data);
                entity.setContentEncoding("UTF-8");
                ((HttpPost)httpMethod).setEntity(entity);
            } else if (putMethod.equals(method)) {
                httpMethod = new HttpPut(builder.toString());
                ByteArrayEntity entity = new ByteArrayEntity(data);
                entity.setContentEncoding("UTF-8");
                ((HttpPut)httpMethod).setEntity(entity);
            }

            setCommonHeaders(httpMethod);

            StatLogger.log(method + ": " + httpMethod.getURI().toString());
            HttpResponse response = client.execute(httpMethod);
            int statusCode = response.getStatusLine().getStatusCode();
            StatLogger.log("operation status code: " + statusCode);

            // Any status other than 200, including other 2xx codes such as 204, counts as failure.
            if (statusCode != HttpStatus.SC_OK) {
                return false;
            }
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return false;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the success and failure paths and closes this client's connections,
            // since the client is not reused.
            client.getConnectionManager().shutdown();
        }
        return true;
    }

}
