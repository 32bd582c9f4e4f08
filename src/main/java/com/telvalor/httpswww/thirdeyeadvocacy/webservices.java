/*
 * Sends HTTP GET and JSON POST requests through HttpURLConnection and returns each response body
 * as a single string. Both methods use 30-second connect and read timeouts and an api-key header,
 * read the body as UTF-8, and disconnect in finally. Any error is rethrown to the caller. The
 * calls block, so callers must run them off Android's main thread.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class webservices {

    /**
     * No request method is set, so HttpURLConnection sends a GET.
     */
    public String GetData(String webUrl) throws Exception {
        HttpURLConnection urlConnection = null;
        String response = "";

        try {
            Log.d("URL", "GetData: " + webUrl);
            URL urlToRequest = new URL(webUrl);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestProperty("api-key", "YOUR_API_KEY");
            // For HTTP error statuses, getInputStream throws an IOException, so the caller gets an
            // exception instead of an error body.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            if (in != null) {
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String inputStr;
                // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
                while ((inputStr = streamReader.readLine()) != null)
                    response += inputStr;
                in.close();
            } else
                response = null;
        } catch (Exception E) {
            throw E;
        } finally {
            // The connection is still null if the URL constructor or openConnection threw.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return response;
    }

    public String PostData(String Url, String JSONString) throws Exception {
        HttpURLConnection urlConnection = null;
        String response = "";
        try {
            URL urlToRequest = new URL(Url);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            // setDoOutput must be true for getOutputStream to accept a request body.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type","application/json");
            // Asking for the identity encoding keeps the server from compressing a body that is
            // read here as plain text.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.setRequestProperty("api-key", "YOUR_API_KEY");
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(JSONString);
            writer.flush();
            // The body must be fully written before getInputStream, because reading the response
            // completes the request.
            writer.close();
            InputStream in  = new BufferedInputStream(urlConnection.getInputStream());
            if(in != null){
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    response += inputStr;
                in.close();
            }else
                response = null;
        }catch(Exception e){
            Log.d("InputStream", e.toString());
            throw e;
        }finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return response;
    }
}
