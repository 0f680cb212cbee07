/*
 * Opens HTTP and HTTPS connections with 30-second connect and read timeouts, and starts file
 * downloads. For an https URL, createHttpsConnection first calls initHttpsDefaults, which replaces
 * the process-wide default SSL socket factory and hostname verifier on HttpsURLConnection; the
 * connection is opened only after that, so it picks up the new defaults. Both replacements hand
 * every check to the platform's own trust store and verifier. Because the defaults are global,
 * each https request resets them for every HttpsURLConnection in the process.
 */
package com.elrario.uniplugin.reader.download;

import android.content.Context;
import android.net.Uri;

import io.dcloud.plugin.reader.utils.StringUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class RequestUtil {
	private final static int CONNECT_TIME_OUT = 30000;
	private final static int READ_TIME_OUT = 30000;
	
	/**
	 * Wraps the first X509TrustManager the default TrustManagerFactory offers. If the factory
	 * fails or offers none, defaultManager stays null, so every client or server check throws
	 * CertificateException and no issuers are accepted.
	 */
	public static class HttpsX509TrustManager implements X509TrustManager {
		private X509TrustManager defaultManager;

		HttpsX509TrustManager() {
			// Delegate certificate checks to the platform's default trust store
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						defaultManager = (X509TrustManager) manager;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (defaultManager == null) {
				throw new CertificateException("No default trust manager");
			}
			defaultManager.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (defaultManager == null) {
				throw new CertificateException("No default trust manager");
			}
			defaultManager.checkServerTrusted(chain, authType);
		}

		public X509Certificate[] getAcceptedIssuers() {
			// An empty array rather than null when no platform manager was found.
			return defaultManager != null ? defaultManager.getAcceptedIssuers() : new X509Certificate[0];
		}
	}

	public static class HttpsHostnameVerifier implements HostnameVerifier {
		// The platform verifier in place before this one is installed as the default
		private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

		HttpsHostnameVerifier() {
		}

		public boolean verify(String hostname, SSLSession session) {
			return DEFAULT_VERIFIER.verify(hostname, session);
		}
	}

	  /**
	   * Returns an unconnected connection with timeouts, method and no caching set; the caller
	   * still has to connect. Building the URL first makes a malformed path throw before any HTTPS
	   * defaults are changed.
	   */
	  public static HttpURLConnection init(Context context, String urlPath, String method) throws Exception {
			URL url = new URL(urlPath);
			HttpURLConnection conn = null;
			if (StringUtil.getNoNullStr(urlPath).toLowerCase().startsWith("https")) {
				conn = RequestUtil.createHttpsConnection(context,urlPath,method);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			// Only POST enables request output, so only POST callers can write a body. The method
			// name is matched in any case.
			if ("post".equalsIgnoreCase(method)) {
				conn.setDoInput(true);
				conn.setDoOutput(true);
			}
			// setRequestMethod throws ProtocolException for a method name HttpURLConnection does
			// not know.
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			return conn;
	}

    public static HttpsURLConnection createHttpsConnection(Context context, String urlPath, String method) throws Exception {
		if ("POST".equalsIgnoreCase(method)) {
			// Escapes characters outside the allowed set. '%' is allowed, so existing escapes such
			// as "%20" are not encoded a second time.
			urlPath = Uri.encode(urlPath, "@#&=*+-_.,:!?()/~'%");
		}
		initHttpsDefaults();

		return (HttpsURLConnection) new URL(urlPath).openConnection();
    }

	public static void initHttpsDefaults() {
		try {
			HttpsHostnameVerifier hv = new HttpsHostnameVerifier();
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, new X509TrustManager[] { new HttpsX509TrustManager() }, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(hv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  
	public static DownloadOnlineFileTask downloadOnlineFile(Context context, String fileUrl, String destPath,
			Map<String, String> addMap, DownloadOnlineFileCallback callback) {
		DownloadOnlineFileTask task = new DownloadOnlineFileTask(context, addMap, destPath, callback);
		// The URL is passed as the task's only argument, and the started task is returned to the
		// caller.
		task.execute(new String[] { fileUrl });
		return task;
	}
}
