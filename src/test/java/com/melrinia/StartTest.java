/*
 * Checks what launching the app leaves behind: all eight native modules registered with the React
 * context, MainActivity as its current activity, and the bundled database copied to the database
 * path.
 */
package com.melrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.melrinia.database.DatabaseHelper;
import com.melrinia.rnModules.AlarmModule;
import com.melrinia.rnModules.AppInfoModule;
import com.melrinia.rnModules.CookieModule;
import com.melrinia.rnModules.DatabaseModule;
import com.melrinia.rnModules.ShareModule;
import com.melrinia.rnModules.TrackErrorModule;
import com.melrinia.rnModules.TrackLogModule;
import com.melrinia.rnModules.UpdateModule;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void hostCreatesTheEightModulesWithMainActivityCurrent() {
        List<Class<? extends ReactContextBaseJavaModule>> modules = Arrays.asList(TrackLogModule.class,
                DatabaseModule.class, TrackErrorModule.class, AppInfoModule.class, AlarmModule.class,
                UpdateModule.class, CookieModule.class, ShareModule.class);
        for (Class<? extends ReactContextBaseJavaModule> moduleClass : modules) {
            assertNotNull(moduleClass.getSimpleName(), module(moduleClass));
        }
        // assertSame demands the very instance AppTest started, not just an equal one.
        assertSame(activity, reactContext.getCurrentActivity());
    }

    @Test
    public void bundledDatabaseIsCopiedOnFirstLaunch() throws Exception {
        File dbFile = MainApplication.getApp().getDatabasePath(DatabaseHelper.DB_NAME_20180927);
        // Polled through waitFor() because the file may still be growing when launch returns; 4096
        // is the exact size expected.
        waitFor(() -> dbFile.length() == 4096);
        assertEquals(4096, dbFile.length());
    }
}
