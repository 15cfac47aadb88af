package com.gartador.doctor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric's runner with the stand-in server started before the app (so the app's
 * api.base.url setting points at it) and shared with the tests, outside the sandbox (with Gson, so
 * that tests can read the server's JSON state).
 */
public class ServerRunner extends RobolectricTestRunner {

    public ServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StubServer.shared();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .doNotAcquirePackage("com.google.gson")
                // sandboxes are reused by a key that leaves out the packages above; a class makes
                // it differ from plain Robolectric tests' (whose sandbox holds its own server copy)
                .doNotAcquireClass("stubserver.StubServer")
                // Alipay's record of paid trades: one for the app's SDK and the server, which queries it
                .doNotAcquireClass("com.alipay.sdk.app.PaidTrades")
                .build();
    }
}
