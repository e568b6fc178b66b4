package draritor.va.core.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored amounts and balances with AES; the key is the crypto.key setting
 * (AppSettings), hashed to 128 bits. Text in and out is Base64.
 */
public class CryptoUtil {

	private static SecretKeySpec key() throws GeneralSecurityException {
		byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
				.digest(AppSettings.get("crypto.key").getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	/** The value's text (a String or an amount), encrypted. */
	public static String encrypt(Object plain) {
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, key());
			return Base64.getEncoder().encodeToString(cipher.doFinal(String.valueOf(plain).getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String encrypted) {
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key());
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
