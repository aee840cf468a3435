package com.obsatix.cdgdriver.maps;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UrlSigner {

    /**
     * key is static, so constructing another UrlSigner replaces the key used by every existing
     * instance.
     */
    private static byte[] key;

    /**
     * The key arrives in web-safe base64, so '-' and '_' are mapped back to '+' and '/' before
     * decoding. Malformed base64 makes Base64.decode throw.
     */
    public UrlSigner(String keyString) throws IOException {
        // Convert the key from 'web safe' base 64 to binary
        keyString = keyString.replace('-', '+');
        keyString = keyString.replace('_', '/');

        key = Base64.decode(keyString, Base64.DEFAULT);
    }

    /**
     * Signs path + '?' + query exactly as given, so both must already be in final encoded form. A
     * null query is signed as the text "null".
     */
    public String signRequest(String path, String query)
            throws NoSuchAlgorithmException, InvalidKeyException,
            UnsupportedEncodingException, URISyntaxException {

        // Retrieve the proper URL components to sign
        String resource = path + '?' + query;

        // Get an HMAC-SHA1 signing key from the raw key bytes
        SecretKeySpec sha1Key = new SecretKeySpec(key, "HmacSHA1");

        key.toString();
        // Get an HMAC-SHA1 Mac instance and initialize it with the HMAC-SHA1 key
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(sha1Key);

        // compute the binary signature for the request
        byte[] sigBytes = mac.doFinal(resource.getBytes());

        // base 64 encode the binary signature
        String signature = Base64.encodeToString(sigBytes, Base64.NO_WRAP);

        // convert the signature to 'web safe' base 64
        signature = signature.replace('+', '-');
        signature = signature.replace('/', '_');

        // An HMAC-SHA1 result is 20 bytes, giving 28 base64 characters ending in one '='.
        // URLEncoder turns that '=' into %3D.
        return resource+"&signature="+ URLEncoder.encode(signature);
    }
}
