/*
 * Checks cookie storage through CookieModule and CookiesManager, reading back through
 * getCookieByUrl with null for the default domain or with a URL.
 */
package com.melrinia.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.webkit.CookieManager;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.melrinia.AppTest;
import com.melrinia.MainApplication;
import com.melrinia.rnModules.CookieModule;

import org.junit.Test;

import java.util.Map;

public class CookiesTest extends AppTest {

    @Test
    public void addThenRemoveCookies() throws Exception {
        CookieModule cookies = module(CookieModule.class);
        cookies.add(JavaOnlyMap.of("uid", "42", "sid", "s-1"));
        Map<String, String> stored = CookiesManager.getCookieByUrl(null);
        // Stored values come back wrapped in double quotes.
        assertEquals("\"42\"", stored.get("uid"));
        assertEquals("\"s-1\"", stored.get("sid"));

        cookies.remove(JavaOnlyArray.of("sid"));
        stored = CookiesManager.getCookieByUrl(null);
        // A removed cookie still reads back, now with an empty quoted value, while the others stay
        // as they were.
        assertEquals("\"\"", stored.get("sid"));
        assertEquals("\"42\"", stored.get("uid"));
    }

    @Test
    public void commonCookiesForDefaultDomainAndUrlTopDomain() throws Exception {
        Context context = MainApplication.getApp();
        CookiesManager.saveCommonCookies(context);
        Map<String, String> stored = CookiesManager.getCookieByUrl(null);
        assertEquals("\"kyapp\"", stored.get("kua"));
        assertEquals("\"com.melrinia\"", stored.get("packageName"));

        // Cookies saved for one host are read back from a different host under the same top
        // domain.
        CookiesManager.saveCommonCookiesByUrl(context, "https://m.example.com/a");
        stored = CookiesManager.getCookieByUrl("https://www.example.com/b");
        assertEquals("\"kyapp\"", stored.get("kua"));
        assertEquals("\"1.0\"", stored.get("versionName"));
    }

    @Test
    public void fileUrlOrUnknownTopDomainStoresNothing() throws Exception {
        Context context = MainApplication.getApp();
        // Neither a file URL nor a host with an unrecognised top domain may leave any cookie in
        // the WebView store.
        CookiesManager.saveCommonCookiesByUrl(context, "file:///sdcard/page.html");
        CookiesManager.saveCommonCookiesByUrl(context, "https://example.invalid/a");
        assertFalse(CookieManager.getInstance().hasCookies());
    }
}
