/*
 * Fetches software version information with an HTTP GET and packs the parsed JSON reply into a
 * Bundle. getSoftVersion builds the request URL with URLs.server, takes the body stream from
 * getResponse, reads it whole as UTF-8 text and walks a fixed MG/Status/Info layout. getResponse
 * makes a fresh client with 12-second timeouts on each call and yields null on a non-200 status or
 * any exception, which getSoftVersion reports as a fetch failure. Each getResponse call overwrites
 * both static fields.
 */
package com.prilalio.life365.api;

import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("all")
public class Network2 {
    /**
     * Replaced on every getResponse call, so it only holds the client of the latest request.
     */
    private static DefaultHttpClient mClient;
    private static InputStream mInputStream;

    public static String VersionType = "0501060";

    /**
     * Every returned bundle carries Result: either the server's Result string or a local text
     * starting with "error:". A server Result of "0" adds Reason; any other server value adds
     * versionInfo instead.
     */
    public static Bundle getSoftVersion(String softType) {
        // When the life365.server property is set, this goes over http to that host instead of
        // over https to update.example.
        String URL = URLs.server("update.example") + "/admin/versionadmin/GetVersion.aspx?fun=1&SoftType=" + softType;
        InputStream input = getResponse(URL);
        Bundle bundle = new Bundle();
        Log.d("URL", URL);
        try {
            StringBuffer buffer = new StringBuffer();
            if (input != null) {
                String temp = null;
                BufferedReader bf = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                // Joining lines without separators is harmless here, because line breaks in JSON
                // are only whitespace between tokens.
                while ((temp = bf.readLine()) != null) {
                    buffer.append(temp);
                }
                // Closing the reader also closes the response stream that getResponse handed out.
                bf.close();
                if (buffer != null) {
                    Log.d("buffer", buffer.toString());
                    JSONObject object = (JSONObject) new JSONTokener(buffer.toString()).nextValue();
                    // Expected shape: MG[0].Status[0] holds Result and Reason, and MG[1].Info[0]
                    // holds the version fields.
                    JSONArray info = object.getJSONArray("MG");
                    JSONObject objectName = (JSONObject) info.opt(0);

                    JSONArray state = objectName.getJSONArray("Status");
                    JSONObject oState = (JSONObject) state.opt(0);
                    String Result = oState.getString("Result");
                    bundle.putString("Result", Result);
                    if (Result.equals("0")) {
                        bundle.putString("Reason", oState.getString("Reason"));
                        return bundle;
                    } else {

                        JSONObject obj_pageInfo = (JSONObject) info.opt(1);
                        JSONArray array_pageInfo = obj_pageInfo.getJSONArray("Info");
                        JSONObject obj_pageInfo_child = (JSONObject) array_pageInfo.opt(0);
                        String[] versionInfo = new String[obj_pageInfo_child.length()];
                        // Callers read these by index: 0 Version, 1 VerUrl, 2 UpdateTime, 3
                        // UpContent.
                        versionInfo[0] = obj_pageInfo_child.getString("Version");
                        versionInfo[1] = obj_pageInfo_child.getString("VerUrl");
                        versionInfo[2] = obj_pageInfo_child.getString("UpdateTime");
                        versionInfo[3] = obj_pageInfo_child.getString("UpContent");
                        bundle.putStringArray("versionInfo", versionInfo);
                        return bundle;
                    }
                } else {
                    bundle.putString("Result", "error:系统错误");
                    return bundle;
                }

            } else {
                bundle.putString("Result", "error:获取数据失败");
            }
        } catch (IOException e) {
            // Only failures while reading the body reach here; connection errors and timeouts are
            // caught inside getResponse and end up in the null-stream branch instead.
            bundle.putString("Result", "error:网络连接失败");
            e.printStackTrace();
        } catch (JSONException e) {
            bundle.putString("Result", "error:JSON解析失败");
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Returns the open body stream of a 200 response; the caller owns it and must close it.
     */
    public static InputStream getResponse(String url) {
        InputStream inputStream = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // 设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 12000);
            // The socket timeout limits each wait for data, not the whole download.
            HttpConnectionParams.setSoTimeout(httpParameters, 12000);
            mClient = new DefaultHttpClient(httpParameters);
            HttpGet getMethod = new HttpGet(url);
            HttpResponse httpResponse;
            httpResponse = mClient.execute(getMethod);
            StatusLine statusLine = httpResponse.getStatusLine();
            int respCode = statusLine.getStatusCode();
            if (respCode != 200) {
                // Aborting releases the connection without reading the body, and inputStream stays
                // null.
                getMethod.abort();
            } else {
                HttpEntity entry = httpResponse.getEntity();
                // Also kept in mInputStream, which the next call overwrites.
                mInputStream = entry.getContent();
                inputStream = mInputStream;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}
