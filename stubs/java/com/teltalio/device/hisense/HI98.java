// Stand-in for the Hisense HI98 card-reader driver named in DeviceConfig (no driver is in the
// tree; DeviceController loads this class by reflection). A plain stand-in for the terminal: it
// connects at once (or first lists the reader set in found for the user to pick), reads the card
// set in the static fields below (by tests or the start command) and returns its data, leaves the
// PIN to the app's PIN screen and its encryption (or takes pinOnReader on its own pad), writes
// the issuer's answer back to the chip (unless chipRefuses), and "prints" the receipt into the
// list printed.
package com.teltalio.device.hisense;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.teltalio.device.CardType;
import com.teltalio.device.DealType;
import com.teltalio.device.Device;
import com.teltalio.device.DeviceBase;
import com.teltalio.device.define.DeviceState;
import com.teltalio.device.define.PrintContent;
import com.teltalio.device.define.PrintException;
import com.teltalio.device.define.PrintItem;
import com.teltalio.device.define.ReceiptType;
import com.teltalio.device.interf.PosInterface;
import com.teltalio.device.interf.PrinterInterface;
import com.teltalio.model.ICParams;
import com.teltalio.model.WorkingKey;
import com.teltalio.util.EncrptUtil;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HI98 extends DeviceBase implements PosInterface, PrinterInterface {

	/** The card held to the reader; no card number, track 2 or IC data means no card. */
	public static volatile String cardNumber;
	public static volatile String track1;
	public static volatile String track2;
	public static volatile String track3;
	/** IC (field 55) data; set for a chip card. */
	public static volatile String icData;
	public static volatile String icCardSerial;

	/** A reader found nearby (Bluetooth address as id, model as name): connect lists it to pick; null connects at once. */
	public static volatile Device found;
	/** The PIN the cardholder keys on the reader's own pad; null leaves the PIN to the app's PIN screen. */
	public static volatile String pinOnReader;
	/** A device failure: the chip refuses the issuer's answer at write-back. */
	public static volatile boolean chipRefuses;

	/** Lines printed so far, oldest first. */
	public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

	private static final String RULE = "------------------------";

	/** Application transaction counter of the chip card. */
	private static int sAtc;

	private WorkingKey mWorkingKey;
	private ICParams mICParams;
	private String mReadCardNumber;
	private PrintContent mPrintBuffer;

	@Override
	public void connect(Context context) {
		Device d = found;
		if (d != null) {
			Map<String, Device> devices = new HashMap<String, Device>();
			devices.put(d.id, d);
			notifyResponse(DeviceState.DETECTING_DEVICE, "");
			notifyResponse(DeviceState.SELECT_DEVICE, devices);
			return;
		}
		notifyResponse(DeviceState.CONNECTING, null);
		notifyResponse(DeviceState.CONNECT_SUCCESS, null);
	}

	@Override
	public boolean select(Device d) {
		notifyResponse(DeviceState.CONNECTING, "已找到设备开始连接");
		notifyResponse(DeviceState.CONNECT_SUCCESS, null);
		return true;
	}

	@Override
	public void disconnect(Context context) {
		notifyResponse(DeviceState.DISCONNECT, null);
	}

	@Override
	public void setWorkingKey(WorkingKey workingKey) {
		mWorkingKey = workingKey;
	}

	@Override
	public void setICParam(ICParams icParams) {
		mICParams = icParams;
	}

	@Override
	public boolean selectCardType() {
		return false;
	}

	@Override
	public void readData(String money) {
		read(null);
	}

	@Override
	public void readData(String money, CardType type) {
		read(type);
	}

	@Override
	public void readData(String money, DealType dealType) {
		read(null);
	}

	private void read(CardType wanted) {
		notifyResponse(DeviceState.READING, null);
		String t2 = track2 == null ? "" : track2;
		String ic = icData == null ? "" : icData;
		String number = cardNumber;
		if (isEmpty(number) && t2.length() > 0) {
			// the PAN is track 2 up to its separator
			number = t2.split("[=D]")[0];
		}
		if (isEmpty(number)) {
			notifyResponse(DeviceState.TIMEOUT, "未检测到银行卡");
			return;
		}
		boolean isIC;
		if (wanted == CardType.ICCard) {
			isIC = true;
		} else if (wanted == CardType.MagCard) {
			isIC = false;
		} else {
			isIC = ic.length() > 0;
		}
		if ((isIC && ic.length() == 0) || (!isIC && t2.length() == 0)) {
			notifyResponse(DeviceState.DECODING_ERROR, isIC ? "请插入IC卡" : "请刷磁条卡");
			return;
		}
		Bundle card = new Bundle();
		card.putString("CardNumber", number);
		card.putString("Track1", track1 == null ? "" : track1);
		card.putString("Track2", t2);
		card.putString("Track3", track3 == null ? "" : track3);
		card.putBoolean("IsICCard", isIC);
		if (isIC) {
			synchronized (HI98.class) {
				sAtc++;
			}
			byte[] unpredictable = new byte[4];
			new SecureRandom().nextBytes(unpredictable);
			card.putString("Track", ic);
			card.putString("ICCardSerial", icCardSerial == null ? "" : icCardSerial);
			card.putString("Random", hex(unpredictable));
		} else {
			card.putString("Track", "");
			card.putString("ICCardSerial", "");
			card.putString("Random", "");
		}
		mReadCardNumber = number;
		notifyResponse(DeviceState.COMPELETED, card);
	}

	@Override
	public boolean needShowPinInput() {
		return pinOnReader != null;
	}

	/**
	 * With pinOnReader the cardholder keys the PIN on the reader: the app is told its length as it
	 * grows, then gets it encrypted with the data key of the day's sign-in, as the PIN screen sends it.
	 */
	@Override
	public boolean getPin() {
		String pin = pinOnReader;
		if (pin == null) {
			return false;
		}
		notifyResponse(DeviceState.START_INPUTPWD, null);
		for (int i = 1; i <= pin.length(); i++) {
			notifyResponse(DeviceState.INPUTPWD_ING, i);
		}
		try {
			notifyResponse(DeviceState.INPUTPWD_COMPELETE, EncrptUtil.RSAEncode(pin, mWorkingKey.getData()));
		} catch (Exception e) {
			notifyResponse(DeviceState.INPUTPWD_ERROR, "密码加密失败,请重新签到");
		}
		return true;
	}

	@Override
	public boolean encrptPin(String code) {
		return false;
	}

	/**
	 * The issuer's answer goes back to the chip: an approved deal gets IVR "30" and the card's
	 * transaction certificate (TC), a declined one (or one the chip refuses) neither.
	 */
	@Override
	public void doDealICResult(boolean result, Object response) {
		String atc;
		synchronized (HI98.class) {
			atc = String.format("%04X", sAtc & 0xFFFF);
		}
		Bundle b = new Bundle();
		b.putString("ATC", atc);
		b.putString("TSI", "E800");
		b.putString("ScriptResult", "");
		if (result && !chipRefuses) {
			b.putString("IVR", "30");
			b.putString("TC", certificate(mReadCardNumber + atc + (response == null ? "" : response.toString())));
		} else {
			b.putString("IVR", "");
			b.putString("TC", "");
		}
		notifyResponse(DeviceState.SECOND_ISSUERAUTH_COMPELETED, b);
	}

	@Override
	public void onPutPrintBuffer(PrintContent printContent) {
		mPrintBuffer = printContent;
	}

	@Override
	public void onPrint() {
		PrintContent content = mPrintBuffer;
		if (content == null) {
			notifyResponse(DeviceState.PRINT_ERROR, new PrintException(PrintException.ErrorCode.ERROR, "打印内容为空"));
			return;
		}
		notifyResponse(DeviceState.START_PRINT, content.Title);
		List<String> lines = new ArrayList<String>();
		if (content.mPrintItems != null && content.mPrintItems.size() > 0) {
			for (PrintItem item : content.mPrintItems) {
				lines.add(line(item));
			}
		} else {
			if (content.Title != null) {
				lines.add(content.Title);
			}
			if (content.contents != null) {
				for (Object o : content.contents) {
					lines.add(String.valueOf(o));
				}
			}
		}
		printed.addAll(lines);
		notifyResponse(DeviceState.PRINT_COMPELETE, null);
	}

	@Override
	public void onPrint(ReceiptType receiptType) {
		onPrint();
	}

	private static String line(PrintItem item) {
		Object value = item.value;
		switch (item.type) {
		case LINE:
			return RULE;
		case SIGNAREA:
			return value instanceof Bitmap ? "[持卡人签名]" : (value == null ? "" : value.toString());
		case CONTENT:
			return (item.name == null ? "" : item.name) + (value == null ? "" : value.toString());
		default:
			return value == null ? "" : value.toString();
		}
	}

	private static String certificate(String data) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(data.getBytes("UTF-8"));
			byte[] tc = new byte[8];
			System.arraycopy(d, 0, tc, 0, 8);
			return hex(tc);
		} catch (Exception e) {
			return "";
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
