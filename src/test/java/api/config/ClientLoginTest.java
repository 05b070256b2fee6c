/*
 * Checks that ClientLogin stores an API key encrypted with a password and salt, and that only
 * decryptKey with the same password and salt gives it back; otherwise getApiKey stays null.
 */
package api.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import utils.CryptUtils;

class ClientLoginTest {
	private static final String KEY = "0123456789abcdef0123456789abcdef";

	@Test
	void storedKeyOpensOnlyWithThePassword() {
		ClientLogin made = new ClientLogin("anna", CryptUtils.generateSalt(), KEY, "secret");
		assertNotEquals(KEY, made.getEncryptedApiKey());

		ClientLogin stored = new ClientLogin(made.getUser(), made.getSalt(), made.getEncryptedApiKey());
		stored.decryptKey("wrong");
		assertNull(stored.getApiKey());
		stored.decryptKey("secret");
		assertEquals(KEY, stored.getApiKey());

		// Same stored ciphertext and correct password, but a fresh salt: decryption must still
		// fail, so the salt is part of the key derivation.
		ClientLogin otherSalt = new ClientLogin("anna", CryptUtils.generateSalt(), made.getEncryptedApiKey());
		otherSalt.decryptKey("secret");
		assertNull(otherSalt.getApiKey());
	}
}
