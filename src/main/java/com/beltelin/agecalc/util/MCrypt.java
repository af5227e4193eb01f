package com.beltelin.agecalc.util;

import com.beltelin.agecalc.Constants;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The facts service's encoding: AES with a 128-bit key made from {@link Constants#SECRET}, the
 * text padded with spaces to whole blocks (the receiver trims them), carried as hex.
 */
public class MCrypt {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final int BLOCK = 16;

	private final SecretKeySpec mKey;
	private final Cipher mCipher;

	public MCrypt() throws Exception {
		mKey = new SecretKeySpec(Arrays.copyOf(Constants.SECRET.getBytes(UTF_8), BLOCK), "AES");
		mCipher = Cipher.getInstance("AES/ECB/NoPadding");
	}

	public byte[] encrypt(String text) throws Exception {
		byte[] bytes = text.getBytes(UTF_8);
		byte[] padded = Arrays.copyOf(bytes, Math.max(BLOCK, (bytes.length + BLOCK - 1) / BLOCK * BLOCK));
		Arrays.fill(padded, bytes.length, padded.length, (byte) ' ');
		mCipher.init(Cipher.ENCRYPT_MODE, mKey);
		return mCipher.doFinal(padded);
	}

	/**
	 * Decrypts the hex of an encrypted text; the padding stays on the result.
	 */
	public byte[] decrypt(String hex) throws Exception {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		mCipher.init(Cipher.DECRYPT_MODE, mKey);
		return mCipher.doFinal(data);
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
