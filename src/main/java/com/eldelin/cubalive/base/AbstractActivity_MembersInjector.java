/*
 * Assigns the fragment dispatching injector to an AbstractActivity's fragmentInjector field.
 * injectMembers asks the stored provider for a value on each call, while the static
 * injectFragmentInjector lets a component write a value it has already built without going through
 * a provider.
 */
package com.eldelin.cubalive.base;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class AbstractActivity_MembersInjector implements MembersInjector<AbstractActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;

  public AbstractActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider) {
    this.fragmentInjectorProvider = fragmentInjectorProvider;
  }

  public static MembersInjector<AbstractActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider) {
    return new AbstractActivity_MembersInjector(fragmentInjectorProvider);
  }

  @Override
  public void injectMembers(AbstractActivity instance) {
    // The provider is queried at injection time rather than at construction, so the activity
    // receives whatever the provider yields at the moment it is injected.
    injectFragmentInjector(instance, fragmentInjectorProvider.get());
  }

  public static void injectFragmentInjector(AbstractActivity instance,
      DispatchingAndroidInjector<Fragment> fragmentInjector) {
    instance.fragmentInjector = fragmentInjector;
  }
}
