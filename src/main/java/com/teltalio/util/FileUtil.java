/*
 * Stores and loads one string per file with DataOutputStream.writeUTF and DataInputStream.readUTF,
 * so the file holds a two-byte length followed by modified UTF-8. Failures come back as "" on read
 * and false on write.
 */
package com.teltalio.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 保存文件
 */
public class FileUtil {

	/**
	 * 以数据流的方式读取文件中的数据
	 * 
	 * @param path
	 *            : 文件路径
	 * @return String : 文件中存储的数据
	 */
	public static String readFile(String path) {
		File file = new File(path);
		if (file == null || !file.exists()) {
			return "";
		}

		FileInputStream fis = null;
		DataInputStream dis = null;
		try {
			fis = new FileInputStream(file);
			dis = new DataInputStream(fis);
			// Reads only the first length-prefixed string; a file not written by saveFile usually
			// fails here and yields "".
			return dis.readUTF();
		} catch (Exception e) {
			return "";
		} finally {
			try {
				dis.close();
				fis.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 以数据流的方式将数据存入文件，如果文件存在而且有数据，那么进行覆盖
	 * 
	 * @param data
	 *            : 数据
	 * @param fileName
	 *            : 文件名（包含文件所在目录的绝对路径）
	 * @return boolean ： 是否写入完成
	 */
	public static boolean saveFile(String data, String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		
		String dir = file.getParent();
		File fileDir = new File(dir);
		if (!fileDir.isDirectory()) {
			fileDir.mkdirs();
		}
		
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
			dos = new DataOutputStream(fos);
			// writeUTF throws when the encoded text exceeds 65535 bytes, so such data returns
			// false after any existing file was already deleted above.
			dos.writeUTF(data);
			dos.flush();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				dos.close();
				fos.close();
			} catch (Exception e) {
			}
		}

	}
}
