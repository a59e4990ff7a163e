/*
 * Sends a string body by HTTP POST with a fresh client and reads the whole reply back as text,
 * adding a newline after each line. The request is kept in a field so that abort can cancel it
 * while post is waiting.
 */
package com.belretec.intent.support;

import android.util.Log;

import com.belretec.intent.common.ErrorLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class HttpPoster {

	HttpsURLConnection connection = null;
	StringBuilder response;
	HttpClient client;
	HttpPost post = null;

	public HttpPoster() {
	}
	
	/**
	 * Only "POST", in any case, sends anything; any other method leaves the stream null, so the
	 * read below fails and "" is returned. Send failures are logged and end the same way.
	 */
	public String post(String url, String method, String encryptedData){
		InputStream responseStream = null;
		try {
			if (method.equalsIgnoreCase("POST")){
				client = new DefaultHttpClient();
				post = new HttpPost(url);
				StringEntity inputData = new StringEntity(encryptedData, HTTP.UTF_8);
				post.setEntity(inputData);
				HttpResponse mResponse = client.execute(post);
				responseStream = mResponse.getEntity().getContent();
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

       try {
			BufferedReader buffRead = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
			response = new StringBuilder();

			String cureen = null;
			while ((cureen = buffRead.readLine()) != null) {
				response.append(cureen + "\n");
			}
			responseStream.close();
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
			return "";
		} finally {
			try {
				if (responseStream != null) {
					responseStream.close();
				}
			} catch (Exception e) {
				Log.e("Buffer Error", "Error closing stream " + e.toString());
			}
			// A new client is made for each post, so its connection manager is shut down here to
			// free that call's connections.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
       }		
		return response.toString();
	}

	public void abort() {
		try {
			// Only requests whose URL contains meTransCollectSvc are cancelled; any other request
			// is left to finish.
			if (post != null && post.getURI().toString().contains("meTransCollectSvc")) {
				post.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
