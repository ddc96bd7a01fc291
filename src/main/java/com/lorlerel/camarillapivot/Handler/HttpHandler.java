package com.lorlerel.camarillapivot.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests for the JSON feeds.
 */
public class HttpHandler {

    /**
     * Returns the response body as text, or null when the request fails, an error status
     * included.
     */
    public String makeServiceCall(String reqUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(reqUrl).openConnection();
            connection.setRequestMethod("GET");
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
