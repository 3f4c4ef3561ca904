/*
 * Makes SearchFragment injectable through Dagger Android by putting its subcomponent Builder into
 * the injector-factory map under the SearchFragment class key. The Builder is the factory used for
 * that class.
 */
package com.eldelin.cubalive.dagger.modules;

import com.eldelin.cubalive.fragments.SearchFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentModule_ContributeSearchFragment$app_release.SearchFragmentSubcomponent.class)
public abstract class FragmentModule_ContributeSearchFragment$app_release {
    private FragmentModule_ContributeSearchFragment$app_release() {}

    @Binds
    @IntoMap
    @ClassKey(SearchFragment.class)
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
            SearchFragmentSubcomponent.Builder builder);

    /**
     * Has no modules, so it sees only the bindings of its parent component.
     */
    @Subcomponent
    public interface SearchFragmentSubcomponent extends AndroidInjector<SearchFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<SearchFragment> {}
    }
}
