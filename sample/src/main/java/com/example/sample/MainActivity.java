/*
 * Activity with a window-focus override and a URL.openConnection call, both matched by the
 * plugin's bytecode rewrites.
 */
package com.example.sample;

public class MainActivity extends android.app.Activity {

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    Object open() throws Exception {
        return new java.net.URL("http://localhost/").openConnection();
    }
}
