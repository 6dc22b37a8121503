package com.teltalio.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 加密工具: MD5 摘要, 服务器下发公钥的 RSA 加密, 工作密钥的 3DES 加密
 */
public class EncrptUtil {

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String getMd5String(String src) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(src.getBytes("UTF-8"));
			return DataUtil.ConverByteToHexString(digest).toLowerCase();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * RSA (PKCS#1 v1.5) with the public key the server hands out at sign-in (DataKey: Base64 of
	 * the X.509 encoded key). Data longer than one block is encrypted block by block and the
	 * blocks are joined. The result is Base64 without line breaks.
	 */
	public static String RSAEncode(String data, String publicKey) throws Exception {
		byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// 每块最多 密钥长度/8 - 11 字节
		int blockSize = (key.getModulus().bitLength() + 7) / 8 - 11;
		byte[] src = data.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < src.length; offset += blockSize) {
			int len = Math.min(blockSize, src.length - offset);
			out.write(cipher.doFinal(src, offset, len));
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 3DES (ECB) with a working key given in hex: 8 bytes (K1K1K1), 16 bytes (K1K2K1) or 24
	 * bytes. The UTF-8 bytes of data are padded with zero bytes to a multiple of 8; the result is
	 * upper-case hex.
	 */
	public static String onThreeDESedeEcode(String data, String key) throws Exception {
		byte[] k = hexToBytes(key);
		byte[] k24 = new byte[24];
		if (k.length == 8) {
			System.arraycopy(k, 0, k24, 0, 8);
			System.arraycopy(k, 0, k24, 8, 8);
			System.arraycopy(k, 0, k24, 16, 8);
		} else if (k.length == 16) {
			System.arraycopy(k, 0, k24, 0, 16);
			System.arraycopy(k, 0, k24, 16, 8);
		} else if (k.length == 24) {
			k24 = k;
		} else {
			throw new Exception("密钥长度错误");
		}
		byte[] src = data.getBytes("UTF-8");
		byte[] block = new byte[(src.length + 7) / 8 * 8];
		System.arraycopy(src, 0, block, 0, src.length);

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		SecretKey secretKey = keyFactory.generateSecret(new DESedeKeySpec(k24));
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		return DataUtil.ConverByteToHexString(cipher.doFinal(block));
	}

	private static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
