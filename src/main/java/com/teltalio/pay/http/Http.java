/*
 * Sends a request as a multipart/form-data body over HttpURLConnection and returns the response
 * body as a string. doRequest opens the connection through getHttpURLConnection, which stores it
 * in the public conn field and applies setConnection's headers and timeouts. It then writes each
 * parameter as a form part and reads the reply with readInputStream. Failures surface as a
 * PayException carrying a numeric code. Because conn is instance state, close() disconnects
 * whichever connection was opened most recently.
 */
package com.teltalio.pay.http;

import com.teltalio.util.DataUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @category 移动充值请求Http类
 *
 */
public class Http {

	private final String TAG = "HttpConnection";
	  
	/**
	 * Defaults in milliseconds; setTimeOut replaces both values.
	 */
	private int CONNECTION_TIMEOUT = 90000;
	private int READ_TIMEOUT = 100000;
	
	public  enum Method {
		GET, POST
	}
	/**
	 * @param timeOut
	 * @category 设置连接及读取超时时间
	 */
	public void setTimeOut(int timeOut) {
		this.CONNECTION_TIMEOUT = timeOut;
		// The read timeout is always 30 s longer than the connect timeout; for example,
		// setTimeOut(20000) gives 50000.
		this.READ_TIMEOUT = CONNECTION_TIMEOUT + 30000;	//缺省增加 
	}

	/**
	 * @category 创建Http请求
	 */
	private HttpURLConnection getHttpURLConnection(Method method, String url)
			throws PayException {
		URL mUrl = null;
		try {
			mUrl = new URL(url);
			// Kept in the field conn rather than a local so that close() can disconnect it. On any
			// failure, close() runs before the PayException is thrown, so no half-configured
			// connection stays referenced.
			conn = (HttpURLConnection) mUrl.openConnection();
			setConnection(method, conn);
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
		return conn;
	}

	/**
	 * @param conn
	 * @category 设置连接的缺省属性
	 */
	private void setConnection(Method method, HttpURLConnection conn)
			throws ProtocolException {
		conn.setConnectTimeout(CONNECTION_TIMEOUT); //设置连接超时
		conn.setRequestMethod(method.name());
		/* 允许Input、Output，不使用Cache */
//		请求的分隔符
		final String BOUNDARY = "*****";
		conn.setDoInput(true);
		// Output must be enabled so doRequest can write the multipart body.
		conn.setDoOutput(true);
		conn.setUseCaches(false);

		/* 设置运行HttpURLConnection正文的发送时间 */
		conn.setConnectTimeout(CONNECTION_TIMEOUT);

		conn.setReadTimeout(READ_TIMEOUT);

		/* 设置TCP Keep-alive 连接方式 */
		conn.setRequestProperty("Connection", "Keep-Alive");

		conn.setRequestProperty("Charset", "UTF-8");

		String userAgent = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)";
		conn.setRequestProperty("user-agent", userAgent);

		// This boundary must equal BOUNDARY in doRequest, or the server cannot split the parts.
		conn.setRequestProperty("Content-Type",
				"multipart/form-data;" + "boundary=" + BOUNDARY);

	}

	/**
	 * @param inStream
	 * @return String
	 * @category 将请求返回内容转为String字符串
	 */
	private String readInputStream(InputStreamReader inStream)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		int len = 0;
		char[] buf = new char[1024];

		// Appends chunks of up to 1024 chars; the loop stops as soon as read returns -1 at end of
		// stream, or 0.
		while (len > -1) {
			len = inStream.read(buf);
			if (len > 0) {
				String str = new String(buf, 0, len);
				sb.append(str);
			} else {
				break;
			}
		}
		String result = sb.toString();
		LogUtil.log(TAG, result + "," + "is len:");

		return result;
	}

	public HttpURLConnection conn = null;

	/**
	 * @category 关闭连接
	 */
	public void close() {

		// Does nothing when no connection is open; clearing conn makes a repeated call a no-op.
		if (null != conn) {
			LogUtil.log(TAG, "关闭连接!URL:" + conn.getURL().toString());
			conn.disconnect();
			conn = null;
		}

	}
	
	/**
	 * @category 无参数请求,直接返回空字符串
	 */
	public String doRequest(String method, String url) throws PayException {

		// Ignores both arguments and opens no connection.
		return "";
		
	}
	
	/**
	 * @param method
	 * @param url
	 * @param params 参数Map
	 * @return 请求返回的内容
	 * @throws PayException
	 * @category Http请求
	 */
	public String doRequest(String method, String url,
			Map<String, Object> params) throws PayException {
		String result = "";

		HttpURLConnection mConn = null;
		InputStream inStream = null;
		InputStreamReader inStreamReader = null;

		try {
			LogUtil.log(TAG, url);
			// The method name is case-insensitive. A name other than GET or POST throws
			// IllegalArgumentException from valueOf, which is not converted to a PayException.
			Method mMethod = Method.valueOf(method.toUpperCase());
			mConn = getHttpURLConnection(mMethod, url);

			DataOutputStream outStream = null;
			try {
				// This encoded string only feeds the log line below; the body is built separately.
				String postParams = dealParams(params);
				LogUtil.log(TAG, "URL:" + url + postParams);

					final String BOUNDARY = "*****";
					final String PREFIX = "--";
					final String LINEND = "\r\n";
					final String CHARSET = "UTF-8";
				try {
					outStream = new DataOutputStream(mConn.getOutputStream());
					// 遍历Map
					Iterator<String> it = params.keySet().iterator();
					String key;
					Object object;
					Map<String, byte[]> bitmaps = new HashMap<String, byte[]>();
					StringBuilder buff = new StringBuilder();
					// 处理文本内容
					while (it.hasNext()) {
						key = it.next();
						object = params.get(key);
						// Null values are sent as empty text parts.
						if (null == object) {
							object = "";
						}
						// byte[] values are held back and written after all text parts, as file
						// parts.
						if (object instanceof byte[]) {
							bitmaps.put(key, (byte[]) object);
							continue;
						}
						buff.append(PREFIX);
						buff.append(BOUNDARY);
						buff.append(LINEND);
						buff.append("Content-Disposition: form-data; name=\""
								+ key + "\"" + LINEND);
						buff.append("Content-Type: text/plain; charset="
								+ CHARSET + LINEND);
						buff.append("Content-Transfer-Encoding: 8bit" + LINEND);
						buff.append(LINEND);
						buff.append(object.toString());
						buff.append(LINEND);
					}
					outStream.write(buff.toString().getBytes(CHARSET));

					// 处理文件内容
					it = bitmaps.keySet().iterator();

					while (it.hasNext()) {
						key = it.next();
						object = params.get(key);
						if (object instanceof byte[]) {
							StringBuilder strBuff = new StringBuilder();
							strBuff.append(PREFIX);
							strBuff.append(BOUNDARY);
							strBuff.append(LINEND);
							// Every binary part is labelled with the filename sign.png, whatever
							// its key.
							strBuff.append("Content-Disposition: form-data; name=\""
									+ key
									+ "\"; filename=\""
									+ "sign.png"
									+ "\"" + LINEND);
							strBuff.append("Content-Type: application/octet-stream; charset="
									+ CHARSET + LINEND);
							strBuff.append(LINEND);

							outStream.write(strBuff.toString().getBytes());

							outStream.write((byte[]) object);
							outStream.write(LINEND.getBytes());
						}
					}

					// 写入请求结束标志
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND)
							.getBytes();
					// The closing delimiter "--*****--\r\n" ends the multipart body.
					outStream.write(end_data);
					outStream.flush();

				} catch (IOException e) {
					// Write failures become PayException(506).
					throw new PayException(506);
				} finally {
					if (outStream != null) {
						outStream.close();
					}
				}

				// 获取响应的文本信息
				inStream = mConn.getInputStream();
				inStreamReader = new InputStreamReader(inStream, "UTF-8");

				// The body is read before the status is checked. For status 400 and above,
				// getInputStream throws an IOException, which the generic catch turns into 506.
				// The non-200 check therefore only sees codes below 400, such as 302.
				result = readInputStream(inStreamReader);
				int responseCode = mConn.getResponseCode();
				LogUtil.log(TAG, "ResponseCode:" + responseCode + ","
						+ "res:" + result);

				if (responseCode != 200) {
					throw new PayException(responseCode);
				}
				
				// A 200 status with an empty body also fails, with 506.
				if (StringUtil.isEmpty(result)) {
					throw new PayException(506);
				}
			} catch (PayException e) {
				// Rethrown unchanged so its own code is kept instead of being replaced by 506.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw new PayException(506);
			}

		} finally {
			// Only the streams are closed here; the connection stays in conn until close() is
			// called.
			if (inStreamReader != null) {
				try {
					inStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return result;
	}
	
	/**
	 * @param params
	 * @return String
	 * @category 解析Map参数
	 */
	public static String dealParams(Map<String, Object> params) {
		
			// Joins the params into a key=value string separated by &, following map iteration
			// order. byte[] values become hex via DataUtil and Strings are URL-encoded; any other
			// value, null included, gives an empty value. For example, {a:"x y"} yields "a=x+y".
			StringBuilder data = new StringBuilder();
			if (!params.isEmpty()) {
				Set<String> set = params.keySet();
				int i = 0;
				for (String key : set) {
					Object obj = params.get(key);
					String value = "";
					if (obj instanceof byte[]) {
						byte[] signByte = (byte[]) params.get(key);
						value = DataUtil.byteArr2HexStr(signByte);
					}else if (obj instanceof String) {
						value = URLEncoder.encode(obj.toString());
					}
					
					if (i == 0) {
						data.append(key + "=" + value);
					} else {
						data.append("&" + key + "=" + value);
					}
					i ++;
				}
			}
			
			String postParams = data.toString();
			return postParams;
	}

}
