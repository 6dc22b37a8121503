/*
 * Checks EncrptUtil's MD5, RSA and triple-DES helpers against the JDK. Ciphertext is decrypted
 * with a standard Cipher rather than with EncrptUtil, so a test passes only if the output follows
 * the standard padding, block and encoding rules.
 */
package com.teltalio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncrptUtilTest {

	@Test
	public void md5IsLowerCaseHexOfUtf8() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", EncrptUtil.getMd5String("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", EncrptUtil.getMd5String(""));
	}

	@Test
	public void rsaEncodeDecryptsWithThePrivateKeyAcrossBlocks() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key gives 128-byte ciphertext blocks, and PKCS#1 v1.5 padding lets each one
		// carry at most 128 - 11 = 117 bytes of plaintext.
		g.initialize(1024);
		KeyPair kp = g.generateKeyPair();
		StringBuilder sb = new StringBuilder();
		// Forty repetitions of four 3-byte UTF-8 characters plus the index make 480 + 10 + 60 =
		// 550 bytes, which needs five blocks and so 640 bytes of ciphertext.
		for (int i = 0; i < 40; i++) {
			sb.append("支付密码").append(i);
		}
		String input = sb.toString(); // well over one 117-byte block
		String out = EncrptUtil.RSAEncode(input, Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()));

		byte[] enc = Base64.getDecoder().decode(out);
		assertEquals(0, enc.length % 128);
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// Each block is decrypted on its own and the results are joined before UTF-8 decoding,
		// because a character may be split across two blocks.
		for (int off = 0; off < enc.length; off += 128) {
			plain.write(c.doFinal(enc, off, 128));
		}
		assertEquals(input, plain.toString("UTF-8"));
	}

	@Test
	public void threeDesMatchesKnownVectorAndJdkRoundTrip() throws Exception {
		// an 8-byte key is K1K1K1, i.e. single DES: the classic "Now is t" vector
		assertEquals("3FA40E8A984D4815", EncrptUtil.onThreeDESedeEcode("Now is t", "0123456789ABCDEF"));

		// a 16-byte key is K1K2K1; 9 bytes are zero-padded to 16
		String key = "0123456789ABCDEFFEDCBA9876543210";
		String hex = EncrptUtil.onThreeDESedeEcode("123456789", key);
		assertEquals(32, hex.length());
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		// The JDK takes a 24-byte key, so K1 is appended to K1K2 to make K1K2K1.
		c.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(bytes(key + key.substring(0, 16)))));
		byte[] plain = c.doFinal(bytes(hex));
		assertArrayEquals("123456789\0\0\0\0\0\0\0".getBytes("UTF-8"), plain);

		try {
			EncrptUtil.onThreeDESedeEcode("x", "0123");
			fail("a 2-byte key must be refused");
		} catch (Exception expected) {
			assertEquals("密钥长度错误", expected.getMessage());
		}
	}

	/**
	 * Reads hex in pairs, and a trailing odd digit is dropped.
	 */
	private static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
