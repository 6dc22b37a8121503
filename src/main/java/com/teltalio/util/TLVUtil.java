/*
 * Parses TLV data held as a hex string, where every byte is two characters. Each record is a tag
 * of one byte (two when the first byte ends in uppercase 'F' and ICTagDef does not mark it
 * special), then a length byte, then the value. A length byte starting with '8' gives the count of
 * further length bytes. parseTLV and parseTLVOnlyTLData read one record at a given character
 * offset, and the list and map helpers loop over them, advancing by the length of each record's
 * data string.
 */
package com.teltalio.util;

import com.teltalio.model.TLV;
import com.teltalio.systemdefine.ICTagDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TLVUtil {
	// 解析TLV数据，相同标签只保留第一个
	public static Map<String, TLV> parseTLVdata(String datas) {
		int index = 0;
		Map<String, TLV> tlvs = new HashMap<String, TLV>();
		// Duplicate tags keep the first record; a truncated record makes substring throw.
		while (index < datas.length()) {
			TLV tlv = parseTLV(datas, index);
			index+= tlv.data.length();
			if(!tlvs.containsKey(tlv.tag)){
			tlvs.put(tlv.tag, tlv);
			}

		}
		return tlvs;
	}

	public static Map<String, TLV> parseTLVOnlyTLData(String datas) {
		int index = 0;
		Map<String, TLV> tlvs = new HashMap<String, TLV>();
		while (index < datas.length()) {
			TLV tlv = parseTLVOnlyTLData(datas, index);
			index += tlv.data.length();
			// Unlike parseTLVdata, later duplicate tags overwrite earlier ones here.
			tlvs.put(tlv.tag, tlv);
		}
		return tlvs;
	}

	/**
	 * data holds only tag plus length, so a caller advancing by it steps into the value and reads
	 * its bytes as further records.
	 */
	public static TLV parseTLVOnlyTLData(String datas, int index) {
		int tagLength = 1;
		String tag = datas.substring(index, index + 2);
		if (!ICTagDef.isSpecialTag(tag)) {
			if (tag.endsWith("F")) {
				tagLength = 2;
				tag = datas.substring(index, index + 4);
			}
		}
		String lengthString = datas.substring(tagLength * 2 + index, (tagLength + 1) * 2 + index);
		if (lengthString.startsWith("8")) {
			// 长度字段本身占多个字节
			int length = DataUtil.ConverHexStringToInt(lengthString);
			int len = length - 0x80;
			lengthString = datas.substring(tagLength * 2 + index, (tagLength + 1 + len) * 2 + index);
		}
		TLV tlv = new TLV();
		tlv.tag = tag;
		tlv.length = DataUtil.ConverHexStringToInt(lengthString.substring(lengthString.length() > 2 ? 2 : 0));
		tlv.lengthString = lengthString;
		tlv.data = tag + lengthString;
		return tlv;
	}

	public static List<TLV> parseTLVTLList(String datas) {
		int index = 0;
		List<TLV> tlvs = new ArrayList<TLV>();
		while (index < datas.length()) {
			TLV tlv = parseTLV(datas, index);
			index += tlv.data.length();
			tlvs.add(tlv);
		}
		return tlvs;
	}

	public static List<TLV> parseTLVOnlyTLList(String datas) {
		int index = 0;
		List<TLV> tlvs = new ArrayList<TLV>();
		while (index < datas.length()) {
			TLV tlv = parseTLVOnlyTLData(datas, index);
			index += tlv.data.length();
			tlvs.add(tlv);
		}
		return tlvs;
	}

	public static TLV parseTLV(String datas, int index) {
		int tagLength = 1;
		String tag = datas.substring(index, index + 2);
		if (!ICTagDef.isSpecialTag(tag)) {
			if (tag.endsWith("F")) {
				tagLength = 2;
				tag = datas.substring(index, index + 4);
			}
		}
		String lengthString = datas.substring(tagLength * 2 + index, (tagLength + 1) * 2 + index);
		int len = 0;
		// Take "81A0" as an example: 0x81 - 0x80 gives one extra length byte, so lengthString
		// becomes "81A0" and the value length is 0xA0, or 160 bytes.
		if (lengthString.startsWith("8")) {
			// 长度字段本身占多个字节
			int length = DataUtil.ConverHexStringToInt(lengthString);
			len = length - 0x80;
			lengthString = datas.substring(tagLength * 2 + index, (tagLength + 1 + len) * 2 + index);
		}
		TLV tlv = new TLV();
		tlv.tag = tag;
		tlv.length = DataUtil.ConverHexStringToInt(lengthString.substring(len > 0 ? 2 : 0));
		tlv.lengthString = lengthString;
		// Offsets are in characters: the value starts (tagLength + 1 + extra length bytes) * 2
		// characters past index and spans length * 2 characters.
		tlv.value = datas.substring((tagLength + 1 + len) * 2 + index, (tagLength + 1 + len + tlv.length) * 2 + index);
		tlv.generateData();
		return tlv;
	}

	public static TLV parseTLV(String datas) {
		int index = 0;
		return parseTLV(datas, index);
	}

	public static TLV onDealTLVData(String datas) {
		TLV tlv = parseTLV(datas);
		// The input is expected to be exactly one record plus four more characters; otherwise the
		// window of that size at the end of the input is parsed instead.
		if (tlv.data.length() + 4 != datas.length()) {
			String dealData = datas.substring(datas.length() - tlv.data.length() - 4, datas.length());
			tlv = parseTLV(dealData);
			LogUtil.log("TLV 处理后的TLV数据:", dealData);
		}
		return tlv;
	}
	
	public static List<Map<String, TLV>> parseTLVTLListMap(String datas) {
		int index = 0;
		List<Map<String, TLV>> tlvs = new ArrayList<Map<String, TLV>>();
		// Each record gets its own single-entry map, which keeps the order and any duplicates.
		while (index < datas.length()) {
			TLV tlv = parseTLV(datas, index);
			index += tlv.data.length();
			Map<String,TLV> map = new HashMap<String,TLV>();
			map.put(tlv.tag, tlv);
			tlvs.add(map);
		}
		return tlvs;
	}

}
