/*
 * Derives a WPA-PSK style key with PBKDF2-HMAC-SHA1 over 4096 iterations and a 256-bit (32-byte)
 * output. make_wpapsk_key turns the SSID into the salt and the passphrase into chars, then
 * delegates to calculatePmk.
 */
package zenbetra.ezManager.eztcpsearch;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class sha1 {
	static String pmkAlgorithm = "PBKDF2WithHmacSHA1";
	static int pmkLength = 256;
	static int pmkIterations = 4096;
	/**
	 * Shared across all calls: each make_wpapsk_key call replaces it with the latest result.
	 */
	static byte[] pmk = new byte[32];
	
	public static byte[] calculatePmk(char[] password, byte [] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeySpec spec = new PBEKeySpec(password, salt, pmkIterations, pmkLength);
        SecretKeyFactory f = SecretKeyFactory.getInstance(pmkAlgorithm);
        return f.generateSecret(spec).getEncoded();
    }
	
	public static byte[] make_wpapsk_key(String ssid, String pw) throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		// getBytes uses the platform default charset, so the salt for a non-ASCII SSID depends on
		// it.
		byte[] salt = ssid.getBytes();
		char[] password = pw.toCharArray();
		pmk = calculatePmk(password, salt);
		return pmk;
	}

}
