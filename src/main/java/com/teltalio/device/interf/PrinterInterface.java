/*
 * Printing in two steps: content is buffered with onPutPrintBuffer, then printed, optionally for a
 * ReceiptType.
 */
package com.teltalio.device.interf;

import com.teltalio.device.define.PrintContent;
import com.teltalio.device.define.ReceiptType;

public interface PrinterInterface {
	
	//向打印缓冲区添加内容
	public void onPutPrintBuffer(PrintContent mPrintContent);
	
	//打印
	public void onPrint();
	
	//封装商户简单流程用
	public  void onPrint(ReceiptType mReceiptType);

}
