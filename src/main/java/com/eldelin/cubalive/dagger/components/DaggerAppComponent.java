/*
 * Builds the application's dependency graph as three levels: a root component that gives App an
 * activity injector, a MainActivity subcomponent that gives the activity a fragment injector, and
 * one small subcomponent per fragment class. Control starts at Builder.build, which creates the
 * root and its providers, then inject(App) hands App a DispatchingAndroidInjector keyed only by
 * MainActivity. Injecting a MainActivity through that dispatcher creates a new
 * MainActivitySubcomponentImpl, which writes a fragment dispatcher holding nine class-to-builder
 * entries. The only state shared across subcomponents is the root's cached Retrofit and
 * Retrofit.Builder; PodcastListFragment is the only fragment that receives anything.
 */
package com.eldelin.cubalive.dagger.components;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;

import com.eldelin.cubalive.App;
import com.eldelin.cubalive.App_MembersInjector;
import com.eldelin.cubalive.MainActivity;
import com.eldelin.cubalive.base.AbstractActivity_MembersInjector;
import com.eldelin.cubalive.dagger.modules.ActivityModule_ContributeMainActivity$app_release;
import com.eldelin.cubalive.dagger.modules.FragmentModule_ContributeAboutFragment$app_release;
import com.eldelin.cubalive.dagger.modules.FragmentModule_ContributeEmisoraListFragment$app_release;
import com.eldelin.cubalive.dagger.modules.FragmentModule_ContributeFavoritesFragment$app_release;
import com.eldelin.cubalive.dagger.modules.FragmentModule_ContributePlayerFragment$app_release;
import com.eldelin.cubalive.dagger.modules.FragmentModule_ContributePodcastListFragment$app_release;
import com.eldelin.cubalive.dagger.modules.FragmentModule_ContributePodcastPlayerFragment$app_release;
import com.eldelin.cubalive.dagger.modules.FragmentModule_ContributeSearchFragment$app_release;
import com.eldelin.cubalive.dagger.modules.FragmentModule_ContributeStartFragment$app_release;
import com.eldelin.cubalive.dagger.modules.NetModule;
import com.eldelin.cubalive.dagger.modules.NetModule_ProviderBaseRetrofitFactory;
import com.eldelin.cubalive.dagger.modules.NetModule_ProviderRetrofitBuilderFactory;
import com.eldelin.cubalive.fragments.AboutFragment;
import com.eldelin.cubalive.fragments.EmisoraListFragment;
import com.eldelin.cubalive.fragments.FavoritesFragment;
import com.eldelin.cubalive.fragments.PlayerFragment;
import com.eldelin.cubalive.fragments.PodcastListFragment;
import com.eldelin.cubalive.fragments.PodcastListFragment_MembersInjector;
import com.eldelin.cubalive.fragments.PodcastPlayerFragment;
import com.eldelin.cubalive.fragments.SearchFragment;
import com.eldelin.cubalive.fragments.StartFragment;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Root component holding three providers that initialize fills; the inner subcomponent classes
 * read providerBaseRetrofitProvider through their implicit reference to this instance, so every
 * PodcastListFragment draws on the same root.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Each get() returns a new MainActivitySubcomponentBuilder, so every MainActivity injection
   * seeds and builds its own subcomponent rather than sharing one.
   */
  private Provider<ActivityModule_ContributeMainActivity$app_release.MainActivitySubcomponent.Builder> mainActivitySubcomponentBuilderProvider;

  /**
   * Wrapped in DoubleCheck, so the NetModule factory runs at most once and every later get()
   * returns the same Retrofit.Builder.
   */
  private Provider<Retrofit.Builder> providerRetrofitBuilderProvider;

  /**
   * Also cached by DoubleCheck: the first request builds the Retrofit from the cached builder, and
   * every later request gets that same instance.
   */
  private Provider<Retrofit> providerBaseRetrofitProvider;

  /**
   * Private so instances come only from Builder.build, which has already supplied a NetModule and
   * verified that an Application was set; applicationParam is passed on to initialize and not kept
   * in a field.
   */
  private DaggerAppComponent(NetModule netModuleParam, Application applicationParam) {

    initialize(netModuleParam, applicationParam);
  }

  /**
   * The returned builder must receive application(...) before build(), otherwise build throws.
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Map for the activity dispatcher; it holds exactly one entry, so MainActivity is the only
   * activity class this component can inject. The raw Provider cast is needed because the builder
   * provider's generic type does not match Provider<AndroidInjector.Factory<?>> directly.
   */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>>
      getMapOfClassOfAndProviderOfFactoryOf() {
    return Collections
        .<Class<?>, Provider<AndroidInjector.Factory<?>>>singletonMap(MainActivity.class,
            (Provider) mainActivitySubcomponentBuilderProvider);
  }

  /**
   * A new map and a new dispatcher are built on every call; the second map is passed empty, so
   * lookups depend only on the class-keyed entry above.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getMapOfClassOfAndProviderOfFactoryOf(), Collections.emptyMap());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final NetModule netModuleParam, final Application applicationParam) {
    this.mainActivitySubcomponentBuilderProvider = new Provider<ActivityModule_ContributeMainActivity$app_release.MainActivitySubcomponent.Builder>() {
      @Override
      public ActivityModule_ContributeMainActivity$app_release.MainActivitySubcomponent.Builder get() {
        return new MainActivitySubcomponentBuilder();
      }
    };
    // The factory takes the NetModule instance, so the module handed over by Builder is what
    // supplies the Retrofit.Builder.
    this.providerRetrofitBuilderProvider = DoubleCheck.provider(NetModule_ProviderRetrofitBuilderFactory.create(netModuleParam));
    // Must run after the line above: the factory receives the current value of
    // providerRetrofitBuilderProvider, so swapping the two lines would hand it null instead of the
    // cached builder provider.
    this.providerBaseRetrofitProvider = DoubleCheck.provider(NetModule_ProviderBaseRetrofitFactory.create(netModuleParam, providerRetrofitBuilderProvider));
  }

  @Override
  public void inject(App app) {
    injectApp(app);
  }

  /**
   * Each call builds a fresh dispatcher, so injecting App twice replaces the field with a distinct
   * but equivalent injector.
   */
  private App injectApp(App instance) {
    App_MembersInjector.injectActivityInjector(instance, getDispatchingAndroidInjectorOfActivity());
    return instance;
  }

  /**
   * seedInstance must be called before build: seedInstance rejects a null activity with
   * checkNotNull, and build throws through checkBuilderRequirement if no activity was ever seeded.
   */
  private final class MainActivitySubcomponentBuilder extends ActivityModule_ContributeMainActivity$app_release.MainActivitySubcomponent.Builder {
    private MainActivity seedInstance;

    @Override
    public void seedInstance(MainActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeMainActivity$app_release.MainActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, MainActivity.class);
      return new MainActivitySubcomponentImpl(seedInstance);
    }
  }

  /**
   * One instance per injected MainActivity; its eight fragment builder providers are created in
   * initialize and combined with the root's MainActivity entry to form the fragment dispatcher's
   * map.
   */
  private final class MainActivitySubcomponentImpl implements ActivityModule_ContributeMainActivity$app_release.MainActivitySubcomponent {
    private Provider<FragmentModule_ContributePodcastListFragment$app_release.PodcastListFragmentSubcomponent.Builder> podcastListFragmentSubcomponentBuilderProvider;

    private Provider<FragmentModule_ContributeAboutFragment$app_release.AboutFragmentSubcomponent.Builder> aboutFragmentSubcomponentBuilderProvider;

    private Provider<FragmentModule_ContributeEmisoraListFragment$app_release.EmisoraListFragmentSubcomponent.Builder> emisoraListFragmentSubcomponentBuilderProvider;

    private Provider<FragmentModule_ContributeFavoritesFragment$app_release.FavoritesFragmentSubcomponent.Builder> favoritesFragmentSubcomponentBuilderProvider;

    private Provider<FragmentModule_ContributePlayerFragment$app_release.PlayerFragmentSubcomponent.Builder> playerFragmentSubcomponentBuilderProvider;

    private Provider<FragmentModule_ContributeStartFragment$app_release.StartFragmentSubcomponent.Builder> startFragmentSubcomponentBuilderProvider;

    private Provider<FragmentModule_ContributeSearchFragment$app_release.SearchFragmentSubcomponent.Builder> searchFragmentSubcomponentBuilderProvider;

    private Provider<FragmentModule_ContributePodcastPlayerFragment$app_release.PodcastPlayerFragmentSubcomponent.Builder> podcastPlayerFragmentSubcomponentBuilderProvider;

    /**
     * Creation only sets up the fragment builder providers; the write into the activity happens
     * later, in inject.
     */
    private MainActivitySubcomponentImpl(MainActivity seedInstance) {
      initialize(seedInstance);
    }

    /**
     * Nine entries, the root's MainActivity provider plus the eight fragment providers from
     * initialize, which is the expected size passed to newMapBuilder(9). Adding a fragment means
     * adding a field, a provider in initialize and a put here.
     */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>>
        getMapOfClassOfAndProviderOfFactoryOf() {
      return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(9).put(MainActivity.class, (Provider) mainActivitySubcomponentBuilderProvider).put(PodcastListFragment.class, (Provider) podcastListFragmentSubcomponentBuilderProvider).put(AboutFragment.class, (Provider) aboutFragmentSubcomponentBuilderProvider).put(EmisoraListFragment.class, (Provider) emisoraListFragmentSubcomponentBuilderProvider).put(FavoritesFragment.class, (Provider) favoritesFragmentSubcomponentBuilderProvider).put(PlayerFragment.class, (Provider) playerFragmentSubcomponentBuilderProvider).put(StartFragment.class, (Provider) startFragmentSubcomponentBuilderProvider).put(SearchFragment.class, (Provider) searchFragmentSubcomponentBuilderProvider).put(PodcastPlayerFragment.class, (Provider) podcastPlayerFragmentSubcomponentBuilderProvider).build();
    }

    /**
     * Rebuilt on each call, so each MainActivity injection gets its own dispatcher over a fresh
     * map.
     */
    private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getMapOfClassOfAndProviderOfFactoryOf(), Collections.emptyMap());
    }

    /**
     * Each provider returns a new builder on every get(), so each fragment instance injected gets
     * a separate subcomponent; the order of these assignments does not matter because none reads
     * another field.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final MainActivity seedInstance) {
      this.podcastListFragmentSubcomponentBuilderProvider = new Provider<FragmentModule_ContributePodcastListFragment$app_release.PodcastListFragmentSubcomponent.Builder>() {
        @Override
        public FragmentModule_ContributePodcastListFragment$app_release.PodcastListFragmentSubcomponent.Builder get() {
          return new PodcastListFragmentSubcomponentBuilder();
        }
      };
      this.aboutFragmentSubcomponentBuilderProvider = new Provider<FragmentModule_ContributeAboutFragment$app_release.AboutFragmentSubcomponent.Builder>() {
        @Override
        public FragmentModule_ContributeAboutFragment$app_release.AboutFragmentSubcomponent.Builder get() {
          return new AboutFragmentSubcomponentBuilder();
        }
      };
      this.emisoraListFragmentSubcomponentBuilderProvider = new Provider<FragmentModule_ContributeEmisoraListFragment$app_release.EmisoraListFragmentSubcomponent.Builder>() {
        @Override
        public FragmentModule_ContributeEmisoraListFragment$app_release.EmisoraListFragmentSubcomponent.Builder get() {
          return new EmisoraListFragmentSubcomponentBuilder();
        }
      };
      this.favoritesFragmentSubcomponentBuilderProvider = new Provider<FragmentModule_ContributeFavoritesFragment$app_release.FavoritesFragmentSubcomponent.Builder>() {
        @Override
        public FragmentModule_ContributeFavoritesFragment$app_release.FavoritesFragmentSubcomponent.Builder get() {
          return new FavoritesFragmentSubcomponentBuilder();
        }
      };
      this.playerFragmentSubcomponentBuilderProvider = new Provider<FragmentModule_ContributePlayerFragment$app_release.PlayerFragmentSubcomponent.Builder>() {
        @Override
        public FragmentModule_ContributePlayerFragment$app_release.PlayerFragmentSubcomponent.Builder get() {
          return new PlayerFragmentSubcomponentBuilder();
        }
      };
      this.startFragmentSubcomponentBuilderProvider = new Provider<FragmentModule_ContributeStartFragment$app_release.StartFragmentSubcomponent.Builder>() {
        @Override
        public FragmentModule_ContributeStartFragment$app_release.StartFragmentSubcomponent.Builder get() {
          return new StartFragmentSubcomponentBuilder();
        }
      };
      this.searchFragmentSubcomponentBuilderProvider = new Provider<FragmentModule_ContributeSearchFragment$app_release.SearchFragmentSubcomponent.Builder>() {
        @Override
        public FragmentModule_ContributeSearchFragment$app_release.SearchFragmentSubcomponent.Builder get() {
          return new SearchFragmentSubcomponentBuilder();
        }
      };
      this.podcastPlayerFragmentSubcomponentBuilderProvider = new Provider<FragmentModule_ContributePodcastPlayerFragment$app_release.PodcastPlayerFragmentSubcomponent.Builder>() {
        @Override
        public FragmentModule_ContributePodcastPlayerFragment$app_release.PodcastPlayerFragmentSubcomponent.Builder get() {
          return new PodcastPlayerFragmentSubcomponentBuilder();
        }
      };
    }

    @Override
    public void inject(MainActivity activity) {
      injectMainActivity(activity);
    }

    /**
     * Uses the static writer rather than an AbstractActivity_MembersInjector instance, so the
     * dispatcher built here goes straight into fragmentInjector without passing through a
     * provider.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      AbstractActivity_MembersInjector.injectFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment());
      return instance;
    }

    /**
     * Same contract as the activity builder: seedInstance rejects null, and build throws if
     * seedInstance was not called first.
     */
    private final class PodcastListFragmentSubcomponentBuilder extends FragmentModule_ContributePodcastListFragment$app_release.PodcastListFragmentSubcomponent.Builder {
      private PodcastListFragment seedInstance;

      @Override
      public void seedInstance(PodcastListFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }

      @Override
      public FragmentModule_ContributePodcastListFragment$app_release.PodcastListFragmentSubcomponent build() {
        Preconditions.checkBuilderRequirement(seedInstance, PodcastListFragment.class);
        return new PodcastListFragmentSubcomponentImpl(seedInstance);
      }
    }

    /**
     * The one fragment subcomponent that injects anything; it reaches into the enclosing root
     * component for the cached Retrofit.
     */
    private final class PodcastListFragmentSubcomponentImpl implements FragmentModule_ContributePodcastListFragment$app_release.PodcastListFragmentSubcomponent {
      private PodcastListFragmentSubcomponentImpl(PodcastListFragment seedInstance) {
      }

      @Override
      public void inject(PodcastListFragment fragment) {
        injectPodcastListFragment(fragment);
      }

      /**
       * The first get() here makes NetModule build the Retrofit from the cached builder; later
       * PodcastListFragments, even under a different MainActivity subcomponent, receive that same
       * object.
       */
      private PodcastListFragment injectPodcastListFragment(PodcastListFragment instance) {
        PodcastListFragment_MembersInjector.injectRetrofit(instance, providerBaseRetrofitProvider.get());
        return instance;
      }
    }

    private final class AboutFragmentSubcomponentBuilder extends FragmentModule_ContributeAboutFragment$app_release.AboutFragmentSubcomponent.Builder {
      private AboutFragment seedInstance;

      @Override
      public void seedInstance(AboutFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }

      @Override
      public FragmentModule_ContributeAboutFragment$app_release.AboutFragmentSubcomponent build() {
        Preconditions.checkBuilderRequirement(seedInstance, AboutFragment.class);
        return new AboutFragmentSubcomponentImpl(seedInstance);
      }
    }

    /**
     * inject is empty, so AboutFragment receives no members; the same holds for the
     * EmisoraListFragment, FavoritesFragment, PlayerFragment, StartFragment, SearchFragment and
     * PodcastPlayerFragment subcomponents below, whose builders still give the fragment dispatcher
     * an entry for each of those classes.
     */
    private final class AboutFragmentSubcomponentImpl implements FragmentModule_ContributeAboutFragment$app_release.AboutFragmentSubcomponent {
      private AboutFragmentSubcomponentImpl(AboutFragment seedInstance) {
      }

      @Override
      public void inject(AboutFragment fragment) {
      }
    }

    private final class EmisoraListFragmentSubcomponentBuilder extends FragmentModule_ContributeEmisoraListFragment$app_release.EmisoraListFragmentSubcomponent.Builder {
      private EmisoraListFragment seedInstance;

      @Override
      public void seedInstance(EmisoraListFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }

      @Override
      public FragmentModule_ContributeEmisoraListFragment$app_release.EmisoraListFragmentSubcomponent build() {
        Preconditions.checkBuilderRequirement(seedInstance, EmisoraListFragment.class);
        return new EmisoraListFragmentSubcomponentImpl(seedInstance);
      }
    }

    private final class EmisoraListFragmentSubcomponentImpl implements FragmentModule_ContributeEmisoraListFragment$app_release.EmisoraListFragmentSubcomponent {
      private EmisoraListFragmentSubcomponentImpl(EmisoraListFragment seedInstance) {
      }

      @Override
      public void inject(EmisoraListFragment fragment) {
      }
    }

    private final class FavoritesFragmentSubcomponentBuilder extends FragmentModule_ContributeFavoritesFragment$app_release.FavoritesFragmentSubcomponent.Builder {
      private FavoritesFragment seedInstance;

      @Override
      public void seedInstance(FavoritesFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }

      @Override
      public FragmentModule_ContributeFavoritesFragment$app_release.FavoritesFragmentSubcomponent build() {
        Preconditions.checkBuilderRequirement(seedInstance, FavoritesFragment.class);
        return new FavoritesFragmentSubcomponentImpl(seedInstance);
      }
    }

    private final class FavoritesFragmentSubcomponentImpl implements FragmentModule_ContributeFavoritesFragment$app_release.FavoritesFragmentSubcomponent {
      private FavoritesFragmentSubcomponentImpl(FavoritesFragment seedInstance) {
      }

      @Override
      public void inject(FavoritesFragment fragment) {
      }
    }

    private final class PlayerFragmentSubcomponentBuilder extends FragmentModule_ContributePlayerFragment$app_release.PlayerFragmentSubcomponent.Builder {
      private PlayerFragment seedInstance;

      @Override
      public void seedInstance(PlayerFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }

      @Override
      public FragmentModule_ContributePlayerFragment$app_release.PlayerFragmentSubcomponent build() {
        Preconditions.checkBuilderRequirement(seedInstance, PlayerFragment.class);
        return new PlayerFragmentSubcomponentImpl(seedInstance);
      }
    }

    private final class PlayerFragmentSubcomponentImpl implements FragmentModule_ContributePlayerFragment$app_release.PlayerFragmentSubcomponent {
      private PlayerFragmentSubcomponentImpl(PlayerFragment seedInstance) {
      }

      @Override
      public void inject(PlayerFragment fragment) {
      }
    }

    private final class StartFragmentSubcomponentBuilder extends FragmentModule_ContributeStartFragment$app_release.StartFragmentSubcomponent.Builder {
      private StartFragment seedInstance;

      @Override
      public void seedInstance(StartFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }

      @Override
      public FragmentModule_ContributeStartFragment$app_release.StartFragmentSubcomponent build() {
        Preconditions.checkBuilderRequirement(seedInstance, StartFragment.class);
        return new StartFragmentSubcomponentImpl(seedInstance);
      }
    }

    private final class StartFragmentSubcomponentImpl implements FragmentModule_ContributeStartFragment$app_release.StartFragmentSubcomponent {
      private StartFragmentSubcomponentImpl(StartFragment seedInstance) {
      }

      @Override
      public void inject(StartFragment fragment) {
      }
    }

    private final class SearchFragmentSubcomponentBuilder extends FragmentModule_ContributeSearchFragment$app_release.SearchFragmentSubcomponent.Builder {
      private SearchFragment seedInstance;

      @Override
      public void seedInstance(SearchFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }

      @Override
      public FragmentModule_ContributeSearchFragment$app_release.SearchFragmentSubcomponent build() {
        Preconditions.checkBuilderRequirement(seedInstance, SearchFragment.class);
        return new SearchFragmentSubcomponentImpl(seedInstance);
      }
    }

    private final class SearchFragmentSubcomponentImpl implements FragmentModule_ContributeSearchFragment$app_release.SearchFragmentSubcomponent {
      private SearchFragmentSubcomponentImpl(SearchFragment seedInstance) {
      }

      @Override
      public void inject(SearchFragment fragment) {
      }
    }

    private final class PodcastPlayerFragmentSubcomponentBuilder extends FragmentModule_ContributePodcastPlayerFragment$app_release.PodcastPlayerFragmentSubcomponent.Builder {
      private PodcastPlayerFragment seedInstance;

      @Override
      public void seedInstance(PodcastPlayerFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }

      @Override
      public FragmentModule_ContributePodcastPlayerFragment$app_release.PodcastPlayerFragmentSubcomponent build() {
        Preconditions.checkBuilderRequirement(seedInstance, PodcastPlayerFragment.class);
        return new PodcastPlayerFragmentSubcomponentImpl(seedInstance);
      }
    }

    private final class PodcastPlayerFragmentSubcomponentImpl implements FragmentModule_ContributePodcastPlayerFragment$app_release.PodcastPlayerFragmentSubcomponent {
      private PodcastPlayerFragmentSubcomponentImpl(PodcastPlayerFragment seedInstance) {
      }

      @Override
      public void inject(PodcastPlayerFragment fragment) {
      }
    }
  }

  /**
   * Only the Application can be set from outside; this builder has no setter for the NetModule.
   */
  private static final class Builder implements AppComponent.Builder {
    private NetModule netModule;

    private Application application;

    @Override
    public Builder application(Application application) {
      // Rejects null at once with a NullPointerException, so the requirement check in build only
      // fails when this method was never called.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // With no setter for netModule, this branch always runs on the first build; a second build
      // on the same builder reuses that NetModule.
      if (netModule == null) {
        this.netModule = new NetModule();
      }
      // Throws an IllegalStateException naming Application if application(...) was never called.
      Preconditions.checkBuilderRequirement(application, Application.class);
      return new DaggerAppComponent(netModule, application);
    }
  }
}
