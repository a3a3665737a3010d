/*
 * Loads one JKS keystore from a file path and turns it into a TLS SSLContext. Its key managers
 * present the keystore's own key, and its trust managers accept the certificates the same store
 * holds.
 */
package com.brarovik.remotecontrol.ssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds the client's TLS context from one JKS keystore, which holds both the client's own key and
 * the certificates it trusts.
 */
public class ClientSslContextFactory {

    public static SSLContext getClientContext(String keyStorePath, String password) throws IOException {
        char[] secret = password.toCharArray();
        try (InputStream in = new FileInputStream(keyStorePath)) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(in, secret);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The one password both opens the store and recovers its private keys, so each key
            // entry must use the store's password.
            kmf.init(keyStore, secret);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the provider pick its default source of randomness.
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            // Security failures, such as an unknown store type or algorithm, are wrapped so
            // callers handle a single IOException.
            throw new IOException("Cannot load keystore " + keyStorePath, e);
        }
    }
}
