/*
 * Builds Call instances from seven injected providers. create() and the constructor only store the
 * providers; nothing is resolved until get(). get() calls every provider once and hands the values
 * to newInstance, which constructs the Call directly. Each get() therefore returns a new Call
 * rather than a shared one.
 */
package perf.bootstrap;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.remoteconfig.c;

import appcore.AppHandle;
import deferred.DeferredProvider;
import inject.InstanceProvider;
import installations.InstallationsService;
import transport.TransportSource;

public final class PerfFactory implements InstanceProvider {
    /**
     * Each provider field is read only by get(); none is null-checked, so a null provider fails
     * there rather than at construction.
     */
    private final InstanceProvider<AppHandle> appProvider;
    private final InstanceProvider<DeferredProvider<c>> remoteConfigProvider;
    private final InstanceProvider<InstallationsService> installationsProvider;
    private final InstanceProvider<DeferredProvider<TransportSource>> transportFactoryProvider;
    private final InstanceProvider<RemoteConfigManager> remoteConfigManagerProvider;
    private final InstanceProvider<com.google.firebase.perf.config.a_2> configProvider;
    private final InstanceProvider<SessionManager> sessionManagerProvider;

    /**
     * Stores the providers without calling any of them.
     */
    public PerfFactory(InstanceProvider<AppHandle> appProvider, InstanceProvider<DeferredProvider<c>> remoteConfigProvider, InstanceProvider<InstallationsService> installationsProvider, InstanceProvider<DeferredProvider<TransportSource>> transportFactoryProvider, InstanceProvider<RemoteConfigManager> remoteConfigManagerProvider, InstanceProvider<com.google.firebase.perf.config.a_2> configProvider, InstanceProvider<SessionManager> sessionManagerProvider) {
        this.appProvider = appProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.installationsProvider = installationsProvider;
        this.transportFactoryProvider = transportFactoryProvider;
        this.remoteConfigManagerProvider = remoteConfigManagerProvider;
        this.configProvider = configProvider;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    /**
     * Same as calling the constructor: the arguments are stored, not resolved.
     */
    public static PerfFactory create(InstanceProvider<AppHandle> appProvider, InstanceProvider<DeferredProvider<c>> remoteConfigProvider, InstanceProvider<InstallationsService> installationsProvider, InstanceProvider<DeferredProvider<TransportSource>> transportFactoryProvider, InstanceProvider<RemoteConfigManager> remoteConfigManagerProvider, InstanceProvider<com.google.firebase.perf.config.a_2> configProvider, InstanceProvider<SessionManager> sessionManagerProvider) {
        return new PerfFactory(appProvider, remoteConfigProvider, installationsProvider, transportFactoryProvider, remoteConfigManagerProvider, configProvider, sessionManagerProvider);
    }

    /**
     * Takes already resolved values instead of providers and passes them to Call's constructor in
     * the same order, so it can be used without a factory.
     */
    public static Call newInstance(AppHandle appProvider, DeferredProvider<c> remoteConfigProvider, InstallationsService installationsProvider, DeferredProvider<TransportSource> transportFactoryProvider, RemoteConfigManager remoteConfigManagerProvider, com.google.firebase.perf.config.a_2 configProvider, SessionManager sessionManagerProvider) {
        return new Call(appProvider, remoteConfigProvider, installationsProvider, transportFactoryProvider, remoteConfigManagerProvider, configProvider, sessionManagerProvider);
    }

    @Override
    public Call get() {
        // Providers are called left to right in argument order, so any side effects of resolving
        // them happen in that order, once per get().
        return newInstance(this.appProvider.get(), this.remoteConfigProvider.get(), this.installationsProvider.get(), this.transportFactoryProvider.get(), this.remoteConfigManagerProvider.get(), this.configProvider.get(), this.sessionManagerProvider.get());
    }

}
