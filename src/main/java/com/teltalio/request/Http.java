/*
 * Sends one multipart/form-data request over HttpURLConnection and returns the response body as a
 * UTF-8 string. doRequest gets a configured connection from getHttpURLConnection, which first
 * closes any connection still held in the shared conn field. It then writes all text parameters,
 * then all byte-array parameters as file parts, then the closing boundary. It reads the reply with
 * readInputStream and checks the status code. Failures are turned into HttpException with a
 * numeric code, and close() disconnects whatever connection the field currently holds.
 */
package com.teltalio.request;

import com.teltalio.util.DataUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class Http {

	/**
	 * Tag passed to every LogUtil call in this class.
	 */
	private final String TAG = "HttpConnection";
	// 连接超时
	private final int CONNECTION_TIMEOUT = 65 * 1000;
	// 连接读取时间
	private final int READ_TIMEOUT = 65 * 1000;
	/**
	 * Holds the most recently opened connection: getHttpURLConnection replaces it and close()
	 * disconnects it and sets it back to null.
	 */
	public HttpURLConnection conn = null;

	public enum Method {
		GET, POST
	};

	public Http() {
	}

	/**
	 * Opens and configures a new connection, stores it in conn and returns it; on failure it
	 * clears the field and throws code 700 for a bad URL, 702 for a rejected method and 400 for
	 * other I/O errors.
	 */
	private HttpURLConnection getHttpURLConnection(Method m, String urlStr)
			throws HttpException {
		if (conn != null){
			close();
		}
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			this.setConnection(m, conn);
			return conn;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			close();
			throw new HttpException(700);
		} catch (ProtocolException e) {
			e.printStackTrace();
			close();
			throw new HttpException(702);
		} catch (IOException e) {
			e.printStackTrace();
			close();
			throw new HttpException(400);
		}
	}

	// 设置请求的参、报文格式，流信息
	private void setConnection(Method method, HttpURLConnection conn)
			throws ProtocolException {
		conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setRequestMethod(method.name());
		// Must equal the BOUNDARY constant used in doRequest, or the server cannot split the body
		// into parts.
		String boundary = "*****";
		conn.setDoInput(true);
		// Output is enabled because doRequest always writes a body through getOutputStream.
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
	}

	// 读取数据
	private String readInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String str = null;
		byte[] buff = new byte[4096];
		int count = 0;
		while (count > -1) {
			count = is.read(buff);
			if (count <= 0) {
				break;
			}
			bos.write(buff, 0, count);
		}
		String result = new String(bos.toByteArray(), "UTF8");
		LogUtil.log(TAG, result);
		return result;
	}

	// 关闭连接
	public void close() {
		if (conn != null) {
			LogUtil.log(TAG, "关闭连接!URL:" + conn.getURL().toString());
			conn.disconnect();
			conn = null;
		}
	}

	public String doRequest(String MethodName, String urlStr)
			throws HttpException {

		return "";
	}

	/**
	 * Params must not be null, since both dealParams and the part loop read it; the method returns
	 * the body only for status 200 with a non-empty body.
	 */
	public String doRequest(String MethodName, String urlStr,Map<String, Object> params)
			throws HttpException {
		String urlString = "";
		urlString = urlStr;
		LogUtil.log(TAG, urlString);
		
		// Method names are matched case-insensitively, so "post" works, but a name other than GET
		// or POST throws IllegalArgumentException, not HttpException.
		Method m = Method.valueOf(MethodName.toUpperCase());
		// This local variable shadows the field but refers to the same connection, so close()
		// still disconnects it.
		HttpURLConnection conn = getHttpURLConnection(m, urlString);

		// 写信息
		DataOutputStream ds = null;
		InputStream is = null;
		try{
			// The query-string form is built only for the log line and is not sent.
			String str = dealParams(params);
			LogUtil.log(TAG, "URL:" + urlStr + str);

			// 此方法使用multipart/form-data 格式
			final String BOUNDARY = "*****";
			final String PREFIX = "--";
			final String LINEND = "\r\n";
			final String CHARSET = "UTF-8";

			try {
				ds = new DataOutputStream(conn.getOutputStream());
				
				Set<String> keys = params.keySet();
				StringBuilder strbuf = new StringBuilder();
				// Byte-array values are collected here so their file parts are written after every
				// text part.
				Map<String,byte[]> map = new HashMap<String,byte[]>();
				for(String key : keys){
					Object value = params.get(key);
					// A null value is sent as an empty text part.
					if(value == null)
						value = "";
					
					if(value instanceof byte[]){
						map.put(key, (byte[]) value);
					}else{
						//普通字符串
						//拼key
						strbuf.append(PREFIX);
						strbuf.append(BOUNDARY);
						strbuf.append(LINEND);
						
						// For key "a" with value "x", the part is "--*****", CRLF, this header,
						// the two headers below, a blank line, "x", then CRLF.
						strbuf.append("Content-Disposition: form-data; name=\"" + key + "\""+LINEND);	
						strbuf.append("Content-Type: text/plain; charset=" + CHARSET+LINEND);
						strbuf.append("Content-Transfer-Encoding: 8bit"+LINEND);

						strbuf.append(LINEND);// 参数头设置完以后需要两个换行，然后才是参数内容
						strbuf.append(value.toString());

						strbuf.append(LINEND);	
					}
				}
				 
				// All text parts go out in one write, encoded as UTF-8.
				ds.write(strbuf.toString().getBytes(CHARSET));
				
				
				//拼图片
				keys = map.keySet();
				for(String key : keys){
					Object value = params.get(key);
					if (value instanceof byte[]) {
						StringBuilder sb = new StringBuilder();
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(LINEND);
						
						// Every binary part is given the filename "sign.png", whatever its key.
						sb.append("Content-Disposition: form-data; name=\"" + key + "\"; filename=\""	+ "sign.png" + "\"" + LINEND);
						sb.append("Content-Type: application/octet-stream; charset=" + CHARSET+ LINEND);

						sb.append(LINEND);// 参数头设置完以后需要两个换行，然后才是参数内容

						// These headers and the closing boundary use the platform default charset,
						// while the text parts above use UTF-8.
						ds.write(sb.toString().getBytes());

						// 一次性写
						byte[] data = (byte[]) value;
						ds.write(data);
						//写完以后最后一个之后需要加换行，然后在写剩余的信息
						ds.write(LINEND.getBytes());
						
					}
				}

				// Closing delimiter "--*****--" followed by CRLF ends the multipart body.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();

				ds.write(end_data);
				ds.flush();


				// 写完后需要刷新使其生效
				if (ds != null) {
					// The stream is set to null after closing so the finally block does not close
					// it again.
					ds.close();
					ds = null;
				}

				// 读取数据
				is = conn.getInputStream();

				// For error statuses getInputStream throws IOException, which reaches the catch
				// below and becomes code 506 instead of the status code.
				String s = this.readInputStream(is);
				
				// 判断HTTP状态吗
				int code = conn.getResponseCode();

				LogUtil.log(TAG, "ResponseCode" + code);
				// Only 200 counts as success, and any other code that gets this far is thrown as
				// the exception code.
				if (code != 200) {
					throw new HttpException(code);
				}

				// 返回信息错误
				if (StringUtil.isEmpty(s)) {
					throw new HttpException(506);
				}
				return s;

			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached only after an IOException was caught while writing or reading.
			throw new HttpException(506);
		}finally{
			// 写入失败时关闭输出流
			if(ds != null){
				try{
					ds.close();
				}catch(IOException ex){
					ex.printStackTrace();
				}ds = null;
			}
			if(is != null){
				try{
					is.close();
				}catch(IOException ex){
					ex.printStackTrace();
				}is = null;
			}
		}
	}

	/**
	 * Builds "k1=v1&k2=v2" in map iteration order: byte arrays become hex, strings are
	 * URL-encoded, and other types appear as "null"; for example {a: "x y"} gives "a=x+y".
	 */
	private String dealParams(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		// An empty map yields an empty string.
		if (!params.isEmpty()) {
			Set<String> keys = params.keySet();
			int index = 0;
			for (String key : keys) {
				Object value = params.get(key);
				String valuestr = null;
				if (value instanceof byte[]) {
					valuestr = DataUtil.byteArr2HexStr((byte[]) value);
				} else if (value instanceof String) {
					valuestr = URLEncoder.encode(value.toString());
				}

				if (index == 0) {
					sb.append(key + "=" + valuestr);
				} else {
					sb.append("&" + key + "=" + valuestr);
				}
				index++;
			}
		}
		return sb.toString();
	}
}
