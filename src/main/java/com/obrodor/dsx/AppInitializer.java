/*
 * Startup step that receives the Application and configures one service with it.
 */
package com.obrodor.dsx;

import android.app.Application;

public interface AppInitializer {
    void init(Application app);
}
