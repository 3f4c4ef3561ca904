/*
 * Supplies a Retrofit.Builder by calling NetModule.providerRetrofitBuilder.
 * NetModule_ProviderBaseRetrofitFactory takes this type through its Provider<Retrofit.Builder> to
 * build a Retrofit.
 */
package com.eldelin.cubalive.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class NetModule_ProviderRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final NetModule module;

  public NetModule_ProviderRetrofitBuilderFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public Retrofit.Builder get() {
    return proxyProviderRetrofitBuilder(module);
  }

  public static NetModule_ProviderRetrofitBuilderFactory create(NetModule module) {
    return new NetModule_ProviderRetrofitBuilderFactory(module);
  }

  public static Retrofit.Builder proxyProviderRetrofitBuilder(NetModule instance) {
    return Preconditions.checkNotNull(
        instance.providerRetrofitBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
