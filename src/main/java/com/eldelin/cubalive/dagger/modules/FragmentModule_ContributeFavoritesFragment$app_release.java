/*
 * Makes FavoritesFragment injectable through Dagger Android by putting its subcomponent Builder
 * into the injector-factory map under the FavoritesFragment class key.
 */
package com.eldelin.cubalive.dagger.modules;

import com.eldelin.cubalive.fragments.FavoritesFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentModule_ContributeFavoritesFragment$app_release.FavoritesFragmentSubcomponent.class)
public abstract class FragmentModule_ContributeFavoritesFragment$app_release {
    private FragmentModule_ContributeFavoritesFragment$app_release() {}

    @Binds
    @IntoMap
    @ClassKey(FavoritesFragment.class)
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
            FavoritesFragmentSubcomponent.Builder builder);

    @Subcomponent
    public interface FavoritesFragmentSubcomponent extends AndroidInjector<FavoritesFragment> {
        /**
         * The inherited create(instance) first seeds the fragment into the builder and then builds
         * the subcomponent. That subcomponent injects the same fragment.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<FavoritesFragment> {}
    }
}
