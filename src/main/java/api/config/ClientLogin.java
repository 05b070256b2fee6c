/*
 * Keeps a login's API key in encrypted form and yields the plain key only after decryptKey runs or
 * the four-argument constructor is used. Decryption needs the same password and salt that
 * encrypted it.
 */
package api.config;

import utils.CryptUtils;

/**
 * A stored login: user, salt and the API key encrypted with the user's password.
 */
public class ClientLogin {
	private final String user;
	private final String salt;
	private final String encryptedApiKey;
	/**
	 * Null until decryptKey or the four-argument constructor sets it, so getApiKey returns null
	 * before then.
	 */
	private String apiKey = null;

	public ClientLogin(String user, String salt, String encryptedApiKey) {
		this.user = user;
		this.salt = salt;
		this.encryptedApiKey = encryptedApiKey;
	}

	public ClientLogin(String user, String salt, String apiKey, String password) {
		this(user, salt, CryptUtils.encrypt(apiKey, password, salt));
		this.apiKey = apiKey;
	}

	public void decryptKey(String password) {
		apiKey = CryptUtils.decrypt(encryptedApiKey, password, salt);
	}

	public String getUser() {
		return user;
	}

	public String getSalt() {
		return salt;
	}

	public String getEncryptedApiKey() {
		return encryptedApiKey;
	}

	public String getApiKey() {
		return apiKey;
	}
}
