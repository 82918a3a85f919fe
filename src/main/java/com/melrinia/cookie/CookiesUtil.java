/*
 * Writes name/value pairs into the WebView CookieManager and reads them back. Each pair becomes a
 * quoted cookie string with a domain, the path "/" and an expiry COOKIE_EXPIRE hours ahead. Every
 * save batch ends with a CookieSyncManager sync. Reading splits a domain's "a=1; b=2" cookie
 * header into a map. getCookieTopDomainByUrl reduces a URL's host to a leading-dot domain, using a
 * fixed list of suffixes. The public save methods reject an empty domain or an empty map before
 * the internal loops run.
 */
package com.melrinia.cookie;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * cookie util
 */
public class CookiesUtil {
    private static final String TAG = "CookiesUtil";

    public static void saveCookie(Context context, String domain, Map<String, String> cookies) throws Exception {
        // An empty domain or a null or empty map is a silent no-op, not an error.
        if (TextUtils.isEmpty(domain) || cookies == null || cookies.size() == 0) {
            return;
        }
        saveCookieInternal(context, domain, cookies);
    }

    /**
     * There should be used to wrap saveCookie : do some check
     */
    public static void saveCookieO(Context context, String domain, Map<String, Object> cookies) throws Exception {
        if (TextUtils.isEmpty(domain) || cookies == null || cookies.size() == 0) {
            return;
        }
        saveCookieInternalO(context, domain, cookies);
    }

    /**
     * Casts each value to String. A non-String value throws ClassCastException midway, after
     * earlier entries were already set but before the sync runs.
     */
    private static void saveCookieInternalO(Context context, String domain, Map<String, Object> cookies) {
        Iterator<Map.Entry<String, Object>> iterator = cookies.entrySet().iterator();
        // createInstance must run before CookieSyncManager.getInstance() below, which throws
        // IllegalStateException when no instance was created.
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager manager = CookieManager.getInstance();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> item = iterator.next();
            String cookieString = generateCookieString(item.getKey(), (String)item.getValue(), domain);
            Log.d(TAG, "save cookie : " + cookieString);
            manager.setCookie(domain, cookieString);
        }

        CookieSyncManager.getInstance().sync();
    }

    private static void saveCookieInternal(Context context, String domain, Map<String, String> cookies) {
        Iterator<Map.Entry<String, String>> iterator = cookies.entrySet().iterator();
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager manager = CookieManager.getInstance();
        while (iterator.hasNext()) {
            Map.Entry<String, String> item = iterator.next();
            String cookieString = generateCookieString(item.getKey(), item.getValue(), domain);
            Log.d(TAG, "save cookie : " + cookieString);
            manager.setCookie(domain, cookieString);
        }

        CookieSyncManager.getInstance().sync();
    }

    public static String getCookieByDomain(String domain) {
        return CookieManager.getInstance().getCookie(domain);
    }

    public static Map<String, String> convertCookieStrToMap(String cookieStr) throws Exception {
        if (TextUtils.isEmpty(cookieStr)) {
            throw new IllegalArgumentException("cookies is null");
        }
        // Example: "a=1; b=x=y" splits into "a=1" and " b=x=y". The limit of 2 at the inner split
        // keeps "x=y" whole as the value of "b". An input of only separators, such as ";;", yields
        // an empty array because split drops trailing empty strings.
        String[] datas = cookieStr.split(";");
        if (datas.length == 0) {
            throw new Exception("Invalid cookie");
        }
        Map<String, String> cookies = new HashMap<String, String>();
        for (String coo : datas) {
            String[] splitData = coo.split("=", 2);
            // With a limit of 2 the result never has more than two elements. A part without "="
            // gives one element, so it is logged and skipped.
            if (2 != splitData.length) {
                Log.e("Cookies", "Invalid cookie: missing name and value. " + coo);
                if (splitData.length < 2) {
                    continue;
                }
            }
            cookies.put(splitData[0].trim(), splitData[1].trim());
        }
        return cookies;
    }

    /**
     * Example: key "uid", value "7", domain ".example.com" gives uid="7";
     * domain=.example.com;path="/";expires="<GMT time>". The closing quote of the value comes from
     * domainStr.
     */
    private static String generateCookieString(String key, String value, String domain) {
        String domainStr = "\"; domain=" + domain;
        String expireStr = ";path=\"/\";expires=\"" + getExpireString() + "\"";
        return key + "=\"" + value + domainStr + expireStr;
    }

    private static String getExpireString() {
        Calendar c = Calendar.getInstance();
        // Adds 720 hours to the current local time. toGMTString then formats that instant in GMT.
        c.add(Calendar.HOUR_OF_DAY, CookiesManager.COOKIE_EXPIRE);
        String expire = c.getTime().toGMTString();
        Log.d(TAG, "getExpireString: expire=" + expire);
        return expire;
    }

    // top domain  startOf "." : empty on error
    private static final String WEB_ADDRESS_SCHEME_FILE = "file://";
    public static String getCookieTopDomainByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "getCookieTopDomainByUrl err: url is null");
            return "";
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() + "://";
        if (WEB_ADDRESS_SCHEME_FILE.equals(scheme)) {
            Log.d(TAG, "getCookieTopDomainByUrl: ignore file scheme");
            return "";
        }
        String domain = uri.getHost();
        // 顶级域名后缀
        String topExt = "com\\.cn|com|cn|net|org|biz|info|cc|tv|io";
        Pattern pattern = Pattern.compile("\\.?[^\\.]+\\.(" + topExt + ")$", Pattern.CASE_INSENSITIVE);
        // A URL without a host, such as one with no scheme, gives null. It is matched as "", so
        // the method returns "".
        Matcher matcher = pattern.matcher(domain == null ? "" : domain);
        if(!matcher.find()) {
            Log.d(TAG, "getCookieTopDomainByUrl: can not find string by regex");
            return "";
        }
        String topDomain = matcher.group();
        if (!topDomain.startsWith(".")) {
            topDomain = "." + topDomain;
        }
        Log.d(TAG, "getCookieTopDomainByUrl: topDomain=" + topDomain);
        return topDomain;
    }
}
