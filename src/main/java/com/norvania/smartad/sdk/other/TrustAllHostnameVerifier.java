package com.norvania.smartad.sdk.other;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks hostnames by passing each call to HttpsURLConnection's default hostname verifier and
 * returning its result unchanged.
 */
class TrustAllHostnameVerifier implements HostnameVerifier {
    
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
