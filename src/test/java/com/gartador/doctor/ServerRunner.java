package com.gartador.doctor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric's runner with the stand-in server started before the app (so the app's
 * api.base.url setting points at it) and shared with the tests, outside the sandbox.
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
                // a class entry too: sandboxes are told apart by these (not by packages), so the
                // server's tests never share one whose app read api.base.url before the server ran
                .doNotAcquireClass("stubserver.StubServer")
                .build();
    }
}
