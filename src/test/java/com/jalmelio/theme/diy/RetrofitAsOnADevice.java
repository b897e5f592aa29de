package com.jalmelio.theme.diy;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import retrofit2.Retrofit;

/**
 * The host's part for Retrofit: on a device it finds its Android platform and calls back on the
 * main thread. It looks for the platform once per class loader, by java.vm.name, so each
 * Robolectric sandbox is set up so before its first test.
 */
public class RetrofitAsOnADevice implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
