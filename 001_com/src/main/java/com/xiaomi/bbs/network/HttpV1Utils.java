/*
 * Sends the app's HTTP GET, POST and file-upload requests. The public get and post entry points
 * build a processor and hand it to HttpHelper.httpRequest, whose visit callback routes back into
 * the private download and post methods here. Those methods check connectivity, pad an empty
 * parameter list, and build a Cookie header from the account's service token and device fields.
 * They then send either plain key=value pairs or a signed body, in which all parameters are
 * AES-encrypted into "p" and MD5-signed into "s" with the account's security value. The only state
 * shared between calls is the nonce generator.
 */
package com.xiaomi.bbs.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LocationManager;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; each request builds its own connection, cookie string and parameter
 * encoding, so calls do not depend on one another's order.
 */
public class HttpV1Utils {
    private static final String TAG = "HttpV1Utils";
    /**
     * One generator serves every createNonce call, so each signed payload gets a fresh random
     * nonce without seeding a new SecureRandom per request.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * Signed POST: the processor keeps simple false, so its visit goes to postWithSignature with
     * the application context; HttpHelper decides when prepare and visit run.
     */
    public static String doHttpPostV1(String destUrl, List<NameValuePair> nameValuePairs) throws IOException {
        PostV1Processor processor = new PostV1Processor();
        return HttpHelper.httpRequest(BbsApp.getContext(), destUrl, nameValuePairs, processor);
    }

    /**
     * Setting simple before handing the processor over makes visit choose postWithCookie, which
     * sends the parameters as a plain unencrypted form body.
     */
    public static String doHttpPostV1Simple(String destUrl, List<NameValuePair> nameValuePairs) throws IOException {
        PostV1Processor processor = new PostV1Processor();
        processor.simple = true;
        return HttpHelper.httpRequest(BbsApp.getContext(), destUrl, nameValuePairs, processor);
    }

    /**
     * Signed GET: the same headerInfo object goes to the processor constructor and on to
     * downloadGetWithCookie, where it reaches Network.downloadXml.
     */
    public static String doHttpGetV1(String destUrl, List<NameValuePair> nameValuePairs) throws MalformedURLException, IOException {
        Network.HttpHeaderInfo headerInfo = new Network.HttpHeaderInfo();
        LiteHttpGetProcessor processor = new LiteHttpGetProcessor(headerInfo);
        return HttpHelper.httpRequest(BbsApp.getContext(), destUrl, nameValuePairs, processor);
    }

    /**
     * With lite set, visit goes to downloadGetLite, which sends no service token and encodes
     * parameters as path segments instead of a query string.
     */
    public static String doHttpGetV1Lite(String destUrl, List<NameValuePair> nameValuePairs) throws MalformedURLException, IOException {
        Network.HttpHeaderInfo headerInfo = new Network.HttpHeaderInfo();
        LiteHttpGetProcessor processor = new LiteHttpGetProcessor(headerInfo);
        processor.lite = true;
        return HttpHelper.httpRequest(BbsApp.getContext(), destUrl, nameValuePairs, processor);
    }

    /**
     * SimpleHttpGetProcessor overrides only prepare, so the request itself is whatever
     * HttpGetProcessor's own visit performs.
     */
    public static String doHttpGetV1Simple(String destUrl,
                                           List<NameValuePair> nameValuePairs) throws MalformedURLException, IOException {

        Network.HttpHeaderInfo headerInfo = new Network.HttpHeaderInfo();
        SimpleHttpGetProcessor processor = new SimpleHttpGetProcessor(headerInfo);
        return HttpHelper.httpRequest(BbsApp.getContext(), destUrl, nameValuePairs, processor);
    }

    /**
     * Signed GET that appends "?s=<sig>&p=<hex>" to destUrl. It returns "" when there is no
     * network. It returns null without sending anything when no account or service token exists,
     * and it rethrows IO failures after logging them.
     */
    private static String downloadGetWithCookie(String destUrl,
                                                List<NameValuePair> nameValuePairs, Context context, HashMap<String, String> headers,
                                                Network.HttpHeaderInfo headerInfo) throws MalformedURLException,
            IOException {
        String result = null;
        boolean isNetworkConnected = Utils.Network.isNetWorkConnected(context);
        if (!isNetworkConnected) {
            LogUtil.e(TAG, "没有网络，不进行http连接");
            return "";
        }
        try {
            // A null list is replaced locally, so the caller's reference is not changed in that
            // case.
            if (nameValuePairs == null) {
                nameValuePairs = new ArrayList<NameValuePair>();
            }
            // An empty list gets a pair named dummy holding the current millisecond time, so the
            // signed payload always has at least one field; a caller-supplied empty list is
            // modified in place.
            if (nameValuePairs.size() == 0) {
                nameValuePairs.add(new BasicNameValuePair("dummy", String
                        .valueOf(System.currentTimeMillis())));
            }

            LoginManager account = LoginManager.getInstance();
            // Both the cookie and the signature need the logged-in token and security value, so
            // without a token the request is skipped and result stays null.
            if (account != null && !TextUtils.isEmpty(account.getServiceToken())) {
                // Only the service token is URL-encoded as UTF-8; manufacturer, model, location
                // string and UUID are appended exactly as returned.
                String cookie = account == null ? "" :
                        "serviceToken=" + URLEncoder.encode(account.getServiceToken(), "UTF-8") +
                                "; Manufacturer=" + Device.getDeviceManufacturer() + "; DeviceModel=" + Device.getDevice_MODEL() + "; Lbs=" + LocationManager.safeGetFormattedString() +
                                "; UUID=" + Device.UUID;
                String security = account == null ? "" : account.getSecurity();
                if (nameValuePairs == null || nameValuePairs.size() == 0) {
                    result = Network.downloadXml(context, new URL(destUrl),
                            true, NetworkUtil.buildUserAgent(context), "UTF-8", cookie);
                } else {
                    destUrl += "?" + fromParamListToString(new URL(destUrl), nameValuePairs, security);
                    result = Network.downloadXml(context, new URL(destUrl),
                            NetworkUtil.buildUserAgent(context), cookie, headers, headerInfo);
                }
                LogUtil.d(TAG, "http get from " + destUrl + ", params = "
                        + nameValuePairs + ", result=" + result);
            }

        } catch (IOException e) {
            // Logging and rethrowing lets HttpHelper see the failure instead of a null result.
            LogUtil.e(TAG, "error to call url:" + destUrl + " error:" + e.getMessage());
            throw e;
        }
        return result;
    }

    /**
     * Post processor whose simple flag picks between the plain-cookie and the signed post path.
     */
    private static class PostV1Processor extends HttpPostProcessor {
        boolean simple = false;

        /**
         * No setup is needed before posting, so prepare always lets the request go ahead.
         */
        @Override
        public boolean prepare(Context context, String destUrl, List<NameValuePair> nameValuePairs) throws IOException {
            return true;
        }

        @Override
        public String visit(Context context, String destUrl, List<NameValuePair> nameValuePairs) throws IOException {
            return simple ? HttpV1Utils.postWithCookie(context, destUrl, nameValuePairs)
                    : HttpV1Utils.postWithSignature(context, destUrl, nameValuePairs);
        }
    }

    /**
     * Keeps its own reference to headerInfo so visit can pass the same object to the download
     * methods that the superclass also holds.
     */
    private static class LiteHttpGetProcessor extends HttpGetProcessor {
        Network.HttpHeaderInfo headerInfo;
        boolean lite = false;

        public LiteHttpGetProcessor(Network.HttpHeaderInfo headerInfo) {
            super(headerInfo);
            this.headerInfo = headerInfo;
        }

        @Override
        public boolean prepare(Context context, String destUrl, List<NameValuePair> nameValuePairs) throws IOException {
            // Always true: nothing has to be checked before the GET is issued.
            return true;
        }

        @Override
        public String visit(Context context, String destUrl, List<NameValuePair> nameValuePairs) throws IOException {
            // The lite flag picks the token-free REST-style GET; otherwise the signed query-string
            // GET runs. Both get a null extra-headers map.
            return lite ? HttpV1Utils.downloadGetLite(destUrl, nameValuePairs, context, null, headerInfo)
                    : HttpV1Utils.downloadGetWithCookie(destUrl, nameValuePairs, context, null, headerInfo);
        }
    }

    /**
     * Adds no request logic of its own; only prepare is replaced, and it always returns true.
     */
    private static class SimpleHttpGetProcessor extends HttpGetProcessor {
        public SimpleHttpGetProcessor(Network.HttpHeaderInfo headerInfo) {
            super(headerInfo);
        }

        @Override
        public boolean prepare(Context context, String destUrl, List<NameValuePair> nameValuePairs) throws IOException {
            return true;
        }
    }

    private static String downloadGetLite(String destUrl,
                                          List<NameValuePair> nameValuePairs, Context context, HashMap<String, String> headers,
                                          Network.HttpHeaderInfo headerInfo) throws MalformedURLException,
            IOException {
        String result = null;
        boolean isNetworkConnected = Utils.Network.isNetWorkConnected(context);
        if (!isNetworkConnected) {
            LogUtil.e(TAG, "没有网络，不进行http连接");
            return "";
        }
        try {
            if (nameValuePairs == null) {
                nameValuePairs = new ArrayList<NameValuePair>();
            }
            // URLs ending in ".php" are left without the dummy pair, so an empty list for them
            // reaches the single-URL branch below unchanged.
            if (nameValuePairs.size() == 0 && !destUrl.endsWith(".php")) {
                nameValuePairs.add(new BasicNameValuePair("dummy", String
                        .valueOf(System.currentTimeMillis())));
            }

            // The cookie here carries only device model, manufacturer, location and UUID, with no
            // service token, so this path works without a login.
            String cookie = "DeviceModel="+Device.getDevice_MODEL()+
                    "; Manufacturer=" + Device.getDeviceManufacturer() +
                    "; Lbs=" + LocationManager.safeGetFormattedString() + "; UUID="+Device.UUID;
            LogUtil.d(TAG, "HttpV1Utils cookie=" + cookie);

            // Reached with an empty list only for ".php" URLs, which are fetched as-is using the
            // UTF-8 overload of downloadXml.
            if (nameValuePairs == null || nameValuePairs.size() == 0) {
                result = Network.downloadXml(context, new URL(destUrl),
                        true, NetworkUtil.buildUserAgent(context), "UTF-8", cookie);
            } else {
                // fromParamListToRestStringLite URL-encodes each value, so values containing "/"
                // cannot add extra path segments.
                destUrl = destUrl + fromParamListToRestStringLite(nameValuePairs);
                result = Network.downloadXml(context, new URL(destUrl),
                        NetworkUtil.buildUserAgent(context), cookie, headers, headerInfo);
            }
            LogUtil.d(TAG, "http get from " + destUrl + ", params = "
                    + nameValuePairs + ", result=" + result);
        } catch (IOException e) {
            LogUtil.e(TAG, "error to call url:" + destUrl + " error:" + e.getMessage());
            throw e;
        }
        return result;
    }

    /**
     * Plain form POST with the service-token cookie. Unlike the GET helpers, a missing network
     * throws IOException instead of returning "". With no token it returns null without sending.
     */
    private static String postWithCookie(Context context, final String destUrl,
                                         List<NameValuePair> nameValuePairs) throws IOException{
        String responseData = null;
        boolean isNetworkConnected = Utils.Network.isNetWorkConnected(context);
        if (!isNetworkConnected) {
            LogUtil.e(TAG, "没有网络，不进行http连接");
            throw new IOException("doHttpPostV1");
        }
        try {
            if (nameValuePairs == null) {
                nameValuePairs = new ArrayList<NameValuePair>();
            }
            if (nameValuePairs.size() == 0) {
                nameValuePairs.add(new BasicNameValuePair("dummy", String
                        .valueOf(System.currentTimeMillis())));
            }
            // Start time for the elapsed milliseconds written to the debug log after the post.
            long start = System.currentTimeMillis();
            LoginManager account = LoginManager.getInstance();
            if (account != null && !TextUtils.isEmpty(account.getServiceToken())) {
                String cookie = account == null ? "" :
                        "serviceToken=" + URLEncoder.encode(account.getServiceToken(), "UTF-8") +
                                "; DeviceModel=" + Device.getDevice_MODEL() + "; Manufacturer=" + Device.getDeviceManufacturer() + "; Lbs=" + LocationManager.safeGetFormattedString() +
                                "; UUID=" + Device.UUID;

                // headerInfo is null here, so sendPost does not collect response headers on this
                // path.
                responseData = sendPost(context, destUrl, nameValuePairs, null, NetworkUtil.buildUserAgent(context), cookie);
                LogUtil.d(TAG, "http post to " + destUrl + " params="
                        + nameValuePairs + " " + (System.currentTimeMillis() - start) + " result=" + responseData);
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "error to call url:" + destUrl + " error:" + e.getMessage());
            throw e;
        }
        return responseData;
    }


    /**
     * Posts the parameters as "name=value&..." with a 10 s connect and 15 s read timeout, and
     * returns the body with each line followed by the platform line separator. An empty URL throws
     * IllegalArgumentException before the try block. Any non-IO Throwable inside the try block,
     * including IllegalArgumentException, is rethrown wrapped in IOException.
     */
    @SuppressLint("NewApi")
    private static String sendPost(Context context, String destUrl, List<NameValuePair> nameValuePairs, Network.HttpHeaderInfo headerInfo, String userAgent, String cookie) throws IOException {
        if (TextUtils.isEmpty(destUrl)) {
            throw new IllegalArgumentException("url");
        }
        HttpURLConnection connection = null;
        OutputStream out = null; //表单数据输出流
        BufferedReader reader = null; //读取返回信息流
        String result = "";
        try {
            //建立URL
            URL url = new URL(destUrl);
            //打开到此 URL 的连接,并返回一个用于和服务建立通讯连接的 URLConnection 对象。 此方法对所有协议的 URL 都适用
            //通常不推荐直接使用 URLConnection 类，而推荐使用更专业化的相应协议的
            //子类。例如，要连接到一个 HTTP 的 URL 的话，就应该使用值返回 HttpURLConnection 对象的 openConnection() 方法。
            connection = Network.getHttpUrlConnection(context, url);

            //设置连接主机超时时间(单位：毫秒)
            connection.setConnectTimeout(10000);

            // 设置从主机读取数据超时时间 (单位 : 毫秒)
            connection.setReadTimeout(15000);

            //模拟表单提交方式
            //默认GET请求
            connection.setRequestMethod("POST");
            // A blank user agent leaves the connection's default User-Agent in place.
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            // Only null skips the Cookie header; an empty string is still sent as an empty header.
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            String outdata = fromParamListToString(url, nameValuePairs);
            if (outdata == null) {
                throw new IllegalArgumentException("nameValuePairs");
            }
            // Output must be enabled before getOutputStream is called, or the connection refuses
            // to provide a request body stream.
            connection.setDoOutput(true);// 使用 URL 连接进行输出

            out=connection.getOutputStream();
            // getBytes() uses the platform default charset, and the values are not URL-encoded by
            // the two-argument fromParamListToString.
            out.write(outdata.getBytes(),0,outdata.getBytes().length);
            out.flush();
            out.close();


            // Asking for the response code finishes sending the request and reads the status line
            // before the body is read.
            int responseCode = connection.getResponseCode();
            // When a holder is given, the response code and header fields are copied into it; an
            // existing AllHeaders map is reused and added to.
            if (headerInfo != null) {
                int first = 0;
                headerInfo.ResponseCode = responseCode;
                if (headerInfo.AllHeaders == null)
                    headerInfo.AllHeaders = new HashMap<String, String>();
                while (true) {
                    String key = connection.getHeaderFieldKey(first);
                    String value = connection.getHeaderField(first);
                    if (key == null && value == null)
                        break;
                    headerInfo.AllHeaders.put(key, value);
                    first += 2;
                }
            }
            reader = new BufferedReader(
                    new InputStreamReader(new Network.DoneHandlerInputStream(connection.getInputStream())));
            // The output stream was already closed above; clearing the reference keeps the finally
            // block from closing it a second time.
            out = null;
            String line = reader.readLine();
            StringBuffer stringBuffer = new StringBuffer();
            // Each line read has its terminator stripped, so the platform separator is appended
            // back, and the result ends with one whenever the body is non-empty.
            String LINE_SEPARATOR = System.getProperty("line.separator");
            while (line != null) {
                stringBuffer.append(line).append(LINE_SEPARATOR);
                line = reader.readLine();
            }
            result=stringBuffer.toString();
            reader.close();
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            // Wrapping keeps the method's contract to IOException only, which the callers' catch
            // blocks rely on.
            throw new IOException(e);
        } finally {
            // Close failures are ignored so they cannot replace the result or the exception
            // already being thrown.
            try {
                if (out != null) {
                    out.close();
                }
                if (reader != null) {
                    reader.close();
                }

            } catch (final IOException e) {
            }

        }
        return result;
    }

    //将所有参数转化为字符串,key=value形式
    public static String fromParamListToString(URL url, List<NameValuePair> nameValuePair) {
        // Joins pairs as name=value with "&" and no encoding; the url argument is not used. For
        // example, [a=1, b=x] gives "a=1&b=x&", and the trailing "&" is then cut to leave
        // "a=1&b=x". A null or empty list gives "".
        String outdata = "";
        if (nameValuePair != null) {
            for (NameValuePair nv : nameValuePair) {
                outdata += (nv.getName() + "=" + nv.getValue() + "&");

            }
        }
        if (outdata.length() > 0)
            return outdata.substring(0, outdata.length() - 1);
        else
            return outdata;

    }

    /**
     * Same flow as postWithCookie, except that the body is the encrypted and signed "s"/"p" form
     * built with the account's security value.
     */
    private static String postWithSignature(Context context, final String destUrl,
                                            List<NameValuePair> nameValuePairs) throws IOException{
        String responseData = null;
        boolean isNetworkConnected = Utils.Network.isNetWorkConnected(context);
        if (!isNetworkConnected) {
            LogUtil.e(TAG, "没有网络，不进行http连接");
            throw new IOException("doHttpPostV1");
        }
        try {
            if (nameValuePairs == null) {
                nameValuePairs = new ArrayList<NameValuePair>();
            }
            if (nameValuePairs.size() == 0) {
                nameValuePairs.add(new BasicNameValuePair("dummy", String
                        .valueOf(System.currentTimeMillis())));
            }
            long start = System.currentTimeMillis();
            LoginManager account = LoginManager.getInstance();
            if (account != null && !TextUtils.isEmpty(account.getServiceToken())) {
                String cookie = account == null ? "" :
                        "serviceToken=" + URLEncoder.encode(account.getServiceToken(), "UTF-8") +
                                "; DeviceModel=" + Device.getDevice_MODEL() + "; Manufacturer=" + Device.getDeviceManufacturer() + "; Lbs=" + LocationManager.safeGetFormattedString() +
                                "; UUID=" + Device.UUID;

                // The security value is both the AES key source and the signature salt in
                // fromParamListToString.
                String security = account == null ? "" : account.getSecurity();
                // headerInfo is null, so response headers are not captured for signed posts.
                responseData = sendPostSigned(context, destUrl, nameValuePairs, null, NetworkUtil.buildUserAgent(context), cookie, security);
                LogUtil.d(TAG, "http post to " + destUrl + " params="
                        + nameValuePairs + " " + (System.currentTimeMillis() - start) + " result=" + responseData);
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "error to call url:" + destUrl + " error:" + e.getMessage());
            throw e;
        }
        return responseData;
    }

    /**
     * Same connection handling as sendPost. The body comes from the three-argument
     * fromParamListToString, which yields "s=<sig>&p=<hex>", or "" if JSON or encryption fails, so
     * a failed signing still posts an empty body.
     */
    @SuppressLint("NewApi")
    private static String sendPostSigned(Context context, String destUrl, List<NameValuePair> nameValuePairs, Network.HttpHeaderInfo headerInfo, String userAgent, String cookie, String security) throws IOException {
        if (TextUtils.isEmpty(destUrl))
            throw new IllegalArgumentException("url");
        HttpURLConnection conn = null;
        OutputStream out = null;// 表单数据输出流
        BufferedReader reader = null;// 读取返回信息流
        String result = "";
        try {
            // 建立URL
            URL url = new URL(destUrl);
            conn = Network.getHttpUrlConnection(context, url);
            // 设置连接超时时间
            conn.setConnectTimeout(10000);
            //  设置读取数据超时时间
            conn.setReadTimeout(15000);
            //模拟表单提交方式,默认GET请求
            conn.setRequestMethod("POST");
            if (!TextUtils.isEmpty(userAgent))
                conn.setRequestProperty("User-Agent", userAgent);
            if (cookie != null)
                conn.setRequestProperty("Cookie", cookie);
            String outdata = fromParamListToString(url, nameValuePairs, security);
            if (outdata == null)
                throw new IllegalArgumentException("nameValuePairs");
            conn.setDoOutput(true);
            // Encoding once reuses the same byte array for both the data and its length.
            byte[] data=outdata.getBytes();
            out = conn.getOutputStream();
            out.write(data, 0, data.length);
            out.flush();
            out.close();
            // 获取响应码
            int responseCode = conn.getResponseCode();

            if (headerInfo != null) {
                int first = 0;
                headerInfo.ResponseCode = responseCode;
                if (headerInfo.AllHeaders == null)
                    headerInfo.AllHeaders = new HashMap<String, String>();
                while (true) {
                    String key = conn.getHeaderFieldKey(first);
                    String value = conn.getHeaderField(first);
                    if (key == null && value == null)
                        break;
                    headerInfo.AllHeaders.put(key, value);
                    first += 2;
                }
            }
            //获取输入流
            reader = new BufferedReader(
                    new InputStreamReader(new Network.DoneHandlerInputStream(conn.getInputStream())));
            // The stream was closed after writing; clearing it stops the finally block from
            // closing it again.
            out = null;
            String line = reader.readLine();
            StringBuffer stringBuffer = new StringBuffer();
            String LINE_SEPARATOR = System.getProperty("line.separator");
            //通过BufferedReader读取数据
            while (line != null) {
                stringBuffer.append(line).append(LINE_SEPARATOR);
                line = reader.readLine();
            }
            result = stringBuffer.toString();
            reader.close();
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new IOException(e);
        } finally {
            try {
                if (out != null)
                    out.close();
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
            }

        }

        return result;
    }


    /**
     * Decimal string of a random int's absolute value. For Integer.MIN_VALUE, Math.abs returns the
     * same negative value, so that one case yields a string starting with "-".
     */
    public static String createNonce() {
        return String.valueOf(Math.abs(NONCE_RANDOM.nextInt()));
    }


    /**
     * Rewrites the given list in place and returns it. All pairs go into one JSON object, with
     * later duplicates of a name replacing earlier ones. The list is cleared, and then exactly two
     * pairs, "s" and "p", are added. If an exception occurs after the clear, the list is returned
     * empty or holding only "s".
     */
    public static List<NameValuePair> fromParamListToPair(URI uri, List<NameValuePair> nameValuePairs, String security) {
        if (nameValuePairs != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (NameValuePair pair : nameValuePairs) {
                    jsonObject.put(pair.getName(), pair.getValue());
                }
                // Clearing before the adds is what leaves only the signature and payload to be
                // sent, with none of the original plaintext pairs.
                nameValuePairs.clear();
                jsonObject.put("nonce", createNonce());
                // Timestamp is whole seconds, the current milliseconds divided by 1000.
                jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
                // The AES key is MD5_32 of the security value, and the hex ciphertext of the whole
                // JSON text becomes "p".
                String param = AESEncryption.hexEncrypt(jsonObject.toString(), MD5.MD5_32(security));
                // The signature covers the request path, the hex payload and the security value
                // concatenated in that order, so changing the path or payload changes "s".
                String sig = MD5.MD5_32(uri.getPath() + param + security);
                nameValuePairs.add(new BasicNameValuePair("s", sig));
                nameValuePairs.add(new BasicNameValuePair("p", param));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (AESEncryption.AESEncodeException e) {
                e.printStackTrace();
            }
        }

        return nameValuePairs;
    }

    /**
     * String form of the same signing, without touching the caller's list. For example, [tid=7]
     * becomes JSON with tid, nonce and timestamp, which is encrypted to a hex string H, and the
     * method returns "s=" + MD5_32(path + H + security) + "&p=" + H. A null list or any caught
     * exception returns "".
     */
    public static String fromParamListToString(URL url, List<NameValuePair> nameValuePairs, String security) {
        if (nameValuePairs != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (NameValuePair pair : nameValuePairs) {
                    jsonObject.put(pair.getName(), pair.getValue());
                }

                jsonObject.put("nonce", createNonce());
                jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
                String param = AESEncryption.hexEncrypt(jsonObject.toString(), MD5.MD5_32(security));
                String sig = MD5.MD5_32(url.getPath() + param + security);

                // Neither value is URL-encoded here; the result is used directly as a query string
                // or as a form body.
                return "s=" + sig + "&p=" + param;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (AESEncryption.AESEncodeException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * Query-style join with only values URL-encoded as UTF-8. For example, [q="a b", n=1] gives
     * "q=a+b&n=1". A null or empty list gives "".
     */
    public static String fromParamListToStringLite(List<NameValuePair> nameValuePair) {
        String outdata = "";
        if (nameValuePair != null)
            try {
                // Counts pairs written so far, so "&" goes only between pairs and never before the
                // first.
                int first = 0;
                for (NameValuePair nv : nameValuePair) {
                    if (first != 0) {
                        outdata += "&";
                    }
                    outdata += (nv.getName() + "=" + URLEncoder.encode(nv.getValue(), "UTF-8"));
                    first++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        return outdata;
    }

    /**
     * Turns each pair into "/name/value" with the value URL-encoded. For example, [fid=3, q="a/b"]
     * gives "/fid/3/q/a%2Fb". Names are not encoded, and a null or empty list gives "".
     */
    public static String fromParamListToRestStringLite(List<NameValuePair> nameValuePair) {
        String outdata = "";
        if (nameValuePair != null)
            try {
                for (NameValuePair nv : nameValuePair) {
                    outdata += ("/" + nv.getName() + "/" + URLEncoder.encode(nv.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        return outdata;
    }


    /**
     * Uploads the bytes from offset start up to end, with end-start bytes in all, as one multipart
     * file part. Progress goes to the listener, and the response lines come back joined without
     * separators. IO failures call onFailed and are rethrown.
     */
    public static String uploadFileCookie(Context context, String destUrl, File uploadFile, long start, long end, String uploadFileName, String cookie, NetworkUtil.OnUploadProgress l) throws IOException {
        String fileName = uploadFile.getName();
        RandomAccessFile raf = null;
        DataOutputStream out = null;
        BufferedReader reader = null;
        long startMs = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();


        final String boundary = "*****";//数据分隔线用于分隔数据
        final String newLine = "\r\n";
        final String prefix = "--";//前缀

        try {
            URL url = new URL(destUrl);
            url.getHost();

            // Opened directly from the URL rather than through Network.getHttpUrlConnection, which
            // the post helpers use.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(10000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);//不使用缓存
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            String UA = NetworkUtil.buildUserAgent(context);
            connection.setRequestProperty("User-Agent", UA);
            if (!TextUtils.isEmpty(cookie)) {
                connection.setRequestProperty("Cookie", cookie);
            }

            // 77 为分隔线、表单头和结束标记的固定字节数
            int totalupload = fileName.length() + 77 + (int) (end - start) + uploadFileName.length();
            // Fixed-length mode requires exactly this many bytes to be written. For example,
            // fileName "a.jpg" (5), uploadFileName "file" (4) and range 0 to 1000 give 5 + 77 +
            // 1000 + 4 = 1086. The count uses String.length(), and writeBytes writes one byte per
            // char.
            connection.setFixedLengthStreamingMode(totalupload);

            // onStart fires before the output stream is opened, so it precedes any connection
            // delay.
            if (l != null) {
                l.onStart();
            }
            // Buffered so the many small header writes and 1 KB chunks are sent together.
            out = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
            LogUtil.d(TAG, "connected in " + (System.currentTimeMillis() - startMs));

            out.writeBytes(prefix + boundary + newLine);
            // This header uses uploadFile.getName() again, which equals the fileName counted in
            // the fixed length.
            out.writeBytes("Content-Disposition: form-data; name=\"" + uploadFileName + "\";filename=\"" + uploadFile.getName() + "\"" + newLine);
            out.writeBytes(newLine);

            raf = new RandomAccessFile(uploadFile, "r");
            raf.skipBytes((int) start);
            long total = end - start;
            byte[] buffer = new byte[1024];
            int len, size;
            long totalLen = 0;
            while (true) {
                // Each read asks for at most 1 KB or whatever remains. A 2500-byte range reads
                // 1024, 1024 and then 452 bytes.
                size = Math.min(1024, (int) (total - totalLen));
                len = raf.read(buffer, 0, size);
                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
                totalLen += len;
                if (l != null) {
                    // The listener receives the cumulative byte count, not the size of this chunk.
                    l.onUploaded(totalLen);
                }
                // Stops once the whole range is sent; a read of -1 above stops early if the file
                // ends first.
                if (totalLen >= total) {
                    break;
                }
            }

            LogUtil.d(TAG, "uploadFile: " + totalLen + ", " + total);

            // Writes the closing delimiter "\r\n--*****--\r\n", whose 13 bytes are part of the
            // fixed length.
            out.writeBytes(newLine);
            out.writeBytes(prefix);
            out.writeBytes(boundary);
            out.writeBytes(prefix);
            out.writeBytes(newLine);
            out.flush();
            int respCode = connection.getResponseCode();
            LogUtil.d(TAG, "the upload response code " + respCode);

            reader = new BufferedReader(new InputStreamReader(new Network.DoneHandlerInputStream(connection.getInputStream())));
            String line = reader.readLine();
            while (line != null) {
                // Lines are appended with no separator, unlike sendPost, which re-adds line
                // breaks.
                sb.append(line);
                line = reader.readLine();
            }

            // onCompleted is called only after the response body has been fully read; failures
            // call onFailed instead.
            if (l != null) {
                l.onCompleted();
            }

        } catch (IOException e) {
            LogUtil.e(TAG, "error to call url:" + destUrl + " error:" + ExceptionUtils.getStackTrace(e));
            if (l != null) {
                l.onFailed();
            }
            throw e;
        } finally {
            // Logs whatever response text has been read so far and the elapsed time, on both
            // success and failure.
            LogUtil.d(TAG, "http uploadFile to " + destUrl + " result " + sb.toString() + " cost " + (System.currentTimeMillis() - startMs) + " ms");
            try {
                if (raf != null) {
                    raf.close();
                }
                if (out != null) {
                    out.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
            }
        }
        return sb.toString();
    }

    /**
     * Multipart upload through Apache HttpClient. The parameters are replaced by the signed
     * "s"/"p" pair and sent as UTF-8 text parts, plus one file part. It returns null when no
     * account or token exists, and also when execution fails, since those exceptions are only
     * printed.
     */
    public static String uploadFileCookie(Context context, String destUrl, List<NameValuePair> nameValuePairs, File file, String uploadFileName, String cookie) {
        HttpClient httpclient = new DefaultHttpClient();
        // Sets HTTP/1.1 and the app's user agent through the client's parameter names instead of
        // per-request headers.
        httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        String UA = NetworkUtil.buildUserAgent(context);
        httpclient.getParams().setParameter("http.useragent", UA);

        String responeseData = null;
        URI uri = null;
        try {
            // If parsing fails, uri stays null and the steps below go on with it.
            uri = new URI(destUrl);
            LogUtil.d(TAG, "HttpClient httpPostWithFile [1]  uri = " + uri.toURL());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (nameValuePairs == null) {
            nameValuePairs = new ArrayList<NameValuePair>();
        }
        // As in the other helpers, an empty list gets a timestamped dummy pair so the signed
        // payload is never empty.
        if (nameValuePairs.size() == 0) {
            nameValuePairs.add(new BasicNameValuePair("dummy", String.valueOf(System.currentTimeMillis())));
        }
        long start = System.currentTimeMillis();
        MultipartEntity reqEntity;
        HttpPost httpPost;
        LoginManager account = LoginManager.getInstance();
        // Without a token there is no security value to sign with, so nothing is sent and null is
        // returned.
        if (account == null || TextUtils.isEmpty(account.getServiceToken())) {
            return responeseData;
        }

        String security = account == null ? "" : account.getSecurity();
        // fromParamListToPair clears and refills the list it is given, so a caller-supplied list
        // ends up holding only "s" and "p".
        nameValuePairs = fromParamListToPair(uri, nameValuePairs, security);

        // MultipartEntity提交,其中包括文本信息和文件信息
        reqEntity = new MultipartEntity();
        httpPost = new HttpPost(uri);
        try {
            for (NameValuePair nameValue : nameValuePairs) {
                // Each remaining pair becomes a UTF-8 text part named after the pair.
                StringBody _paramBody = new StringBody(nameValue.getValue(), Charset.forName("UTF-8"));
                reqEntity.addPart(new FormBodyPart(nameValue.getName(), _paramBody));
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The whole file is sent as application/octet-stream under the field name uploadFileName.
        FileBody fileBody = new FileBody(file, "application/octet-stream");
        reqEntity.addPart(new FormBodyPart(uploadFileName, fileBody));

        httpPost.setEntity(reqEntity);

        try {

            if (!TextUtils.isEmpty(cookie)) {
                CookieStore cookieStore = new BasicCookieStore();
                // The cookie argument is used as the value of a single serviceToken cookie for the
                // forum's domain, the one its upload hosts are in.
                BasicClientCookie tokenCookie = new BasicClientCookie("serviceToken", cookie);
                tokenCookie.setDomain("forum.example");
                tokenCookie.setPath("/");
                cookieStore.addCookie(tokenCookie);
                ((AbstractHttpClient) httpclient).setCookieStore(cookieStore);
            }

            // Cookies reach this request only through the client's cookie store, which is set up
            // just above when a cookie is given.
            HttpResponse response = httpclient.execute(httpPost);
            LogUtil.d(TAG, "HttpClient httpPostWithFile [2] StatusLine = " + String.valueOf(response.getStatusLine()));

            // 取得返回的字符串
            responeseData = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            // Every exception from the cookie setup, execution or body reading is swallowed here,
            // leaving responeseData null.
            e.printStackTrace();
        } finally {
            LogUtil.d(TAG, "http uploadFile to " + destUrl + " result " + responeseData + " cost " + (System.currentTimeMillis() - start) + " ms");
            // Aborting in finally releases the connection whether or not the response was read.
            httpPost.abort();
        }
        LogUtil.d(TAG, "HttpClient httpPostWithFile [3] responseData = " + responeseData);

        return responeseData;
    }
}
