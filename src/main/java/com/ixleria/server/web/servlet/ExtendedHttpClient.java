/*
 * Holds one pooled Apache HTTP client, created when the class loads, that the asset servlet uses
 * to proxy POSTs. Connection and socket timeouts and the total and per-route pool sizes are read
 * from CoreConfiguration. Each value falls back to a WebConstants default on its own when its read
 * fails. execute runs a request on that shared client.
 */
package com.ixleria.server.web.servlet;

import com.ixleria.core.CoreConfiguration;
import com.ixleria.server.web.WebConstants;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.log4j.Logger;

public class ExtendedHttpClient {
	// the logger must exist before the client is built, since building it may log
	private final static Logger logger = Logger.getLogger(ExtendedHttpClient.class);
	/**
	 * While the class is initialising this field is still null, so getHttpClient builds the
	 * client; every later call gets the same instance back.
	 */
	public final static HttpClient httpClient = getHttpClient();
	private static HttpClient getHttpClient(){
		if (ExtendedHttpClient.httpClient == null) {
			Integer connectionTimeout = null;
			Integer socketTimeout = null;
			Integer redirectorThreadCount = null;
			Integer redirectorThreadCountPerRoute = null;

			// Each setting is read in its own try block, so one failed read does not stop the
			// others.
			try {
				connectionTimeout = CoreConfiguration.getRedirectorConnectionTimeout();
			} catch (IOException e) { 
				logger.error("IO Exception occured while retrieving socket timeout value. Using default value of : " + WebConstants.HTTP_CONNECTION_TIMEOUT, e);
				connectionTimeout = WebConstants.REDIRECTOR_CONNECTION_TIMEOUT;
			}
			try {
				socketTimeout = CoreConfiguration.getRedirectorSocketTimeout();
			} catch (IOException e) { 
				logger.error("IO Exception occured while retrieving socket timeout value. Using default value of : " + WebConstants.HTTP_SOCKET_CONNECTION_TIMEOUT, e);
				socketTimeout = WebConstants.REDIRECTOR_SOCKET_TIMEOUT;
			}
			try {
				redirectorThreadCount = CoreConfiguration.getRedirectorThreadCount();
			} catch (IOException e) { 
				logger.error("IO Exception occured while retrieving the redirector thread count value. Using default value of : " + WebConstants.REDIRECTOR_THREAD_COUNT, e);
				redirectorThreadCount = WebConstants.REDIRECTOR_THREAD_COUNT;
			}
			try {
				redirectorThreadCountPerRoute = CoreConfiguration.getRedirectorThreadCountPerRoute();
			} catch (IOException e) { 
				logger.error("IO Exception occured while retrieving the redirector thread count value. Using default value of : " + WebConstants.REDIRECTOR_THREAD_COUNT, e);
				// The per-route limit falls back to the total thread count constant, not to a
				// separate per-route value.
				redirectorThreadCountPerRoute = WebConstants.REDIRECTOR_THREAD_COUNT;
			}
			// The pooling manager lets many request threads share the one client, with at most the
			// total connections overall and the per-route number to any single host.
			PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
			cm.setMaxTotal(redirectorThreadCount);
			cm.setDefaultMaxPerRoute(redirectorThreadCountPerRoute);
			HttpParams params = new BasicHttpParams();
			// Both timeouts are in milliseconds; the socket timeout bounds each wait for data, not
			// the whole response.
			HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
			HttpConnectionParams.setSoTimeout(params, socketTimeout);
			return new DefaultHttpClient(cm, params);
		} else {
			return httpClient;
		}

	}

	public static HttpResponse execute(HttpUriRequest request) throws ClientProtocolException, IOException  {
		// Goes through getHttpClient, which after initialisation returns the shared instance.
		return ExtendedHttpClient.getHttpClient().execute(request);
	}
}
