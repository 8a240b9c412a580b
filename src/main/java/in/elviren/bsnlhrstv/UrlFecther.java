/*
 * Checks connectivity and downloads a URL's body as text for callers holding a Context. A non-200
 * status and every exception both come back as null.
 */
package in.elviren.bsnlhrstv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlFecther {

	Context mContext;

	public UrlFecther(Context context) {
		mContext = context;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so no network and a
		// not-yet-connected one both count as offline.
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * makeServiceCall
	 *
	 * Makes an HTTP GET call (method 1, the only one the app uses) to url and returns the response body, or null if it fails.
	 * */
	public String makeServiceCall(String url, int method) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 15 s to connect and 15 s for each read, so a slow but steady body can take
			// longer overall.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status but 200, such as a 404 from the data server, returns null without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, so 1024-byte chunks are copied until then.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			conn.disconnect();
			// Decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
