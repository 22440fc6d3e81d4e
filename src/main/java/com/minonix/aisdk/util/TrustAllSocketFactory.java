/*
 * Apache SSLSocketFactory subclass that makes TLS sockets from an SSLContext initialised with the
 * platform's default key and trust managers. It checks each layered socket's host name with the
 * browser-compatible verifier. getInstance() creates one shared instance on first use, and
 * ResponseHandler registers it for https. Below Honeycomb it also writes the host name into the
 * socket's InetAddress by reflection before adding TLS.
 */
package com.minonix.aisdk.util;

import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {

	private javax.net.ssl.SSLSocketFactory delegate;

	/**
	 * Stays null if construction throws; getInstance() then returns null and tries again on the
	 * next call.
	 */
	private static TrustAllSocketFactory instance;

	private TrustAllSocketFactory() throws KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException {
		// The superclass gets a null KeyStore; sockets themselves come from delegate.
		super((KeyStore) null);

		SSLContext context = SSLContext.getInstance("TLS");

		// null trust managers select the platform's default certificate checks
		context.init(null, null, null);

		delegate = context.getSocketFactory();

		setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}

	/**
	 * Writes InetAddress's private hostName field; any failure, such as the field not existing, is
	 * ignored and the address stays unchanged.
	 */
	private void setHostName(Socket socket, String host) {
		try {
			Field key = InetAddress.class.getDeclaredField("hostName");
			key.setAccessible(true);
			InetAddress address = socket.getInetAddress();
			key.set(address, host);
		} catch (Exception e) {
		}
	}

	public static SocketFactory getInstance() {
		if (instance == null) {
			try {
				instance = new TrustAllSocketFactory();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket from the TLS context's factory.
		return delegate.createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			setHostName(socket, host);
		// Layers TLS over the already connected plain socket and then checks host against the
		// peer's certificate. A mismatch makes verify throw an IOException, and the socket is not
		// returned.
		SSLSocket sslSocket = (SSLSocket) delegate.createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

}
