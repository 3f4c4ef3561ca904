/*
 * Registers AboutFragment for Dagger Android injection by binding its subcomponent Builder into
 * the injector-factory map under the AboutFragment class key. The Builder then serves as the
 * AndroidInjector.Factory for that class.
 */
package com.eldelin.cubalive.dagger.modules;

import com.eldelin.cubalive.fragments.AboutFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentModule_ContributeAboutFragment$app_release.AboutFragmentSubcomponent.class)
public abstract class FragmentModule_ContributeAboutFragment$app_release {
    private FragmentModule_ContributeAboutFragment$app_release() {}

    @Binds
    @IntoMap
    @ClassKey(AboutFragment.class)
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
            AboutFragmentSubcomponent.Builder builder);

    /**
     * Lists no modules, so injection relies only on bindings visible from the component that
     * installs this module.
     */
    @Subcomponent
    public interface AboutFragmentSubcomponent extends AndroidInjector<AboutFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<AboutFragment> {}
    }
}
