package com.velvomex.awsutils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS socket factories that present the client certificate of a keystore from AWSIotKeystoreHelper.
 */
public class AWSIotSslUtility {

    /**
     * A TLS 1.2 socket factory for the broker's TLS port (8883), trusting the platform's
     * certificate authorities.
     */
    public static SSLSocketFactory getSocketFactoryWithKeyStore(KeyStore keyStore, int port)
            throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, KeyManagementException {
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, AWSIotKeystoreHelper.INTERNAL_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(keyManagerFactory.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }
}
