/*
 * Supplies PodcastListFragment's retrofit field from a Provider. injectMembers calls the
 * provider's get() on each injection and hands the result to the static injectRetrofit, which
 * assigns the field directly, so the field must stay non-private.
 */
package com.eldelin.cubalive.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PodcastListFragment_MembersInjector implements MembersInjector<PodcastListFragment> {
  private final Provider<Retrofit> retrofitProvider;

  public PodcastListFragment_MembersInjector(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  public static MembersInjector<PodcastListFragment> create(Provider<Retrofit> retrofitProvider) {
    return new PodcastListFragment_MembersInjector(retrofitProvider);
  }

  @Override
  public void injectMembers(PodcastListFragment instance) {
    injectRetrofit(instance, retrofitProvider.get());
  }

  /**
   * Assigns the field without a null check, so a null from the provider ends up stored in the
   * fragment.
   */
  public static void injectRetrofit(PodcastListFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }
}
