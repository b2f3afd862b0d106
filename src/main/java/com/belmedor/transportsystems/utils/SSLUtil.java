/*
 * Builds a TLS SSLContext for two-way authentication. It loads a PKCS12 client key store from the
 * app assets and turns it into key managers using the platform's default key manager algorithm.
 * Null trust managers are passed, so server certificates are checked against the platform's
 * default trust. Any failure is logged and null is returned, so callers must check the result.
 */
package com.belmedor.transportsystems.utils;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SSLUtil {
	/**
	 * 密钥库类型
	 */
	private static final String KEY_STORE_TYPE_BKS = "bks";
	private static final String KEY_STORE_TYPE_P12 = "PKCS12";
	/**
	 * 密钥库密码
	 */
	private static final String KEY_STORE_PASSWORD = "KEY_STORE_PASSWORD_PLACEHOLDER";
	/**
	 * 密钥库路径
	 */
	private static final String KEY_STORE_TRUST_PATH = "client.truststore";
	private static final String KEY_STORE_CLIENT_PATH = "client.p12";

	/**
	 * 信任库密码
	 */
	private static final String KEY_STORE_TRUST_PASSWORD = "KEY_STORE_PASSWORD_PLACEHOLDER";

	/**
	 * 双向验证：加载客户端证书，服务端证书使用系统默认信任
	 */
	public static SSLContext getSSLContext(Context context) {
		SSLContext ctx = null;
		try {
			KeyStore clientKeyStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);
			InputStream in = context.getResources().getAssets()
					.open(KEY_STORE_CLIENT_PATH);
			// The stream is closed in finally whether loading succeeds or not. If load fails, the
			// key store stays unloaded, keyManagerFactory.init below throws, and the outer catch
			// returns null.
			try {
				clientKeyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (Exception e) {
				}
			}

			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The same password both opens the store and unlocks the private key inside it.
			keyManagerFactory.init(clientKeyStore, KEY_STORE_PASSWORD.toCharArray());

			ctx = SSLContext.getInstance("TLS");
			// A null trust manager array makes the context fall back to the installed default
			// trust managers.
			ctx.init(keyManagerFactory.getKeyManagers(), null, new java.security.SecureRandom());
			return ctx;
			
		} catch (Exception e) {
			Log.e("tag", e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 读取系统配置的KeyManagerFactory算法，未配置时使用X.509
	 */
	private static String getAlgorithm() {
		// Returns this security property's value, or "X.509" when it is unset.
		String alg = Security.getProperty("ssl.KeyManagerFactory.algorithm");

		if (alg == null) {
			alg = "X.509";
		}

		return alg;
	}

}
