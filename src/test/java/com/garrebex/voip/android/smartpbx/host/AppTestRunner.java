package com.garrebex.voip.android.smartpbx.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for every test class: android-all carries its own old org.apache.http
 * classes, which would load in place of httpclient 4.5's unless the package is left to the
 * application class path. Each test method gets a sandbox of its own (a marker class name in
 * the configuration keeps Robolectric from reusing one): a fresh process, as each start of the
 * app on a phone is, since the app's statics and singletons allow one Application per process.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("host.Process." + method.getDeclaringClass().getName() + "." + method.getName())
				.build();
	}
}
