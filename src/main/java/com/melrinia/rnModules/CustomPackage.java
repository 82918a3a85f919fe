/*
 * Registers the app's native bridge modules with React Native. createNativeModules builds one
 * instance of each of the eight modules against the given context. createViewManagers returns an
 * empty list because the package supplies no views.
 */
package com.melrinia.rnModules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 ### 功能

  - JS与原生交互功能模块的包

  - 此Package不依赖原生的ViewManager，只提供功能模块（而非提供复杂的Component）

 ### 注意:

  - 如果并不是写的新的Component,而是为新的功能模块提供JS的接口，则在独立的包里面管理
*/
public class CustomPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        // JavaScript reaches each module by the name its getName returns, not by its position in
        // this list.
        modules.add(new TrackLogModule(reactContext));
        modules.add(new DatabaseModule(reactContext));
        modules.add(new TrackErrorModule(reactContext));
        modules.add(new AppInfoModule(reactContext));
        modules.add(new AlarmModule(reactContext));
        modules.add(new UpdateModule(reactContext));
        modules.add(new CookieModule(reactContext));
        modules.add(new ShareModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
