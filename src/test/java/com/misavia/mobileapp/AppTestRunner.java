package com.misavia.mobileapp;

import com.misavia.standin.StandInServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner of the app's tests. It starts the stand-in backend (stubs/server) before any sandbox exists,
 * and keeps the package com.misavia.standin out of every sandbox class loader, so all sandboxes of the JVM share
 * one server and one State. Only JDK types should cross that line (State.lastOtp() gives a String): a sandbox
 * has its own Gson, jjwt, … classes.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StandInServer.ensureStarted();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.misavia.standin.")
                .build();
    }
}
