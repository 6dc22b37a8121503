/*
 * Sends a form as a multipart POST over HttpURLConnection and returns the response body as a UTF-8
 * string. getHttpURLConnection opens the connection and setConnection sets timeouts and multipart
 * headers. doRequest then writes the text parts first and the byte[] parts after them, and reads
 * the reply with readInputStream. Only a 200 status with a non-empty body is returned; other
 * outcomes become PayException codes (700, 702 or 400 while opening, and 506 for I/O errors or an
 * empty body). dealParams builds a URL-style query string that is used only for logging.
 */
package com.teltalio.pay.http;

import com.teltalio.util.DataUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpNotStatic {
	/**
	 * Only close() reads this field. getHttpURLConnection keeps the connection it opens in a local
	 * variable, so this field stays null unless a caller assigns it.
	 */
	public HttpURLConnection conn = null;
	private static final String TAG = "HttpNotStaticConnection";
	private HttpURLConnection getHttpURLConnection(String method, String urlStr) throws PayException {
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn = setConnection(method, conn);
			return conn;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			close();
			throw new PayException(700);
		} catch (ProtocolException e) {
			e.printStackTrace();
			close();
			throw new PayException(702);
		} catch (IOException e) {
			e.printStackTrace();
			close();
			throw new PayException(400);
		}
	}

	/**
	 * Buffers the whole stream in 4 KB chunks and decodes it once at the end, so a multi-byte
	 * UTF-8 character split across two reads still decodes correctly.
	 */
	private String readInputStream(InputStream is) throws IOException{
		int len;  
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024*4];
		// 读取到结束或读到0字节时停止
		while ((len = is.read(buffer)) > 0) {
			outputStream.write(buffer, 0, len);
		} 
		return outputStream.toString("UTF8");
	}

	private void close() {
		if(this.conn != null) {
			LogUtil.log(TAG, "关闭连接!URL:" + conn.getURL().toString());
			this.conn.disconnect();
			this.conn = null;
		}
	}

	/**
	 * Sets a 5 s connect timeout and a 10 s read timeout, and enables output so doRequest can
	 * write a body. The boundary announced in Content-Type must equal the BOUNDARY constant that
	 * doRequest uses to delimit parts.
	 */
	private HttpURLConnection setConnection(String method, HttpURLConnection conn) throws ProtocolException {
		conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod(method);
		
		String BOUNDARY = "*****";
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Connection", "Keep-Alive"); 
		conn.setRequestProperty("Charset", CHARSET); // 设置编码
		conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
		return conn;
	}

	/**
	 * Opens no connection, ignores both arguments and always returns an empty string.
	 */
	public String doRequest(String methodName, String urlStr) {
		return "";
	}

	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;
	private static final String CHARSET = "UTF-8";
	private static final String PREFIX = "--";
	private static final String BOUNDARY="*****";
	private static final String LINEND = "\r\n";
	
	/**
	 * Performs one POST; for example, params {"action":"x","img":bytes} gives a text part named
	 * action and then a file part named img. Non-200 statuses are thrown with the status as the
	 * code, and any IOException becomes code 506.
	 */
	public String doRequest(String methodName, String urlStr, Map<String, Object> params) throws PayException {
		HttpURLConnection conn = getHttpURLConnection(methodName, urlStr);
		InputStream is = null;
		String res = "";
		try {
			String str = dealParams(params);
			LogUtil.log(TAG, "URL:"+urlStr+str);
			DataOutputStream outStream = null;
			try {
				//开始
				outStream = new DataOutputStream(conn.getOutputStream());
				Iterator<String> it = params.keySet().iterator();
				Map<String, byte[]> fileParams = new HashMap<String, byte[]>();
				StringBuilder sb = new StringBuilder();
				while (it.hasNext()) {
					String key = it.next();
					Object value = params.get(key);
					// A null value is sent as an empty text part rather than being dropped.
					if (value == null)
						value = "";
					// Binary values are held back so that all text parts precede all file parts in
					// the body.
					if(value instanceof byte[]){
						fileParams.put(key, (byte[]) value);
						continue;
					}
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINEND);
					sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + LINEND);
					sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
					sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
					sb.append(LINEND);
					sb.append(value.toString());
					sb.append(LINEND);
				}
				// The text parts are encoded in UTF-8, which matches the charset declared in each
				// part header.
				outStream.write(sb.toString().getBytes(CHARSET));
				
				it = fileParams.keySet().iterator();
				while(it.hasNext())
				{
					String key = it.next();
					Object value = params.get(key);
					if(value instanceof  byte[])
					{
						StringBuilder imgSb = new StringBuilder();  
				        imgSb.append(PREFIX);  
				        imgSb.append(BOUNDARY);  
				        imgSb.append(LINEND);  
				        imgSb.append("Content-Disposition: form-data; name=\""  
				                + key + "\"; filename=\"" + "sign.png"+ "\"" + LINEND);  
				        imgSb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND+LINEND);   
				        
				        outStream.write(imgSb.toString().getBytes());  
				        outStream.write((byte[]) value);  
				        outStream.write(LINEND.getBytes());  
					}
				}
				// The closing delimiter is the boundary with "--" on both sides, "--*****--" plus
				// CRLF.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes(); 
				outStream.write(end_data);  	
				outStream.flush();
				//结束
			} catch (IOException e) {
				e.printStackTrace();
				throw new PayException(506);
			}finally{
				if(outStream != null){
					outStream.close();
				}
			}

			is = conn.getInputStream();
			res = readInputStream(is);
			// The status is read after the body. HttpURLConnection.getInputStream throws
			// IOException for error statuses, and the outer catch turns that into 506.
			int retCode = conn.getResponseCode();
			String resString = "";
			resString = res;
			LogUtil.log(TAG, "ResponseCode:" + retCode + ",res:" + resString);
			if (retCode != HttpURLConnection.HTTP_OK) {
				throw new PayException(retCode);
			} else {
				// A 200 response with an empty body is also reported as 506.
				if (StringUtil.isEmpty(res)) {
					throw new PayException(506);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new PayException(506);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return res;
	}
	
	/**
	 * Joins the entries in the map's iteration order as key=value pairs separated by &. Strings
	 * are URL-encoded and byte arrays are hex-encoded; for example, {"a":"x y"} gives "a=x+y". A
	 * null map yields an empty string.
	 */
	private String dealParams(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			Set<String> set = params.keySet();
			int i = 0;
			for (String key : set) {
				Object value = params.get(key);
				String str = null;
				// Values that are neither byte[] nor String leave str null, so they show up as
				// "null".
				if (value instanceof byte[]) {
	                str = DataUtil.byteArr2HexStr((byte[]) value);
	            }else if(value instanceof String){
				   try {
						str = URLEncoder.encode(value.toString(), CHARSET);
					} catch (UnsupportedEncodingException e) {
						str = URLEncoder.encode(value.toString());
						e.printStackTrace();
					}
				}
				if(i == 0){
					sb.append(key+"="+str);
				}else{
					sb.append("&"+key+"="+str);
				}
				i++;
			}
		}
		return sb.toString();
	}
}
