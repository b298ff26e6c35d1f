/*
 * Builds a URL-encoded query from the parameter pairs and sends it in the URL for non-POST methods
 * or as a form body for POST. It then reads the whole response and parses it as one JSON object.
 * Any exception along the way is caught, printed and turned into null.
 */
package com.landenia.bwi.catatankeuangan.fungsi;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

// Request HTTP sederhana; params berisi pasangan String[]{nama, nilai}; balasan dibaca sebagai JSON, null bila gagal
public class HttpConnection {

    public JSONObject makeHttpRequest(String url, String method, List params) {
        try {
            StringBuilder query = new StringBuilder();
            for (Object param : params) {
                // Every element must be a String[] whose first two entries are a name and a value;
                // anything else throws and the method returns null.
                String[] pair = (String[]) param;
                if (query.length() > 0) {
                    query.append('&');
                }
                // URLEncoder encodes spaces as '+', so a pair {"q", "a b"} becomes q=a+b, and
                // later pairs are joined with '&'.
                query.append(URLEncoder.encode(pair[0], "UTF-8")).append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
            }
            // The comparison is case-sensitive, so "post" is treated as a non-POST method and its
            // parameters go into the URL.
            boolean post = method.equals("POST");
            if (!post && query.length() > 0) {
                // Adds '&' when the URL already holds a query string and '?' otherwise.
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 10 seconds, which ends in null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes("UTF-8"));
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // An error HTTP status makes getInputStream throw, so such replies also give null.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            } finally {
                // Runs whether reading succeeds or fails, so the connection is always released.
                connection.disconnect();
            }
            // A body that is not a JSON object, such as an array, fails to parse and gives null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
