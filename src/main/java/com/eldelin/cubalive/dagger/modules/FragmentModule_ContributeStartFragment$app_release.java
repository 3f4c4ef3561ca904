/*
 * Registers StartFragment for Dagger Android injection by binding its subcomponent Builder into
 * the injector-factory map under the StartFragment class key. A dispatching injector finds the
 * Builder by the fragment's class.
 */
package com.eldelin.cubalive.dagger.modules;

import com.eldelin.cubalive.fragments.StartFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentModule_ContributeStartFragment$app_release.StartFragmentSubcomponent.class)
public abstract class FragmentModule_ContributeStartFragment$app_release {
    private FragmentModule_ContributeStartFragment$app_release() {}

    @Binds
    @IntoMap
    @ClassKey(StartFragment.class)
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
            StartFragmentSubcomponent.Builder builder);

    @Subcomponent
    public interface StartFragmentSubcomponent extends AndroidInjector<StartFragment> {
        /**
         * create(instance), inherited from AndroidInjector.Builder, seeds the StartFragment and
         * then builds this subcomponent.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<StartFragment> {}
    }
}
