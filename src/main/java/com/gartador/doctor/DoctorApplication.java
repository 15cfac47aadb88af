/*
 * The application class, which keeps a static reference to itself once created and sets up storage
 * paths and the HTTP base URL.
 */
package com.gartador.doctor;

import aio.yftx.library.SApplication;
import aio.yftx.library.http.ServiceFactory;

/**
 * 应用入口
 */
public class DoctorApplication extends SApplication {

    public static DoctorApplication instance;

    public static DoctorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Directories are created first, and then the service factory is pointed at the base URL
        // from AppPaths.
        AppPaths.init(this);
        ServiceFactory.setBaseUrl(AppPaths.apiBaseUrl);
    }
}
