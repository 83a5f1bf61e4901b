/*
 * Sends GET or PUT requests to baseUrl plus a path and decodes a 200 response body as JSON into
 * DtoResponse, using Gson and the stored TypeToken. Any other status, and any exception (which is
 * printed), yields null, so the caller cannot tell a failure from an empty result. Each call opens
 * its own connection, blocks until the response or a timeout, and disconnects in finally.
 */
package com.ixvibex.pos.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest<DtoResponse> {

    private Gson gson = new GsonBuilder().serializeNulls().create();
    private String baseUrl;
    /**
     * Holds the full generic type so Gson can build parameterized results such as lists of DTOs.
     */
    private TypeToken<DtoResponse> responseType;

    public HttpRequest(String baseUrl, TypeToken<DtoResponse> responseType) {
        this.baseUrl = baseUrl;
        this.responseType = responseType;
    }

    public DtoResponse sendGet(String uriPath) {
        HttpURLConnection urlConnection = null;
        try {
            DtoResponse dtoResponse = null;
            // Plain string concatenation, so the separating slash must come from baseUrl or
            // uriPath.
            URL url = new URL(baseUrl + uriPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            addDefaultParameters(urlConnection);

            urlConnection.setRequestMethod("GET");
            // getResponseCode sends the request and blocks, bounded by the timeouts set in
            // addDefaultParameters.
            int responseCode = urlConnection.getResponseCode();

            // Only exactly 200 is parsed; 201 or 204 also return null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                dtoResponse = parseJsonResponse(urlConnection.getInputStream());
            }
            return dtoResponse;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public DtoResponse sendPut(String uriPath) {
        HttpURLConnection urlConnection = null;
        try {
            DtoResponse dtoResponse = null;
            URL url = new URL(baseUrl + uriPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            addDefaultParameters(urlConnection);

            urlConnection.setRequestMethod("PUT");
            urlConnection.setRequestProperty("Content-Type",
                    "application/json; charset=utf-8");
            // No body is ever written, so everything the server needs must be in uriPath.
            urlConnection.setDoOutput(true);
            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                dtoResponse = parseJsonResponse(urlConnection.getInputStream());
            }
            return dtoResponse;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private void addDefaultParameters(HttpURLConnection urlConnection) {
        // Connect timeout is 5 s and read timeout 30 s; exceeding either throws, and the caller's
        // catch turns that into null.
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(30000);
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setDoInput(true);
    }

    private DtoResponse parseJsonResponse(InputStream inputStream) throws Exception {
        Reader reader = null;
        // The body is decoded as UTF-8 whatever charset the response declares; Gson parse errors
        // propagate to the caller's catch and end in null.
        reader = new InputStreamReader(inputStream, "UTF-8");
        DtoResponse response = gson.fromJson(reader, responseType.getType());
        reader.close();
        return response;
    }
}
