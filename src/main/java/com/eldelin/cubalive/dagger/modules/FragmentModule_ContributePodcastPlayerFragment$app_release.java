/*
 * Registers PodcastPlayerFragment for Dagger Android injection by binding its subcomponent Builder
 * into the injector-factory map under the PodcastPlayerFragment class key. A dispatching injector
 * selects that Builder by the fragment's runtime class.
 */
package com.eldelin.cubalive.dagger.modules;

import com.eldelin.cubalive.fragments.PodcastPlayerFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentModule_ContributePodcastPlayerFragment$app_release.PodcastPlayerFragmentSubcomponent.class)
public abstract class FragmentModule_ContributePodcastPlayerFragment$app_release {
    private FragmentModule_ContributePodcastPlayerFragment$app_release() {}

    @Binds
    @IntoMap
    @ClassKey(PodcastPlayerFragment.class)
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
            PodcastPlayerFragmentSubcomponent.Builder builder);

    @Subcomponent
    public interface PodcastPlayerFragmentSubcomponent extends AndroidInjector<PodcastPlayerFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<PodcastPlayerFragment> {

        }
    }
}
