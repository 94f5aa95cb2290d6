/*
 * Dagger module that builds a ParticleService for the activity given to its constructor, with a
 * new instance for each injection request.
 */
package com.valvolio.app.services

import android.support.v7.app.AppCompatActivity

import dagger.Module
import dagger.Provides

@Module
class ParticleServiceModule(val activity: AppCompatActivity){

    @Provides
    fun getParticleService() = ParticleService(activity)
}
