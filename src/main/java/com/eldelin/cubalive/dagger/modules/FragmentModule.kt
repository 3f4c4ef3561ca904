/*
 * Lists the fragments Dagger Android can inject. Each ContributesAndroidInjector method makes
 * Dagger generate a subcomponent and an injector for the fragment type it returns. The module is
 * installed through ActivityModule's MainActivity injector, so these fragments draw their
 * dependencies from that activity's graph. Nothing calls these methods directly, which is why the
 * unused warning is suppressed.
 */
package com.eldelin.cubalive.dagger.modules

import com.eldelin.cubalive.fragments.AboutFragment
import com.eldelin.cubalive.fragments.EmisoraListFragment
import com.eldelin.cubalive.fragments.FavoritesFragment
import com.eldelin.cubalive.fragments.PlayerFragment
import com.eldelin.cubalive.fragments.PodcastListFragment
import com.eldelin.cubalive.fragments.PodcastPlayerFragment
import com.eldelin.cubalive.fragments.SearchFragment
import com.eldelin.cubalive.fragments.StartFragment
import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
@Suppress("unused")
internal abstract class FragmentModule {
    /**
     * No entry names modules of its own, so each fragment sees only the bindings inherited from
     * the activity and application graphs.
     */
    @ContributesAndroidInjector
    internal abstract fun contributeStartFragment(): StartFragment

    @ContributesAndroidInjector
    internal abstract fun contributeEmisoraListFragment(): EmisoraListFragment

    @ContributesAndroidInjector
    internal abstract fun contributeFavoritesFragment(): FavoritesFragment

    @ContributesAndroidInjector
    internal abstract fun contributePlayerFragment(): PlayerFragment

    @ContributesAndroidInjector
    internal abstract fun contributeSearchFragment(): SearchFragment

    @ContributesAndroidInjector
    internal abstract fun contributeAboutFragment(): AboutFragment

    @ContributesAndroidInjector
    internal abstract fun contributePodcastListFragment(): PodcastListFragment

    @ContributesAndroidInjector
    internal abstract fun contributePodcastPlayerFragment(): PodcastPlayerFragment

}
