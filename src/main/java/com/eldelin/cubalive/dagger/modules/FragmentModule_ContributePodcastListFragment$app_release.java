/*
 * Registers PodcastListFragment for Dagger Android injection by binding its subcomponent Builder
 * into the injector-factory map under the PodcastListFragment class key. The Builder is the
 * factory a dispatching injector uses for that class.
 */
package com.eldelin.cubalive.dagger.modules;

import com.eldelin.cubalive.fragments.PodcastListFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentModule_ContributePodcastListFragment$app_release.PodcastListFragmentSubcomponent.class)
public abstract class FragmentModule_ContributePodcastListFragment$app_release {
    private FragmentModule_ContributePodcastListFragment$app_release() {}

    @Binds
    @IntoMap
    @ClassKey(PodcastListFragment.class)
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
            PodcastListFragmentSubcomponent.Builder builder);

    /**
     * Declares no modules of its own, so every dependency of PodcastListFragment must come from
     * the enclosing component.
     */
    @Subcomponent
    public interface PodcastListFragmentSubcomponent extends AndroidInjector<PodcastListFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<PodcastListFragment> {}
    }
}
