/*
 * Builds a shared cookie map and writes it into the WebView cookie store, and reads a domain's
 * cookies back as a map. The map is the common request header map with a fixed "kua" entry added.
 * It is saved either for the top domain derived from a URL or for the default HTTP_COOKIE_DOMAIN,
 * always through CookiesUtil.saveCookie.
 */
package com.melrinia.cookie;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melrinia.utils.CommonHeaderUtils;

import java.util.Map;

public class CookiesManager {
    private static final String TAG = "CookiesManager";
    /**
     * Counted in hours, because getExpireString adds it to HOUR_OF_DAY: 30 * 24 = 720 hours, so
     * cookies expire 30 days after they are saved.
     */
    public static final int COOKIE_EXPIRE = 30 * 24;                           //过期时间
    public static String HTTP_COOKIE_DOMAIN = "cookie-host.example";

    public static void saveCommonCookiesByUrl(Context context, String url) throws Exception {
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "saveCommonCookiesByUrl err: url is null");
            return;
        }
        // A file URL, or a host that matches no known suffix, yields "". saveCookie then returns
        // without writing anything.
        String domain = CookiesUtil.getCookieTopDomainByUrl(url);
        CookiesUtil.saveCookie(context, domain, getCommonCookieMap(context));
    }

    public static void saveCommonCookies(Context context) throws Exception {
        CookiesUtil.saveCookie(context, HTTP_COOKIE_DOMAIN, getCommonCookieMap(context));
    }

    private static Map<String, String> getCommonCookieMap(Context context) {
        Map<String, String> cookies = CommonHeaderUtils.getCommonHeader(context.getApplicationContext());
        if (cookies != null) {
            // Adds the entry to the map returned by the header helper. A null map is passed
            // through, and saveCookie ignores it.
            cookies.put("kua","kyapp");
        }
        return cookies;
    }

    public static Map<String, String> getCookieByUrl(String url) throws Exception {
        String domain = HTTP_COOKIE_DOMAIN;
        if (!TextUtils.isEmpty(url)) {
            // An empty url keeps the default domain.
            domain = CookiesUtil.getCookieTopDomainByUrl(url);
        }

        // getCookie gives null when nothing is stored for the domain. convertCookieStrToMap then
        // throws IllegalArgumentException rather than returning an empty map.
        return CookiesUtil.convertCookieStrToMap(CookiesUtil.getCookieByDomain(domain));
    }

    private static String nvl(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            return str;
        }
    }

}
