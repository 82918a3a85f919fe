/*
 * Checks three report modules on Robolectric: TrackLogModule and TrackErrorModule are judged by
 * the newest line logged under StatService's tag, and AppInfoModule by the map it hands its
 * callback.
 */
package com.melrinia.rnModules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.facebook.react.bridge.JavaOnlyMap;
import com.melrinia.AppTest;
import com.tencent.stat.StatService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

public class ReportModulesTest extends AppTest {

    /**
     * Reads the newest entry logged under StatService.TAG, so each assertion sees what the call
     * just before it logged; it throws if nothing was logged under that tag.
     */
    private static String lastStatLine() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(StatService.TAG);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void trackSendsEventWithAttributes() {
        module(TrackLogModule.class).track("open", JavaOnlyMap.of("page", "home"));
        assertEquals("event open {page=home}", lastStatLine());
        // The null "ref" value is expected to be left out of the logged attributes, so the line
        // shows only page=list.
        module(TrackLogModule.class).track("open", JavaOnlyMap.of("page", "list", "ref", null));
        assertEquals("event open {page=list}", lastStatLine());
    }

    @Test
    public void reportSendsAttributesAsJson() throws Exception {
        // 12.0 is a double, the way JS numbers arrive; getInt below accepts it as 12.
        module(TrackErrorModule.class).report(JavaOnlyMap.of("msg", "boom", "line", 12.0));
        String line = lastStatLine();
        assertTrue(line, line.startsWith("property "));
        JSONObject json = new JSONObject(line.substring("property ".length()));
        assertEquals("boom", json.getString("msg"));
        assertEquals(12, json.getInt("line"));
    }

    @Test
    public void fetchGivesTheRunningAppsCommonHeader() {
        // The one-element array lets the lambda store the map, since a captured local must be
        // effectively final.
        HashMap<String, Object>[] header = new HashMap[1];
        module(AppInfoModule.class).fetch(args -> header[0] = ((JavaOnlyMap) args[0]).toHashMap());
        assertEquals("com.melrinia", header[0].get("packageName"));
        assertEquals("1.0", header[0].get("versionName"));
        // versionCode is expected as the string "1", not as a number.
        assertEquals("1", header[0].get("versionCode"));
        assertEquals(Build.VERSION.RELEASE, header[0].get("osVersion"));
        assertEquals(Build.MODEL, header[0].get("model"));
    }
}
