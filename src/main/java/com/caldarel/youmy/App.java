/*
 * Application subclass that gives the framework a base context passed through Locales.wrap, then
 * runs one-time startup setup in a fixed order when the process is created.
 */
package com.caldarel.youmy;

import android.app.Application;
import android.content.Context;

import com.caldarel.youmy.notify.Notifier;
import com.caldarel.youmy.util.Crash;
import com.caldarel.youmy.util.Locales;
import com.caldarel.youmy.util.ThemeManager;
import com.caldarel.youmy.util.Ui;
import com.caldarel.youmy.util.Wallpapers;

public class App extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping happens here, before super, so every later use of this application context sees
        // the wrapped context.
        super.attachBaseContext(Locales.wrap(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Ui.loadFonts(this);
        Locales.prime(this);
        Wallpapers.load(this);
        Crash.install(this);
        ThemeManager.get(this);
        Notifier.ensureChannel(this);
    }
}
