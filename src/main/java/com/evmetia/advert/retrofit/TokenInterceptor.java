/*
 * Rewrites each form-encoded POST: it copies the caller's fields and appends a timestamp, nonce,
 * app key, checksum, terminal, version, optional device token and token, then a sign. Each
 * appended value goes both into the new body and into a sorted map that addSign hashes. Other
 * requests pass through unchanged. On the way back it buffers the whole response body and reads a
 * copy, leaving the original readable.
 */
package com.evmetia.advert.retrofit;

import com.evmetia.advert.login.entity.User;
import com.evmetia.advert.util.MD5;
import com.evmetia.advert.util.TextUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class TokenInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String CHECKSUM_SECRET = "YOUR_CHECKSUM_SECRET";
    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    private static final Random NONCE_RANDOM = new SecureRandom();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Only a FormBody can be rebuilt field by field; GETs and multipart or other bodies go
        // straight to chain.proceed.
        if (request.method().equals("POST") && request.body() instanceof FormBody) {
            FormBody.Builder newFormBody = new FormBody.Builder();
            FormBody oldFormBody = (FormBody) request.body();

            // The TreeMap keeps sign inputs sorted by key; a repeated field name keeps only its
            // last value here, while the new body keeps every copy.
            Map<String, String> oldpms = new TreeMap<>();
            for (int i = 0; i < oldFormBody.size(); i++) {
                // The sign uses the decoded value, but the body re-adds the still-encoded value,
                // so the wire form of caller fields is unchanged.
                String values = URLDecoder.decode(oldFormBody.encodedValue(i), "UTF-8");
                oldpms.put(oldFormBody.encodedName(i), values);
                newFormBody.addEncoded(oldFormBody.encodedName(i), oldFormBody.encodedValue(i));
            }
            // The same curTime and nonce feed the body, the sign map and the checksum, so each is
            // generated once and reused.
            String curTime = getTimestamp();
            oldpms.put("curtime", curTime);
            newFormBody.addEncoded("curtime", curTime);

            String nonce = getRamdom();
            oldpms.put("nonce", nonce);
            newFormBody.addEncoded("nonce", nonce);

            oldpms.put("app_key", APP_KEY);
            newFormBody.addEncoded("app_key", APP_KEY);

            // The checksum is the lowercase hex SHA-1 of CHECKSUM_SECRET, then the nonce, then the
            // timestamp, with no separators.
            String checksum = SHA1(new StringBuffer().append(CHECKSUM_SECRET).append(nonce)
                    .append(curTime).toString());
            oldpms.put("checksum", checksum);
            newFormBody.addEncoded("checksum", checksum);

            oldpms.put("terminal", "android");
            newFormBody.addEncoded("terminal", "android");

            oldpms.put("version", User.getUser().getVersion());
            newFormBody.addEncoded("version", User.getUser().getVersion());

            // deviceToken and token are sent and signed only when TextUtil.isEmpty reports them
            // non-empty.
            if (!TextUtil.isEmpty(User.getUser().getDeviceToken())) {
                oldpms.put("deviceToken", User.getUser().getDeviceToken());
                newFormBody.addEncoded("deviceToken", User.getUser().getDeviceToken());
            }

            if (!TextUtil.isEmpty(User.getUser().getToken())) {
                oldpms.put("token", User.getUser().getToken());
                newFormBody.addEncoded("token", User.getUser().getToken());
            }
            // sign is added last and is not in oldpms itself; it covers the values of every other
            // field but not their keys.
            newFormBody.addEncoded("sign", addSign(oldpms));

            request = request.newBuilder().post(newFormBody.build()).build();//生成新的FORMBODY
        }

        Response response = chain.proceed(request);

        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // Requesting Long.MAX_VALUE bytes loads the entire body into the buffer, and reading a
        // clone leaves that buffer intact for the next reader.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();

        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }
        // 读取响应内容（不改变原响应）
        buffer.clone().readString(charset);

        return response;
    }
    public String getRamdom(){
        // A decimal integer from 0 to 99999 with no padding, so 42 becomes "42".
        return ""+NONCE_RANDOM.nextInt(100000);
    }
    public String SHA1(String decript) {
        try {
            MessageDigest digest = MessageDigest
                    .getInstance("SHA-1");
            digest.update(decript.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // 字节数组转换为 十六进制 数
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps a negative byte to 0–255; a one-digit result such as 0x0a
                // → "a" gets a leading zero, giving 40 hex chars for 20 bytes.
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            return hexString.toString().toLowerCase();
        } catch (Exception e) {
            return "签名错误！";
        }
    }

    protected String getTimestamp() {
        // Seconds since the epoch by integer division, for example 12345 ms gives "12".
        return "" + System.currentTimeMillis() / 1000;
    }

    /**
     * 添加签名：按键排序后拼接所有参数值并做 MD5
     */
    protected String addSign(Map<String, String> params) {
        // sortMapByKey returns null on empty input, but intercept always passes a map that already
        // holds its added fields.
        Map<String, String> tree = sortMapByKey(params);
        StringBuffer sb = new StringBuffer();
// 拼串
        sb.append(SIGN_SECRET);

        // Only values are joined, after SIGN_SECRET, in ascending key order: {b=2, a=1} gives
        // SIGN_SECRET + "1" + "2", with newlines stripped before MD5.
        for (Map.Entry<String, String> entry : tree.entrySet()) {
            sb.append(entry.getValue());
        }

        String oldstr = sb.toString();
        oldstr = oldstr.replaceAll("[\\n]", "");
        return MD5.getMessageDigest(oldstr.getBytes());
    }

    public Map<String, String> sortMapByKey(Map<String, String> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }
        Map<String, String> sortedMap = new TreeMap<String, String>(
                new MapKeyComparator());
        sortedMap.putAll(oriMap);
        return sortedMap;
    }

    class MapKeyComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }

    /**
     * Writes the body into a fresh buffer and decodes it as UTF-8; a null body gives "" and an
     * IOException gives a fixed text.
     */
    private String requestBodyToString(RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }

    }

}
