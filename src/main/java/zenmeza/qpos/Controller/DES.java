/*
 * Single-DES ECB encryption without padding: the data must be a multiple of eight bytes, and any
 * failure, such as a short key or misaligned data, returns null.
 */
package zenmeza.qpos.Controller;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 单DES加密 - Single DES, ECB, no padding
 *
 */
public final class DES {
	public static byte[] encrypt(byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
