package com.taltabex.common.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class CryptoUtils {
	/** True only when signatureBase64 is an RSA (SHA-256) signature of data by the given X.509 key. */
	public static boolean VerifySignature(String data, String signatureBase64, String publicKeyBase64) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(key);
			verifier.update(data.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signatureBase64, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
