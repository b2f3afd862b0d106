/*
 * Extends AppContext so each Robolectric test gets the app's own startup, with the server URL set
 * first, a registered Picasso provider and a termination that does nothing.
 */
package com.belmedor.transportsystems;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The app's own Application for the tests (robolectric.properties). Robolectric calls
 * onTerminate after every test, which a device never does, and AppContext's ends the process.
 * It also starts the library provider that the manifest declares, as a device does, and points the
 * app at the replacement server.
 */
public class TestApp extends AppContext {

    @Override
    public void onCreate() {
        TestSupport.server(); // before any backend URL constant is read
        super.onCreate();
        // Registered after super.onCreate, so AppContext's own setup has already run when the
        // provider appears.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.belmedor.transportsystems.com.squareup.picasso");
    }

    @Override
    public void onTerminate() {
    }
}
