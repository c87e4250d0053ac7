/*
 * Asks the URLs.ReverseGeo endpoint for the address at a longitude and latitude, using a blocking
 * HTTP GET. It returns the whole response body decoded as UTF-8.
 */
package com.prilalio.life365.utils;

import com.prilalio.life365.api.URLs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetAdressFromLatLon {

	/**
	 * 逆地理编码（同步请求，不可在主线程调用），失败时返回空串
	 */
	public static String getAdressFromLonLat(String lon, String lat) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(URLs.ReverseGeo + "?lng=" + lon + "&lat=" + lat).openConnection();
			conn.setConnectTimeout(12000);
			conn.setReadTimeout(12000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			// A timeout after 12 seconds, or any other I/O failure, ends here as an empty string,
			// which callers cannot tell apart from an empty reply.
			return "";
		}
	}
}
