/*
 * Dagger component that combines BaseServiceModule and ParticleServiceModule and injects their
 * bindings into the listed activity, fragment and dialog classes, one inject overload for each
 * target type. Because ParticleServiceModule takes an activity, the component's builder must be
 * given an instance of it. Under the @Singleton scope, singleton-scoped bindings are shared for
 * each component instance.
 */
package com.valvolio.app.services

import com.valvolio.app.ui.activities.BaseActivity
import com.valvolio.app.ui.dialogs.BioEditDialog
import com.valvolio.app.ui.dialogs.UpcomingShowsDialog
import com.valvolio.app.ui.fragments.CommunityFragment
import com.valvolio.app.ui.fragments.EventFragment
import com.valvolio.app.ui.fragments.HomeFragment
import com.valvolio.app.ui.fragments.OnDemandFragment

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = arrayOf(BaseServiceModule::class, ParticleServiceModule::class))
interface ServiceComponent{
    fun inject(activity: BaseActivity)
    fun inject(fragment: CommunityFragment)
    fun inject(fragment: OnDemandFragment)
    fun inject(fragment: EventFragment)
    fun inject(dialog: UpcomingShowsDialog)
    fun inject(fragment: HomeFragment)
    fun inject(dialog: BioEditDialog)
}
