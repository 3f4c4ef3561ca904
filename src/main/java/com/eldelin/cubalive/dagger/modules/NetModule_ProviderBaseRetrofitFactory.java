/*
 * Supplies a Retrofit to the Dagger graph by passing a Retrofit.Builder from its provider into
 * NetModule.providerBaseRetrofit. Each get() asks the builder provider again and calls the module
 * again, and nothing is cached here.
 */
package com.eldelin.cubalive.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetModule_ProviderBaseRetrofitFactory implements Factory<Retrofit> {
  private final NetModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  public NetModule_ProviderBaseRetrofitFactory(NetModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
  }

  @Override
  public Retrofit get() {
    return proxyProviderBaseRetrofit(module, retrofitBuilderProvider.get());
  }

  public static NetModule_ProviderBaseRetrofitFactory create(NetModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider) {
    return new NetModule_ProviderBaseRetrofitFactory(module, retrofitBuilderProvider);
  }

  /**
   * Static, so callers can reach the module method without creating a factory instance.
   */
  public static Retrofit proxyProviderBaseRetrofit(NetModule instance,
      Retrofit.Builder retrofitBuilder) {
    // A null from providerBaseRetrofit throws NullPointerException with this message, because the
    // binding is not marked @Nullable.
    return Preconditions.checkNotNull(
        instance.providerBaseRetrofit(retrofitBuilder), "Cannot return null from a non-@Nullable @Provides method");
  }
}
