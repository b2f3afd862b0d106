package com.belmedor.transportsystems;

/**
 * The app's own Application for the tests (robolectric.properties). Robolectric calls
 * onTerminate after every test, which a device never does, and AppContext's ends the process.
 */
public class TestApp extends AppContext {

    @Override
    public void onTerminate() {
    }
}
