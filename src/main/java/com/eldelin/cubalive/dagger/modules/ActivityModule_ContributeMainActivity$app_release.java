/*
 * Registers MainActivity for Dagger Android injection by binding its subcomponent Builder into the
 * injector-factory map under the MainActivity class key. A dispatching injector finds the entry by
 * the activity's runtime class and uses that Builder to create the subcomponent.
 */
package com.eldelin.cubalive.dagger.modules;

import com.eldelin.cubalive.MainActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_ContributeMainActivity$app_release.MainActivitySubcomponent.class)
public abstract class ActivityModule_ContributeMainActivity$app_release {
    private ActivityModule_ContributeMainActivity$app_release() {}

    @Binds
    @IntoMap
    @ClassKey(MainActivity.class)
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
            MainActivitySubcomponent.Builder builder);

    /**
     * Installs FragmentModule, so its bindings are available whenever a MainActivity is injected.
     */
    @Subcomponent(modules = FragmentModule.class)
    public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<MainActivity> {}
    }
}
