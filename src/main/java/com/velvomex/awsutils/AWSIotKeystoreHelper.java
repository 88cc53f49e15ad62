package com.velvomex.awsutils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/**
 * Loads the client certificate and key for the MQTT TLS connection.
 */
public class AWSIotKeystoreHelper {

    /**
     * Password of the in-memory keystore that getIotKeystore returns.
     */
    static final char[] INTERNAL_PASSWORD = "aws-iot-internal".toCharArray();

    /**
     * Reads the keystore from the stream and returns one holding only the alias's key and
     * certificate chain, or null when the stream has no key under that alias.
     */
    public static KeyStore getIotKeystore(String alias, InputStream stream, String password)
            throws IOException, NoSuchAlgorithmException, UnrecoverableKeyException, NoSuchProviderException,
            KeyStoreException {
        try {
            KeyStore source = KeyStore.getInstance(KeyStore.getDefaultType());
            source.load(stream, password.toCharArray());
            if (!source.isKeyEntry(alias)) {
                return null;
            }
            KeyStore iot = KeyStore.getInstance(KeyStore.getDefaultType());
            iot.load(null, null);
            iot.setKeyEntry(alias, source.getKey(alias, password.toCharArray()), INTERNAL_PASSWORD,
                    source.getCertificateChain(alias));
            return iot;
        } catch (CertificateException e) {
            throw new KeyStoreException(e);
        }
    }
}
