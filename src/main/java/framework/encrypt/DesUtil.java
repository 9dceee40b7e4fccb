/*
 * Encrypts and decrypts strings with DES under one key built from a class constant, exchanging
 * ciphertext as Base64 text. encrypt and decrypt each build a fresh Cipher and key on every call,
 * so encrypt's output decrypts only under this same constant.
 */
package framework.encrypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil
{
	private final static String DES = "DES";

	private final static String SECRET_KEY = "REPLACE_WITH_DES_KEY";

	/**
	 * Description 根据键值生成密钥
	 *
	 * @throws Exception
	 */
	private final static SecretKey buildSecretKey() throws Exception
	{
		SecretKeyFactory factory = SecretKeyFactory.getInstance(DES);
		
		// DESKeySpec takes the first 8 bytes of the constant's default-charset encoding and throws
		// if fewer than 8 are present.
		return factory.generateSecret(new DESKeySpec(SECRET_KEY.getBytes()));
	}

	/**
	 * Description 根据键值进行加密
	 *
	 * @throws Exception
	 */
	public final static String encrypt(String data) throws Exception
	{
		
		// The bare "DES" transformation leaves mode and padding to the provider default, which
		// decrypt relies on matching.
		Cipher cipher = Cipher.getInstance(DES);
		
		cipher.init(Cipher.ENCRYPT_MODE, buildSecretKey());
		
		byte[] bt = cipher.doFinal(data.getBytes());
		
		// Base64.DEFAULT inserts line breaks into the output text, which decrypt's decode accepts.
		return Base64.encodeToString(bt, Base64.DEFAULT);
	}

	public final static String decrypt(String data) throws Exception
	{
		
		Cipher cipher = Cipher.getInstance(DES);
		
		cipher.init(Cipher.DECRYPT_MODE, buildSecretKey());

		byte[] buf = Base64.decode(data.getBytes(), Base64.DEFAULT);

		byte[] bt = cipher.doFinal(buf);

		return new String(bt);
	}
}
