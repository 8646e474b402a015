/*
 * Fetches a URL over HttpURLConnection and returns the body as a stream or as text. The
 * downloadXml methods and the short downloadXmlAsStream overload all lead into the seven-argument
 * downloadXmlAsStream. That method can sign the URL, sets timeouts and headers, can record the
 * reply code and headers, and wraps the body. The string readers close the stream themselves;
 * callers of the stream methods must close it.
 */
package com.xiaomi.bbs.network;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.bbs.util.LogUtil;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Network {

	/**
	 * Values are milliseconds, as HttpURLConnection expects.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 15000;

    public static final String USER_AGENT = "User-Agent";
	private static final String TAG = Network.class.getSimpleName();

	public static class HttpHeaderInfo {
        public int ResponseCode;
        public Map<String, String> AllHeaders;
        public String realUrl;
        public String UserAgent;
        public String ContentType;

		@Override
		public String toString() {
			return String.format("resCode = %1$d, headers = %2$s", ResponseCode, AllHeaders.toString());
		}
	}
	
	/**
	 * Passes no extra request headers and asks for no reply headers.
	 */
	public static InputStream downloadXmlAsStream(Context context, URL url, boolean lret, String userAgent,
			String cookie) throws IOException {
		return downloadXmlAsStream(context, url, lret, userAgent, cookie, null, null);
	}
	
	/**
	 * Always passes lret as true, so the URL is never signed. The body is decoded as UTF-8.
	 */
	public static String downloadXml(Context context, URL url, String userAgent, String cookie,
			Map<String, String> requestHeaders, HttpHeaderInfo responseHeaders)
			throws IOException {
		InputStream responseStream = null;
		try {
			responseStream = downloadXmlAsStream(context, url, true, userAgent,
					cookie, requestHeaders, responseHeaders);
			StringBuilder responseBuffer = new StringBuilder(1024);
			BufferedReader responseReader = new BufferedReader(
					new InputStreamReader(responseStream, "UTF-8"), 1024);
			String line = null;
			while ((line = responseReader.readLine()) != null) {
				// readLine strips line endings, so every line, the last included, gets "\r\n". A
				// body "a\nb" comes back as "a\r\nb\r\n".
				responseBuffer.append(line).append("\r\n");
			}

			return responseBuffer.toString();
		}
		finally {
			// A failed close is only logged, so the returned text or the original exception still
			// reaches the caller.
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "Failed to close responseStream" + e.toString());
				}
			}
		}
	}
	
	/**
	 * Like the UTF-8 reader, but the caller chooses the charset and whether to sign. Reply headers
	 * are not captured.
	 */
	public static String downloadXml(Context context, URL url, boolean lret,
			String userAgent, String charset, String cookie) throws IOException {
		InputStream responseStream = null;
		try {
			responseStream = downloadXmlAsStream(context, url, lret, userAgent,
					cookie);
			StringBuilder responseBuffer = new StringBuilder(1024);
			BufferedReader responseReader = new BufferedReader(
					new InputStreamReader(responseStream, charset), 1024);
			String line = null;
			while ((line = responseReader.readLine()) != null) {
				responseBuffer.append(line).append("\r\n");
			}

			return responseBuffer.toString();
		}
		finally {
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "Failed to close responseStream" + e.toString());
				}
			}
		}
	}
	
	public static InputStream downloadXmlAsStream(Context context, URL url, boolean lret,
			String userAgent, String cookie, Map<String, String> requestHeader,
			HttpHeaderInfo headerInfo) throws IOException {
		// Both checks throw IllegalArgumentException before any connection is opened.
		if (context == null) {
			throw new IllegalArgumentException("context");
		}

		if (url == null) {
			throw new IllegalArgumentException("url");
		}

		InputStream responseStream = null;

		// unless lret is set, the request goes to the signed url
		URL requestUrl = !lret ? new URL(encryptURL(url.toString())) : url;

		try {
			// This is a static setting, so it affects every HttpURLConnection in the process, not
			// just this one.
			HttpURLConnection.setFollowRedirects(true);
			HttpURLConnection connection = getHttpUrlConnection(context, requestUrl);
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			// An empty user agent is skipped, but an empty cookie string is still sent.
			if (!TextUtils.isEmpty(userAgent)) {
				connection.setRequestProperty(USER_AGENT, userAgent);
			}
			if (cookie != null) {
				connection.setRequestProperty("Cookie", cookie);
			}

			
            // These are set after the user agent and cookie, so a map entry with the same name
            // replaces them.
            if (requestHeader != null) {
                for (String key : requestHeader.keySet()) {
                    connection.setRequestProperty(key, requestHeader.get(key));
                }
            }
            
            {
				// The protocol check uses the unsigned url. getResponseCode sends the request, so
				// every header must be set before this point.
				if (headerInfo != null
						&& (url.getProtocol().equals("http") || url
								.getProtocol().equals("https"))) {
					headerInfo.ResponseCode = connection.getResponseCode();

					if (headerInfo.AllHeaders == null) {
						headerInfo.AllHeaders = new HashMap<String, String>();
					}

					String key, value;
					// Index 0 usually has a null key, with the status line as its value. The
					// empty-key test skips it. The loop stops at the first index where both key
					// and value are null.
					for (int i = 0; true; i++) {
						key = connection.getHeaderFieldKey(i);
						value = connection.getHeaderField(i);
						if (key == null && value == null) {
							break;
						}
						if (!TextUtils.isEmpty(key)
								&& !TextUtils.isEmpty(value)) {
							headerInfo.AllHeaders.put(key, value);
						}
					}
				}
			}

			// For error statuses getInputStream throws an IOException, which passes through
			// unchanged.
			responseStream = new DoneHandlerInputStream(
					connection.getInputStream());
		} catch (IOException e) {
			throw e;
		} catch (Throwable t) {
			throw new IOException(t);
		}

		return responseStream;
	}

    /**
     * Only this read overload tracks the end. Once the wrapped stream returns -1, later calls
     * return -1 without reading it again.
     */
    public static final class DoneHandlerInputStream extends FilterInputStream {
        private boolean finished;

        public DoneHandlerInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int result = -1;
            if (!this.finished && (result = super.read(buffer, offset, count)) != -1) {
                return result;
            }
            this.finished = true;
            return -1;
        }
    }
	
	/**
	 * Returns null for a null or empty url. Otherwise it appends "&key=" and the MD5_32 digest of
	 * the url joined with the constant below. The "&" is added whether or not the url already has
	 * a query.
	 */
	public static String encryptURL(String url)
	{
		String result = null;
		if (!TextUtils.isEmpty(url))
		{
			result = new String();
			
			String key = "URL_SIGNING_KEY_PLACEHOLDER";
						
			result = String.format("%s&key=%s", url, MD5.MD5_32(String.format("%s%s", url, key)));
			
		}
		
		return result;
	}

	public static HttpURLConnection getHttpUrlConnection(Context context,
			URL url) throws IOException {

		HttpURLConnection httpUrlConnection = null;
		

		// The cast fails for URLs whose connection is not an HttpURLConnection. The context
		// argument is not used.
		httpUrlConnection = (HttpURLConnection) url.openConnection();

		return httpUrlConnection;
	}
}
