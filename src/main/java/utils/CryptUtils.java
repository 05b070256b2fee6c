/*
 * Encrypts and decrypts text with AES-GCM, using a key derived from a password and a salt by
 * PBKDF2. encrypt puts a fresh random 12-byte IV in front of the ciphertext and Base64-encodes
 * both; decrypt splits that IV off again. The two methods therefore depend on this layout and on
 * the same password and salt.
 */
package utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a text with a password and a salt (PBKDF2 key, AES-GCM): a wrong password fails to decrypt.
 */
public final class CryptUtils {
	private static final SecureRandom random = new SecureRandom();

	public static String generateSalt() {
		// Sixteen random bytes, returned Base64-encoded; that encoded text is what callers later
		// pass back as the salt.
		byte[] salt = new byte[16];
		random.nextBytes(salt);
		return Base64.getEncoder().encodeToString(salt);
	}

	private static SecretKeySpec key(String password, String salt) throws GeneralSecurityException {
		// 65536 PBKDF2 iterations yield a 128-bit key; the salt string's UTF-8 bytes are used as
		// given, not Base64-decoded.
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 65536, 128);
		return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES");
	}

	public static String encrypt(String text, String password, String salt) {
		try {
			byte[] iv = new byte[12];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), new GCMParameterSpec(128, iv));
			byte[] enc = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// The output is the 12 IV bytes followed by the ciphertext with its 16-byte GCM tag,
			// which is the layout decrypt reads.
			byte[] result = Arrays.copyOf(iv, iv.length + enc.length);
			System.arraycopy(enc, 0, result, iv.length, enc.length);
			return Base64.getEncoder().encodeToString(result);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the decrypted text, or null if the password (or the data) is wrong
	 */
	public static String decrypt(String encrypted, String password, String salt) {
		try {
			byte[] data = Base64.getDecoder().decode(encrypted);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key(password, salt), new GCMParameterSpec(128, data, 0, 12));
			return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
