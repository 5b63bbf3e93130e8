/*
 * Talks to a server over HTTP POST in three ways: an encrypted, gzip-compressed exchange; a plain
 * body built by buildInfo; and form-urlencoded posts over HttpURLConnection. The two instance
 * doRequest methods get their HttpClient from NetworkImpl using the Context that getInstance last
 * stored, try the post at most twice with a 2-second pause, and read the body only after a 200
 * reply. The static form methods need no instance or Context and throw on any failure instead of
 * returning null. compress and unzip are the gzip steps of the encrypted exchange.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class GetDataImpl {
    private static GetDataImpl mInstance = null;
    /**
     * Shared by every caller of the single instance and replaced on each getInstance call; only
     * the instance doRequest methods read it.
     */
    private Context mContext = null;

    // 单例模式
    private GetDataImpl() {
    }


    /**
     * Stores the context that NetworkImpl.getHttpClient receives.
     */
    public static GetDataImpl getInstance(Context context) {
        // The last caller's context wins, so a request made later uses whichever context was
        // passed most recently.
        GetDataImplHolder.instance.mContext = context;
        return GetDataImplHolder.instance;
    }

    /**
     * The nested holder is initialized by the JVM on first access, so the instance is created
     * once, on the first getInstance call.
     */
    private static class GetDataImplHolder {
        private static GetDataImpl instance = new GetDataImpl();
    }


    /**
     * Returns the server reply as a String, or null when the client is missing, either argument is
     * null or blank, no 200 arrives, or the reply cannot be unpacked.
     */
    public String doRequest(String url, String re) {
	HttpClient httpClient = NetworkImpl.getHttpClient(mContext);
	if (httpClient == null) {
	    return null;
	}
	if (url == null || url.trim().equals("") || re == null
		|| re.trim().equals("")) {
	    return null;
	}

	HttpPost httpPost = new HttpPost(url);

	// The custom csd-g and csd-ae headers go with the encrypted and compressed body built below.
	httpPost.setHeader("content-type", "application/octet-stream");
	httpPost.setHeader("csd-g", "1");
	httpPost.setHeader("csd-ae", "1");
	try {
	    // Order matters: UTF-8 bytes are encrypted first and the ciphertext is then gzipped, so
	    // the reply is undone in reverse order further down.
	    byte[] b = re.getBytes("utf-8");
	    byte[] bb = Aes.Encrypt(b);
	    HttpEntity myEntity = new ByteArrayEntity(compress(bb));
	    httpPost.setEntity(myEntity);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	InputStream res_InputStream = null;
	// 最多尝试两次，间隔 2 秒
	for (int i = 0;; i++) {
	    try {

		HttpResponse httpResponse = httpClient.execute(httpPost);
		int code = httpResponse.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
		    HttpEntity responseEntity = httpResponse.getEntity();
		    // 从实体中获得内容
		    res_InputStream = responseEntity.getContent();

		    // The response stream is left open here and read after the loop.
		    break;
		}
		httpResponse.getEntity().consumeContent(); // 释放这次的连接，再试一次时才能取到连接
	    } catch (Exception e) {

	    }

	    if (i + 1 == 2) {
		break;
	    }

	    try {
		Thread.sleep(2000);
	    } catch (InterruptedException e) {
		// An interrupt during the pause ends the retries at once and keeps the interrupted state
		// cleared.
		break;
	    }
	}

	String res = null;
	if (res_InputStream != null) {
	    // Undoes the request encoding: gunzip, then Aes.Decrypt, then UTF-8; a null from any step
	    // leaves res null.
	    byte[] buff = unzip(res_InputStream);
	    byte[] decrypted = null;
	    if (buff != null) {
		decrypted = Aes.Decrypt(buff);
	    }

	    if (decrypted != null) {
		try {
		    res = new String(decrypted, "utf-8");
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
	    }
	}
	return res;
    }

    /**
     * 使用HttpURLConnection进行远程调用
     *
     */
    public static String doRequest(String getUrl, Map<String, String> params) throws Exception {

	// Sends params as form fields with 30-second connect and read timeouts and returns the reply
	// text.
	HttpURLConnection httpConn = null;
	try {
	    URL url = new URL(getUrl);
	    httpConn = (HttpURLConnection) url.openConnection();
	    httpConn.setConnectTimeout(30000);
	    httpConn.setReadTimeout(30000);
	    httpConn.setDoInput(true);
	    httpConn.setDoOutput(true);
	    httpConn.setRequestMethod("POST");
	    httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	    // 准备数据
	    StringBuffer buffer = new StringBuffer();

	    // Entries with a null key or value are logged and skipped; e.g. {a=1, b="x y"} gives
	    // a=1&b=x+y&, in the map's iteration order.
	    Iterator<?> iter = params.entrySet().iterator();
	    while (iter.hasNext()) {
		Map.Entry<?, ?> element = (Map.Entry<?, ?>) iter.next();
		if(element.getValue() == null || element.getKey() == null) {
		    Logger.e("tag", "elenment is null");
		    continue;
		}
		buffer.append(URLEncoder.encode(element.getKey().toString(), "UTF-8"));
		buffer.append("=");
		buffer.append(URLEncoder.encode(element.getValue().toString(), "UTF-8"));
		buffer.append("&");
	    }

	    if (buffer.length() > 0) {
		// Drops the trailing "&" left by the loop; an empty body stays empty.
		buffer = buffer.deleteCharAt(buffer.length() - 1);
	    }

	    // The encoded text is ASCII, so the default charset of getBytes does not change the bytes.
	    byte[] b = buffer.toString().getBytes();
	    OutputStream os = httpConn.getOutputStream();
	    os.write(b);
	    os.flush();
	    os.close();
	    // A non-200 status throws here and is then rewrapped by the catch below.
	    if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
		throw new Exception("Error occur when try to visit the url:" + url.getPath() + " using HttpURLConnection");
	    }
	    // 读取服务器端响应内容
	    InputStream is = httpConn.getInputStream();
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
	    String line = null;
	    StringBuffer reBuf = new StringBuffer();
	    // readLine strips line terminators, so a multi-line reply comes back joined with no
	    // newlines.
	    while ((line = reader.readLine()) != null) {
		reBuf.append(line);
	    }
	    String ret = reBuf.toString();

	    reader.close();
	    is.close();
	    return ret;

	} catch (Exception ex) {
	    // Every failure, the non-200 one included, leaves as a plain Exception whose message holds
	    // the cause's toString.
	    throw new Exception("Error occur execute HttpRemoteProxy.performImpl(), the caused by " + ex);
	} finally {
	    if (httpConn != null) {
		// Runs on success and failure alike, releasing the connection.
		httpConn.disconnect();
	    }
	}
    }

    /**
     * Sends buildInfo(params) as a plain UTF-8 body and reads the reply as raw UTF-8, with no
     * encryption or compression on either side, unlike doRequest(String, String).
     */
    public String doRequest(String url, Map<String, String> params, String re) {
	HttpClient httpClient = NetworkImpl.getHttpClient(mContext);
	if (httpClient == null) {
	    return null;
	}
	// A null or blank url or null params returns null before any request is built.
	if (url == null || url.trim().equals("")) {
	    return null;
	}
	if (params == null) {
	    return null;
	}

	HttpPost httpPost = new HttpPost(url);

	httpPost.setHeader("content-type", "application/octet-stream");
	try {
	    byte[] b = buildInfo(params).getBytes("utf-8");
	    HttpEntity myEntity = new ByteArrayEntity(b);
	    httpPost.setEntity(myEntity);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	InputStream res_InputStream = null;
	// 最多尝试两次，间隔 2 秒
	for (int i = 0;; i++) {
	    try {

		HttpResponse httpResponse = httpClient.execute(httpPost);
		int code = httpResponse.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
		    HttpEntity responseEntity = httpResponse.getEntity();
		    // 从实体中获得内容
		    res_InputStream = responseEntity.getContent();

		    break;
		}
	    } catch (Exception e) {

	    }

	    if (i + 1 == 2) {
		break;
	    }

	    try {
		Thread.sleep(2000);
	    } catch (InterruptedException e) {
		break;
	    }
	}

	String res = null;
	if (res_InputStream != null) {
	    byte[] buff = null;
	    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	    try {
		int count = -1;
		byte[] byt = new byte[1024];
		// Copies the body in 1 KB chunks until read returns -1 or 0.
		while ((count = res_InputStream.read(byt)) > 0) {
		    outStream.write(byt, 0, count);
		}
		buff = outStream.toByteArray();
		outStream.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    } finally {
		try {
		    // The response stream is closed whether or not reading succeeded.
		    res_InputStream.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }

	    if (buff != null) {
		try {
		    res = new String(buff, "utf-8");
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
	    }
	}
	return res;
    }


    /**
     * Joins the map as key=value pairs in sorted key order, without URL-encoding; e.g. {b=2, a=1}
     * gives a=1&b=2, and a null map gives null.
     */
    public String buildInfo(Map<String, String> map) {
	if (map == null) {
	    return null;
	}
	StringBuffer buf = new StringBuffer();
	// 复制到临时缓冲
	Object[] key_arr = map.keySet().toArray();
	// 排序
	Arrays.sort(key_arr);
	// An empty map gives "" because the last-pair code below needs at least one key.
	if (key_arr.length == 0) {
	    return "";
	}
	for (int i = 0; i < key_arr.length - 1; i++) {
	    // FOR循环构造一个加密串
	    buf.append(key_arr[i].toString());
	    buf.append("=");
	    // A null value is appended as the text "null".
	    buf.append(map.get(key_arr[i].toString()));
	    buf.append("&");
	}
	// The last pair is appended without a trailing "&".
	buf.append(key_arr[key_arr.length - 1].toString());
	buf.append("=");
	buf.append(map.get(key_arr[key_arr.length - 1].toString()));

	return buf.toString();
    }

    /**
     * Returns the stream's content as a String decoded with the platform default charset, or null
     * if the stream is null or reading fails.
     */
    public String convertInputStreamToString(InputStream is) {
	String strResult = null;
	if (is == null) {
	    return strResult;
	}
	try {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte[] buffer = new byte[4096];
	    int len = 0;
	    // Reads to end of stream; any exception leaves strResult null.
	    while ((len = is.read(buffer)) != -1) {
		baos.write(buffer, 0, len);
	    }
	    strResult = new String(baos.toByteArray());
	    return strResult;
	} catch (Exception e) {
	}

	return strResult;

    }

    /**
     * Gzips a whole byte array in memory by running the stream version over array streams.
     */
    public static byte[] compress(byte[] in) throws Exception {
	ByteArrayInputStream bais = new ByteArrayInputStream(in);

	ByteArrayOutputStream baos = new ByteArrayOutputStream();

	compress(bais, baos);

	byte[] output = baos.toByteArray();

	baos.flush();
	baos.close();

	bais.close();

	return output;
    }

    public static void compress(InputStream ins, OutputStream outs) throws Exception {
	GZIPOutputStream gout = new GZIPOutputStream(outs);

	byte[] buffer = new byte[1024];
	int offset = -1;
	while ((offset = ins.read(buffer, 0, buffer.length)) != -1) {
	    gout.write(buffer, 0, offset);
	}

	// finish writes the gzip trailer; without it the output would be cut short. close also closes
	// outs.
	gout.finish();

	gout.close();
    }

    /**
     * Gunzips the whole stream into a byte array, or returns null for null input or an IOException
     * such as data that is not gzip.
     */
    public static byte[] unzip(InputStream in) {

    byte[] buff = null;
	if (in != null) {
	    try {
		GZIPInputStream gin = new GZIPInputStream(in);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int num = -1;
		while ((num = gin.read(buf)) > 0) {
		    outStream.write(buf, 0, num);
		}
		// Closing the gzip stream also closes the input stream passed in.
		gin.close();
		outStream.close();
		buff = outStream.toByteArray();
	    } catch (IOException e) {
		Logger.print_red("unzip_error", e.getLocalizedMessage());
	    }
	}

	return buff;

    }
    

    /**
     * 使用HttpURLConnection进行远程调用
     *
     */
    public static String doRequestWithtime(String getUrl, Map<String, String> params, int connection_time) throws Exception {

	// Same form post as doRequest(String, Map) but with a caller-chosen timeout in seconds.
	HttpURLConnection httpConn = null;
	try {
	    URL url = new URL(getUrl);
	    httpConn = (HttpURLConnection) url.openConnection();
	    // Seconds to milliseconds, e.g. connection_time 15 gives 15000 ms for both connect and
	    // read.
	    httpConn.setConnectTimeout(connection_time*1000);
	    httpConn.setReadTimeout(connection_time*1000);
	    httpConn.setDoInput(true);
	    httpConn.setDoOutput(true);
	    httpConn.setRequestMethod("POST");
	    httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	    // 准备数据
	    StringBuffer buffer = new StringBuffer();

	    Iterator<?> iter = params.entrySet().iterator();
	    while (iter.hasNext()) {
		Map.Entry<?, ?> element = (Map.Entry<?, ?>) iter.next();
		if(element.getValue() == null || element.getKey() == null) {
		    Logger.e("tag", "elenment is null");
		    continue;
		}
		buffer.append(URLEncoder.encode(element.getKey().toString(), "UTF-8"));
		buffer.append("=");
		buffer.append(URLEncoder.encode(element.getValue().toString(), "UTF-8"));
		buffer.append("&");
	    }
	    // Logs the body before the trailing "&" is removed.
	    Logger.e("doRoleMessageRequest", "============="+buffer);

	    if (buffer.length() > 0) {
		buffer = buffer.deleteCharAt(buffer.length() - 1);
	    }

	    byte[] b = buffer.toString().getBytes();
	    OutputStream os = httpConn.getOutputStream();
	    os.write(b);
	    os.flush();
	    os.close();
	    if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
		throw new Exception("Error occur when try to visit the url:" + url.getPath() + " using HttpURLConnection");
	    }
	    // 读取服务器端响应内容
	    InputStream is = httpConn.getInputStream();
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
	    String line = null;
	    StringBuffer reBuf = new StringBuffer();
	    while ((line = reader.readLine()) != null) {
		reBuf.append(line);
	    }
	    String ret = reBuf.toString();

	    reader.close();
	    is.close();
	    return ret;

	} catch (Exception ex) {
	    // All failures are rewrapped with the cause's toString, as in doRequest(String, Map).
	    throw new Exception("Error occur execute HttpRemoteProxy.performImpl(), the caused by " + ex);
	} finally {
	    if (httpConn != null) {
		httpConn.disconnect();
	    }
	}
    }

}
