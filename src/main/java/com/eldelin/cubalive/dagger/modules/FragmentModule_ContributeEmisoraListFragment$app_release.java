/*
 * Registers EmisoraListFragment for Dagger Android injection. Its subcomponent Builder is bound as
 * the AndroidInjector.Factory stored under the EmisoraListFragment class key, which a dispatching
 * injector looks up by the fragment's runtime class.
 */
package com.eldelin.cubalive.dagger.modules;

import com.eldelin.cubalive.fragments.EmisoraListFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentModule_ContributeEmisoraListFragment$app_release.EmisoraListFragmentSubcomponent.class)
public abstract class FragmentModule_ContributeEmisoraListFragment$app_release {
    private FragmentModule_ContributeEmisoraListFragment$app_release() {}

    /**
     * Keys in this map must be unique, so a second binding for EmisoraListFragment in the same
     * graph fails validation.
     */
    @Binds
    @IntoMap
    @ClassKey(EmisoraListFragment.class)
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
            EmisoraListFragmentSubcomponent.Builder builder);

    @Subcomponent
    public interface EmisoraListFragmentSubcomponent extends AndroidInjector<EmisoraListFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<EmisoraListFragment> {}
    }
}
