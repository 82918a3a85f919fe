/*
 * Hosts the React Native root view for the JS component registered under the name "melrinia".
 */
package com.melrinia;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "melrinia";
    }
}
