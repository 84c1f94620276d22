package com.eldatec.nytestprep.nav;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encoding of the trial data and of its preference keys; encrypted bytes travel as hex.
 */
public class MCrypt {
	private static final String iv = "h3K8wN1dF6yB0eJ5";
	private static final String SecretKey = "Q7m2Xc9LpR4tV8sZ";

	private final IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
	private final SecretKeySpec keyspec = new SecretKeySpec(SecretKey.getBytes(), "AES");

	public byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(text.getBytes());
	}

	/** Takes the hex that bytesToHex gives and returns the plain bytes, padding removed. */
	public byte[] decrypt(String code) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(hexToBytes(code));
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder str = new StringBuilder();
		for (byte b : data) {
			str.append(String.format("%02x", b & 0xff));
		}
		return str.toString();
	}

	private static byte[] hexToBytes(String str) {
		byte[] buffer = new byte[str.length() / 2];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		}
		return buffer;
	}
}
