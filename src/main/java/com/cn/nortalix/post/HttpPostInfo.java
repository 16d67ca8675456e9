/*
 * Sends form parameters as a UTF-8 encoded HTTP POST with the Apache client and returns the
 * response body as a string. post() does the work, and postx() only forwards to it. A non-200
 * status, or any exception raised inside the request, yields the string 404.
 */
package com.cn.nortalix.post;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpPostInfo

{
  
	/**
	 * Connect and read timeouts are both 10000 ms, so a stalled server ends in the 404 result
	 * instead of blocking the caller indefinitely.
	 */
	public static String post(String path,List<NameValuePair> params) throws Exception{
		  String return_str="404";
		   try {  
			  HttpPost httppost = new HttpPost(path);
			  //设置请求参数
			  httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			
		 
	        // Turns off the Expect: 100-continue handshake, so the body goes out with the headers
	        // instead of waiting for an interim reply.
	        httppost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			
			 httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
			
	        DefaultHttpClient httpClient = new DefaultHttpClient();
	        
	        //设置连接超时
	        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
	        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		 	 //返回结果
	        HttpResponse httpResponse = httpClient.execute(httppost);   
		    // Only status 200 returns the body; for example, a 500 reply also gives 404, so
		    // callers cannot tell failure kinds apart.
		    if(httpResponse.getStatusLine().getStatusCode() == 200){ 
		   return_str= EntityUtils.toString(httpResponse.getEntity());		
		    }else  return_str="404";			  
		    httpClient.getConnectionManager().shutdown();
		   }catch (ClientProtocolException e) {                    
		   } catch (IOException e) {
		   }catch (Exception e) {
		   }
		  return return_str;
	}
  
	public static String postx(String path,List<NameValuePair> params) throws Exception{		  	
		  return  post(path, params);				  
	}
}
