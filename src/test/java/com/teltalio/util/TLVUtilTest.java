/*
 * Checks TLVUtil's TLV parsing on a CA public key record with two-byte tags and long-form lengths,
 * and its map form, which keeps the first of a repeated tag. Also checks StringUtil's test for a
 * tag 91 element in a response.
 */
package com.teltalio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltalio.model.TLV;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TLVUtilTest {

	/**
	 * Repeats a hex byte n times to build long values.
	 */
	private static String bytes(int n, String b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(b);
		}
		return sb.toString();
	}

	@Test
	public void caKeyRecordWithLongFormLengths() {
		String modulus = bytes(176, "C1"); // a 1408-bit CA key
		// 81 80 is long form for 128 and 81 B0 for 176; 82 00 03 is 3 written with two length
		// bytes, giving seven elements in all.
		String data = "9F0605A000000333" + "9F220103" + "8F0101" + "DF028180" + bytes(128, "AB")
				+ "DF0281B0" + modulus + "DF04820003" + "010001" + "DF0401" + "03";
		List<TLV> tlvs = TLVUtil.parseTLVTLList(data);

		assertEquals(7, tlvs.size());
		assertEquals("9F06", tlvs.get(0).tag);
		assertEquals("A000000333", tlvs.get(0).value);
		assertEquals("03", tlvs.get(1).value);
		assertEquals("8F", tlvs.get(2).tag); // a one-byte tag although it ends in F
		assertEquals(128, tlvs.get(3).length);
		assertEquals(176, tlvs.get(4).length);
		assertEquals(modulus, tlvs.get(4).value);
		// data holds the whole encoded element, tag and length bytes included.
		assertEquals("DF0281B0" + modulus, tlvs.get(4).data);
		assertEquals(3, tlvs.get(5).length);
		assertEquals("010001", tlvs.get(5).value);
		assertEquals("03", tlvs.get(6).value);
	}

	@Test
	public void mapKeepsTheFirstOfATagAndTag91AsksForSecondIssuance() {
		Map<String, TLV> map = TLVUtil.parseTLVdata("9A03150101" + "9A03160101" + "8A023030");
		assertEquals("150101", map.get("9A").value);
		assertEquals("3030", map.get("8A").value);

		assertTrue(StringUtil.dealResponseNeedSecondIssuance("8A023030" + "910A" + bytes(10, "11")));
		assertFalse(StringUtil.dealResponseNeedSecondIssuance("8A023030"));
		assertFalse(StringUtil.dealResponseNeedSecondIssuance(""));
	}
}
