/*
 * Supplies the RestApi by taking a Retrofit from its provider and passing it to
 * NetModule.providerServices. This ends the chain from Retrofit.Builder to Retrofit to RestApi
 * across these factories. Each get() pulls a Retrofit anew and calls the module again.
 */
package com.eldelin.cubalive.dagger.modules;

import com.eldelin.cubalive.dagger.RestApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetModule_ProviderServicesFactory implements Factory<RestApi> {
  private final NetModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetModule_ProviderServicesFactory(NetModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RestApi get() {
    // The Retrofit provider is read on every call rather than once at construction, so any reuse
    // of a Retrofit depends on that provider.
    return proxyProviderServices(module, retrofitProvider.get());
  }

  public static NetModule_ProviderServicesFactory create(NetModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProviderServicesFactory(module, retrofitProvider);
  }

  public static RestApi proxyProviderServices(NetModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.providerServices(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
