/*
 * Binds the PlayerFragment subcomponent Builder into the Dagger Android injector-factory map under
 * the PlayerFragment class key. A PlayerFragment can then be injected by looking up its class.
 */
package com.eldelin.cubalive.dagger.modules;

import com.eldelin.cubalive.fragments.PlayerFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentModule_ContributePlayerFragment$app_release.PlayerFragmentSubcomponent.class)
public abstract class FragmentModule_ContributePlayerFragment$app_release {
    /**
     * The private constructor blocks instances and outside subclasses. Dagger only reads this
     * module's annotations.
     */
    private FragmentModule_ContributePlayerFragment$app_release() {}

    @Binds
    @IntoMap
    @ClassKey(PlayerFragment.class)
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
            PlayerFragmentSubcomponent.Builder builder);

    @Subcomponent
    public interface PlayerFragmentSubcomponent extends AndroidInjector<PlayerFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<PlayerFragment> {

        }
    }
}
