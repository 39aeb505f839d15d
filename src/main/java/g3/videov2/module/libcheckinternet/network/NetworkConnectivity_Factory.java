/*
 * Dagger factory that builds NetworkConnectivity objects from an AppExecutors and a Context.
 * create wraps the two providers into a factory, and newInstance lets callers build one directly
 * from values they already hold.
 */
package g3.videov2.module.libcheckinternet.network;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkConnectivity_Factory implements Factory<NetworkConnectivity> {
  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<Context> contextProvider;

  public NetworkConnectivity_Factory(Provider<AppExecutors> appExecutorsProvider,
      Provider<Context> contextProvider) {
    this.appExecutorsProvider = appExecutorsProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkConnectivity get() {
    // Resolves both providers on every call and constructs a new NetworkConnectivity each time, so
    // repeated get calls never share an instance.
    return newInstance(appExecutorsProvider.get(), contextProvider.get());
  }

  public static NetworkConnectivity_Factory create(Provider<AppExecutors> appExecutorsProvider,
      Provider<Context> contextProvider) {
    return new NetworkConnectivity_Factory(appExecutorsProvider, contextProvider);
  }

  public static NetworkConnectivity newInstance(AppExecutors appExecutors, Context context) {
    return new NetworkConnectivity(appExecutors, context);
  }
}
