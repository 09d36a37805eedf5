/*
 * Fetches the URL given as the first execute argument and returns its body decoded as UTF-8. A
 * listener is optional; it is called before the fetch and again with the text afterwards. The
 * connect and read timeouts are 5 s each. A status other than 200, or any exception, makes the
 * result null, so the listener must handle null. setListener has to be called before execute for
 * onPreExecute to reach the listener.
 */
package com.cyritor.appledecember;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the weather answer of a place (a JSON object with weather, location, min_temp,
 * max_temp and imageCode) and hands its text to the listener, or null when it cannot be had.
 */
public class WeatherTask extends AsyncTask<String, Void, String> {

    public interface WeatherTaskListener {
        void onPreExecuteConcluded();

        void onPostExecuteConcluded(String result);
    }

    private WeatherTaskListener listener;

    public void setListener(WeatherTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Only status 200 is read; redirects or error pages give null rather than their body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            // Bytes are gathered first and decoded once, so a multi-byte character split across
            // two 1024-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onPostExecuteConcluded(result);
        }
    }
}
