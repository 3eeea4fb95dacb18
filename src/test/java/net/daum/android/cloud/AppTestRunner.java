package net.daum.android.cloud;

import java.io.File;

import javax.inject.Inject;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.ResourcesMode;
import org.robolectric.annotation.SQLiteMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.plugins.SdkCollection;

import stubserver.StubServers;

/**
 * Each test is a fresh start of the app's process, as on a device: a new Robolectric sandbox (so
 * the app's and its libraries' static singletons start empty), on an empty account and SD card,
 * while the replacement servers, which stand for other machines, stay up in the JVM across tests.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass, defaultInjector().bind(SandboxManager.class, FreshSandboxManager.class).build());
		StubServers.start();
	}

	@Override
	protected AndroidSandbox getSandbox(FrameworkMethod method) {
		if (FreshSandboxManager.test != method) {
			// before the app starts: an empty account, nothing received, no app folder on the SD card
			StubServers servers = StubServers.start();
			servers.store.reset();
			servers.received.clear();
			delete(new File("/sdcard/DaumCloud"));
			new File("/sdcard").mkdirs(); // the device's SD card, where the app keeps its folder
		}
		FreshSandboxManager.test = method;
		return super.getSandbox(method);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	@Override
	protected AndroidSandbox getSandboxForSandboxMapping(FrameworkMethod method) {
		FreshSandboxManager.test = method;
		return super.getSandboxForSandboxMapping(method);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder config = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		File dir = new File(StubServers.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "stubserver");
		for (String name : dir.list()) {
			if (name.matches("(StubServers|CloudStore|MediaInfo)(\\$.*)?\\.class")) {
				config.doNotAcquireClass("stubserver." + name.substring(0, name.length() - ".class".length()));
			}
		}
		return config.build();
	}

	/** A new sandbox for every test; the one before is shut down. */
	public static class FreshSandboxManager extends SandboxManager {
		private final SandboxBuilder builder;
		private final SdkCollection sdks;
		static Object test;
		private Object lastTest;
		private AndroidSandbox last;
		private final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();

		@Inject
		public FreshSandboxManager(SandboxBuilder builder, SdkCollection sdks) {
			super(builder, sdks);
			this.builder = builder;
			this.sdks = sdks;
		}

		@Override
		public synchronized AndroidSandbox getAndroidSandbox(InstrumentationConfiguration config, Sdk sdk, ResourcesMode.Mode resourcesMode,
				LooperMode.Mode looperMode, SQLiteMode.Mode sqliteMode, GraphicsMode.Mode graphicsMode) {
			if (last == null || test != lastTest) {
				if (last != null) {
					last.shutdown();
					// the old process's crash handler goes with it
					Thread.setDefaultUncaughtExceptionHandler(platformHandler);
				}
				last = builder.build(config, sdk, sdks.getMaxSupportedSdk(), resourcesMode, sqliteMode);
				lastTest = test;
			}
			return last;
		}
	}
}
