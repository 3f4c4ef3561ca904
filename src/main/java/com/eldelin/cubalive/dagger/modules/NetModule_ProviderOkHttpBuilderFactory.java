/*
 * Supplies an OkHttpClient.Builder by calling NetModule.providerOkHttpBuilder on each get(). It
 * keeps no cached value and rejects a null result.
 */
package com.eldelin.cubalive.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NetModule_ProviderOkHttpBuilderFactory implements Factory<OkHttpClient.Builder> {
  private final NetModule module;

  public NetModule_ProviderOkHttpBuilderFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient.Builder get() {
    return proxyProviderOkHttpBuilder(module);
  }

  /**
   * Builds the same factory as the public constructor and holds only the module reference.
   */
  public static NetModule_ProviderOkHttpBuilderFactory create(NetModule module) {
    return new NetModule_ProviderOkHttpBuilderFactory(module);
  }

  public static OkHttpClient.Builder proxyProviderOkHttpBuilder(NetModule instance) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        instance.providerOkHttpBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
