/*
 * Sends HTTP or HTTPS requests and reports each outcome as a small JSON object holding a status
 * code and a result string, rather than throwing. Each public request method checks its context
 * and URL, then calls openSecureConnection for URLs starting with "https:" and openConnection2
 * otherwise. It writes any body, reads the whole response only on a 200, and passes the outcome
 * through buildResult, which also logs it. postEncrypted wraps its parameters in an AES layer
 * keyed from a random seed and then in RSA, and decryptResponse unwraps a similar envelope. Every
 * request method ends by handing its connection to disconnect in a finally block.
 */
package com.jaltevia.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ConnectionNet {

	private static JSONObject defaultResult = new JSONObject();
	/**
	 * 抽离释放connection的方法
	 * @param connection
	 * @param url
	 * @param parmasOri
	 */
	private static void  disconnect(HttpURLConnection connection,String url,String parmasOri){
		// The connection is still null when a request stopped before opening one, such as on a
		// null context or URL, so every finally block can call this without checking; a failure
		// while disconnecting is logged with the URL and original parameters and is not rethrown.
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (Exception e) {
				KarmaLog.logException("ConnectionNet-connectService:url:" + url + ",parmasOri=[" + parmasOri + "],exception:" + e.toString());
			}

		}
	}

	/**
	 * http方式连接服务器，参数拼接在url后以GET方式提交
	 */
	public static JSONObject getWithParams(String url, HashMap<String, String> params, Context context) {
		// GET with the map URL-encoded into a query string; the connection and stream are declared
		// outside the try so the finally block can release them on every return path.
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		// The map's toString form is used only for logging in buildResult and stays empty when
		// params is null.
		String parmasOri = "";
		if(params != null){
			parmasOri = params.toString();
		}
		try {
			// Context is not used beyond this check; a null context returns code 400 with string
			// 243 and never touches the network.
			if (context == null) {
				JSONObject errorContext = buildResult(400,
						StringTables.strings[243],url,"",parmasOri);
				return errorContext;
			}

			if (url == null) {
				JSONObject errorUrl = buildResult(400,
						StringTables.strings[244],url,"",parmasOri);
				return errorUrl;
			}
			// Builds "key=value&" pairs in HashMap iteration order, keeping the trailing "&"; for
			// example {a:"1", b:""} gives "a=1&b=&". Empty keys are skipped, and null or empty
			// values become an empty value.
			StringBuffer param = new StringBuffer();
			if(params != null){
				for (String key : params.keySet()) {
					if (key.isEmpty())
						continue;

					// 对参数进行转码编码
					String keyEnc = URLEncoder.encode(key, StringTables.strings[159]
							.toUpperCase());
					String value = params.get(key);
					String valueEnc = "";
					if (value == null || TextUtils.isEmpty(value)) {
					} else {
						valueEnc = URLEncoder.encode(value, StringTables.strings[159]
								.toUpperCase());
					}
					param.append(keyEnc + "=" + valueEnc + "&");
				}
			}


			//https地址使用HttpsURLConnection，其他使用HttpURLConnection
			if(url.startsWith("https:")){
				connection = openSecureConnection(url+"?"+param.toString(), "GET", "application/x-www-form-urlencoded");

			}else{
				connection = openConnection2(url+"?"+param.toString(), "GET", "application/x-www-form-urlencoded");
			}

			// If the opener returned null, this throws a NullPointerException, which the catch
			// below turns into code 400 carrying the exception text.
			connection.connect();
			int responseCode = connection.getResponseCode();
			// Only exactly 200 reads the body; any other code, including other 2xx codes such as
			// 204, is returned with string 245 and the actual code.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
				BufferedInputStream inputStreams = new BufferedInputStream(inputStream);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] byteBuf = new byte[1024];

				int bytesRead = 0;
				// Copies the body in 1024-byte chunks until read returns -1, so the whole response
				// is held in memory.
				while ((bytesRead = inputStreams.read(byteBuf)) != -1) {
					baos.write(byteBuf, 0, bytesRead);
				}

				inputStream.close();
				inputStreams.close();
				// ByteArrayOutputStream.toString() decodes with the platform default charset,
				// which is UTF-8 on Android.
				return buildResult(200, baos.toString(), url, param.toString(),parmasOri);

			} else {
				JSONObject result = buildResult(responseCode,
						StringTables.strings[245],url,param.toString(),parmasOri);
				return result;
			}

		} catch (Exception e) {
			// Timeouts are detected by the exception text: a java.net.SocketTimeoutException
			// prints a name containing "TimeoutException" and maps to 408 with string 23. Any
			// other exception becomes 400 with its text as the result.
			String msg = e.toString();
			if (msg.contains("TimeoutException")) {
				JSONObject tm = buildResult(408,
						StringTables.strings[23],url,"",parmasOri);
				return tm;
			} else {
				JSONObject re = buildResult(400, msg,url,"",parmasOri);
				return re; // 其他异常
			}

		} finally {
			// Runs after the return value has been built, so the connection is released whichever
			// branch returned.
			disconnect(connection,url,parmasOri);

		}
	}
	/**
	 * http方式连接服务器，GET方式请求json
	 */
	public static JSONObject get(String url, Context context) {
		// Same flow as getWithParams without a query. The URL is used unchanged, so the opener's
		// 60-second suffix rule can apply here.
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		try {
			if (context == null) {
				JSONObject errorContext = buildResult(400,
						StringTables.strings[243],url,"","");
				return errorContext;
			}

			if (url == null) {
				JSONObject errorUrl = buildResult(400,
						StringTables.strings[244],url,"","");
				return errorUrl;
			}

			//https地址使用HttpsURLConnection，其他使用HttpURLConnection
			if(url.startsWith("https:")){
				connection = openSecureConnection(url, "GET", "application/json;charset=UTF-8");

			}else{
				connection = openConnection2(url, "GET", "application/json;charset=UTF-8");
			}

			connection.connect();
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
				BufferedInputStream inputStreams = new BufferedInputStream(inputStream);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] byteBuf = new byte[1024];

				int bytesRead = 0;
				while ((bytesRead = inputStreams.read(byteBuf)) != -1) {
					baos.write(byteBuf, 0, bytesRead);
				}

				inputStream.close();
				inputStreams.close();
				return buildResult(200, baos.toString(), url, "","");

			} else {
				JSONObject result = buildResult(responseCode,
						StringTables.strings[245],url,"","");
				return result;
			}

		} catch (Exception e) {
			String msg = e.toString();
			if (msg.contains("TimeoutException")) {
				JSONObject tm = buildResult(408,
						StringTables.strings[23],url,"","");
				return tm;
			} else {
				JSONObject re = buildResult(400, msg,url,"","");
				return re; // 其他异常
			}

		} finally {
			disconnect(connection,url,"");
		}
	}

	/**
	 * http方式连接服务器，以POST方式提交json
	 */
	public static JSONObject postJson(String url, String params, Context context) {
		// POSTs the params string as a UTF-8 JSON body. params is logged as the original
		// parameters on every path, including the early error returns.
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		try {
			if (context == null) {
				JSONObject errorContext = buildResult(400,
						StringTables.strings[243],url,"",params.toString());
				return errorContext;
			}

			if (url == null) {
				JSONObject errorUrl = buildResult(400,
						StringTables.strings[244],url,"",params.toString());
				return errorUrl;
			}

			//https地址使用HttpsURLConnection，其他使用HttpURLConnection
			if(url.startsWith("https:")){
				connection = openSecureConnection(url, "POST", "application/json;charset=UTF-8");

			}else{
				connection = openConnection2(url, "POST", "application/json;charset=UTF-8");
			}

			connection.connect();


			// getOutputStream is valid after connect because openers set DoOutput for "POST".
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());

			// 发送请求 参数
			out.write(params.getBytes("UTF-8"));
			// flush输出流的缓冲
			out.flush();
			out.close();


			// The body has to be written and the stream closed before this call, because
			// getResponseCode completes the request and the output stream can no longer be used
			// afterwards.
			int responseCode = connection.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
				BufferedInputStream inputStreams = new BufferedInputStream(inputStream);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] byteBuf = new byte[1024];

				int bytesRead = 0;
				while ((bytesRead = inputStreams.read(byteBuf)) != -1) {
					baos.write(byteBuf, 0, bytesRead);
				}

				inputStream.close();
				inputStreams.close();
				// The JSON string is recorded as both the sent and the original parameters; on
				// exceptions the sent parameters are recorded as empty.
				return buildResult(200, baos.toString(), url, params,params);

			} else {
				JSONObject result = buildResult(responseCode,
						StringTables.strings[245],url,params,params);
				return result;
			}

		} catch (Exception e) {
			String msg = e.toString();
			if (msg.contains("TimeoutException")) {
				JSONObject tm = buildResult(408,
						StringTables.strings[23],url,"",params);
				return tm;
			} else {
				JSONObject re = buildResult(400, msg,url,"",params);
				return re; // 其他异常
			}

		} finally {
			disconnect(connection,url,params);
		}
	}
	/**
	 * 以表单形式
	 * http方式连接服务器
	 */
	public static JSONObject postForm(String url, HashMap<String, String> params, Context context) {
		// POSTs the map as an application/x-www-form-urlencoded body, encoded the same way as
		// getWithParams' query.
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		String parmasOri = "";
		if(params != null){
			parmasOri = params.toString();
		}
		try {
			if (context == null) {
				JSONObject errorContext = buildResult(400,
						StringTables.strings[243],url,"",parmasOri);
				return errorContext;
			}

			if (url == null) {
				JSONObject errorUrl = buildResult(400,
						StringTables.strings[244],url,"",parmasOri);
				return errorUrl;
			}

			if(url.startsWith("https:")){
				connection = openSecureConnection(url, "POST", "application/x-www-form-urlencoded");

			}else{
				connection = openConnection2(url, "POST", "application/x-www-form-urlencoded");
			}

			// Request properties have to be read before connect(), because HttpURLConnection
			// throws IllegalStateException from getRequestProperty once connected.
			KarmaLog.logMessage("HttpUrlConnection -", " eventtype:"+connection.getRequestProperty("eventType")+",appid:"+connection.getRequestProperty("appId")+",deviceid:"+connection.getRequestProperty("deviceId"));

			connection.connect();


			DataOutputStream out = new DataOutputStream(connection.getOutputStream());


			//参数Map->String
			StringBuffer param = new StringBuffer();
			if(params != null){
				for (String key : params.keySet()) {
					if (key.isEmpty())
						continue;

					// 添加post参数
					String keyEnc = URLEncoder.encode(key, StringTables.strings[159]
							.toUpperCase());
					String value = params.get(key);
					String valueEnc = "";
					if (value == null || TextUtils.isEmpty(value)) {
					} else {
						valueEnc = URLEncoder.encode(value, StringTables.strings[159]
								.toUpperCase());
					}
					param.append(keyEnc + "=" + valueEnc + "&");
				}
			}


			// 发送请求 参数
			out.writeBytes(param.toString());
			// flush输出流的缓冲
			out.flush();
			out.close();


			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
				BufferedInputStream inputStreams = new BufferedInputStream(inputStream);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] byteBuf = new byte[1024];

				int bytesRead = 0;

				while ((bytesRead = inputStreams.read(byteBuf)) != -1) {
					baos.write(byteBuf, 0, bytesRead);
				}

				inputStream.close();
				inputStreams.close();
				return buildResult(200, baos.toString(), url, param.toString(),parmasOri);

			} else {
				JSONObject result = buildResult(responseCode,
						StringTables.strings[245],url,param.toString(),parmasOri);
				return result;
			}

		} catch (Exception e) {
			String msg = e.toString();
			if (msg.contains("TimeoutException")) {
				JSONObject tm = buildResult(408,
						StringTables.strings[23],url,"",parmasOri);
				return tm;
			} else {
				JSONObject re = buildResult(400, msg,url,"",parmasOri);
				return re; // 其他异常
			}

		} finally {
			disconnect(connection,url,parmasOri);
		}
	}

	/**
	 * 以表单形式提交：参数以随机密钥AES加密，再与随机密钥一起RSA加密
	 * http方式连接服务器
	 */
	public static JSONObject postEncrypted(String url, JSONObject params, Context context) {
		// Encrypts the JSON params into a single form field before POSTing. The request path is
		// the same as postForm, and only the body is different.
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		String parmasOri = "";
		if(params != null){
			parmasOri = params.toString();
		}
		try {
			if (context == null) {
				JSONObject errorContext = buildResult(400,
						StringTables.strings[243],url,"",parmasOri);
				return errorContext;
			}

			if (url == null) {
				JSONObject errorUrl = buildResult(400,
						StringTables.strings[244],url,"",parmasOri);
				return errorUrl;
			}

			//https地址使用HttpsURLConnection，其他使用HttpURLConnection
			if(url.startsWith("https:")){
				connection = openSecureConnection(url, "POST", "application/x-www-form-urlencoded");

			}else{
				connection = openConnection2(url, "POST", "application/x-www-form-urlencoded");
			}

			connection.connect();

			//加密参数并生成密钥
			JSONObject payload = new JSONObject();
			// The params are stored as a string value, not as a nested object, so {"a":1} is sent
			// as the escaped text "{\"a\":1}" under key 272.
			payload.put(StringTables.strings[272], params.toString());

			// A fresh random seed is made for each request. The value getHeroName returns for it
			// is the AES key, and the seed travels inside the envelope so the receiving side can
			// repeat that step, as decryptResponse does with "mk".
			String seed = UUID.randomUUID().toString();
			String aesKey = JniInterface.getInstance().getHeroName(seed);
			// From here on, logs show the wrapped payload rather than the caller's params.
			parmasOri = payload.toString();
			String encryptedPayload = AesCipher.encrypt(aesKey, parmasOri);
			JsonObject bodyParams = new JsonObject();
			bodyParams.addProperty(StringTables.strings[273], seed);
			bodyParams.addProperty(StringTables.strings[274], encryptedPayload);
			String envelope = bodyParams.toString();
			// The envelope holding the seed and the AES ciphertext is RSA-encrypted with the key
			// from getCep. Base64 NO_WRAP keeps line breaks out of the value before it is
			// URL-encoded.
			String encryptedEnvelope = Base64.encodeToString(RsaUtils.encryptWithPublicKey(envelope.getBytes(StringTables.strings[159].toUpperCase()), JniInterface.getInstance().getCep()), Base64.NO_WRAP);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());


			//参数Map->String
			StringBuffer bodyparam = new StringBuffer();
            // The form has exactly one field, key 157, whose value is the Base64 ciphertext.
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put(StringTables.strings[157], encryptedEnvelope);
			if(params != null){
				for (String key : paramMap.keySet()) {
					if (key.isEmpty())
						continue;

					// 添加post参数
					String keyEnc = URLEncoder.encode(key, StringTables.strings[159]
							.toUpperCase());
					String value = paramMap.get(key);
					String valueEnc = "";
					if (value == null || TextUtils.isEmpty(value)) {
					} else {
						valueEnc = URLEncoder.encode(value, StringTables.strings[159]
								.toUpperCase());
					}
					bodyparam.append(keyEnc + "=" + valueEnc + "&");
				}
			}


			// 发送请求 参数
			out.writeBytes(bodyparam.toString());
			// flush输出流的缓冲
			out.flush();
			out.close();


			int responseCode = connection.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
				BufferedInputStream inputStreams = new BufferedInputStream(inputStream);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] byteBuf = new byte[1024];

				int bytesRead = 0;
				while ((bytesRead = inputStreams.read(byteBuf)) != -1) {
					baos.write(byteBuf, 0, bytesRead);
				}

				inputStream.close();
				inputStreams.close();
				// The recorded sent parameters are the form body, and the original parameters are
				// the wrapped plaintext payload.
				return buildResult(200, baos.toString(), url, bodyparam.toString(),parmasOri);

			} else {
				JSONObject result = buildResult(responseCode,
						StringTables.strings[245],url,bodyparam.toString(),parmasOri);
				return result;
			}

		} catch (Exception e) {
			String msg = e.toString();
			if (msg.contains("TimeoutException")) {
				JSONObject tm = buildResult(408,
						StringTables.strings[23],url,"",parmasOri);
				return tm;
			} else {
				JSONObject re = buildResult(400, msg,url,"",parmasOri);
				return re; // 其他异常
			}

		} finally {
			disconnect(connection,url,parmasOri);
		}
	}

	/**
	 * Only the code (key 26) and the result (key 27) go into the returned object; url and both
	 * parameter strings are used only for the log line. A put failure is logged, and the object is
	 * returned with whatever was already added.
	 */
	public static JSONObject buildResult(int code, String result,String url,String requestParams,String originParam) {
		JSONObject object = new JSONObject();
		try {
			object.put(StringTables.strings[26], code);
			object.put(StringTables.strings[27], result);
		} catch (Exception e) {
			KarmaLog.logException("ConnectionNet-getCodeInfor:" + e.toString());
		}
		KarmaLog.logMessage("HttpUrlConnection -", "url:"+url+",oriParams:"+originParam+",respCode:"+code+",result:"+result);
		return object;
	}


	/**
	 * Reverses a response envelope. Base64 is decoded, the bytes are RSA-decrypted with the key
	 * from getCdp and parsed as JSON, then "mp" is AES-decrypted with the key getHeroName derives
	 * from "mk". Any failure returns "", so an empty result can mean either empty plaintext or a
	 * failure.
	 */
	public static String decryptResponse(String cipherText) {
		try {
			byte[] encryptedBytes = Base64Codec.decode(cipherText); // 将Base64编码的输入数据解码为字节数组
			byte[] plaintextBytes = RsaUtils.decryptWithPrivateKey(encryptedBytes, JniInterface.getInstance().getCdp()); // 使用内部私钥解密
			String plaintext = new String(plaintextBytes, "UTF-8");
			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObject = jsonParser.parse(plaintext).getAsJsonObject(); // 将解密后的字符串解析为JsonObject对象
			String aesString = jsonObject.get("mp").getAsString();
			String mk = jsonObject.get("mk").getAsString();
			String aesKey = JniInterface.getInstance().getHeroName(mk);
			String decrypted = AesCipher.decrypt(aesKey, aesString);
			KarmaLog.logMessage("ConnectionNet", "aesStrdecode解密:" + decrypted);
			return decrypted;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Builds an unconnected plain connection. Connect and read timeouts are 60000 ms for URLs
	 * ending in "/data/listen" or "/data/reports/app.json" and 10000 ms otherwise. Any failure,
	 * such as a malformed URL, is logged and returns null, and callers then fail at connect().
	 */
	public static HttpURLConnection  openConnection2( String uriString, String requestMethod, String contentType) {
		try {
			boolean longTimeout = uriString.endsWith("/data/listen") || uriString.endsWith("/data/reports/app.json");
			int timeout = longTimeout ? 60000 : 10000; // ms =60sec ||10sec
			URL url = new URL(uriString);		// 创建URL对象
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();		// 打开连接
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod(requestMethod);
			connection.setDoInput(true);
			// 只有POST请求需要设置DoOutput为true
			if (requestMethod.equals("POST")) {
				connection.setDoOutput(true);
			} else {
				connection.setDoOutput(false);
			}
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Charset", "UTF-8");

			connection.setRequestProperty("Content-Type", contentType);

			// Every request carries appId and channelId headers taken from GameHelp, called with a
			// null argument.
			connection.setRequestProperty("appId", GameHelp.getAppId(null));
			connection.setRequestProperty("channelId", GameHelp.getChannelId(null));
			KarmaLog.logMessage(uriString, "网络类型"+contentType);

			return connection;
		} catch (Exception e) {
			KarmaLog.logException("ConnectionNet-getNewClient:" + e.toString());
		}
		return null;
	}

	/**
	 * Same setup as openConnection2, with the result typed as HttpsURLConnection. Callers reach it
	 * only for URLs starting with "https:", so the cast below matches the connection that
	 * url.openConnection returns.
	 */
	public static HttpsURLConnection openSecureConnection(String uriString, String requestMethod, String contentType) {
		try {
			boolean longTimeout = uriString.endsWith("/data/listen") || uriString.endsWith("/data/reports/app.json");
			int timeout = longTimeout ? 60000 : 10000; // ms =60sec ||10sec

            URL url = new URL(uriString);		// 创建URL对象
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();		// 打开连接
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod(requestMethod);
			connection.setDoInput(true);
			// 只有POST请求需要设置DoOutput为true
			if (requestMethod.equals("POST")) {
				connection.setDoOutput(true);
			} else {
				connection.setDoOutput(false);
			}
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Charset", "UTF-8");

			connection.setRequestProperty("Content-Type", contentType);
			// The Accept header is added only when the content type matches this exact JSON
			// string, which is what get and postJson pass; the plain opener never sets it.
			if (contentType.equals("application/json;charset=UTF-8")) {
				connection.setRequestProperty("Accept", "application/json");
			}
			KarmaLog.logMessage(uriString, "网络类型" + contentType);

			connection.setRequestProperty("appId", GameHelp.getAppId(null));
			connection.setRequestProperty("channelId", GameHelp.getChannelId(null));
			return connection;
		} catch (Exception e) {
			KarmaLog.logException("ConnectionNet-getNewClient:" + e.toString());
		}
		return null;
	}
}
