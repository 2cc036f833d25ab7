/*
 * Replacement for google-http-client-android's AndroidHttp: hands on to google-http-client's
 * NetHttpTransport.
 */
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

public class AndroidHttp {

    public static HttpTransport newCompatibleTransport() {
        return new NetHttpTransport();
    }
}
