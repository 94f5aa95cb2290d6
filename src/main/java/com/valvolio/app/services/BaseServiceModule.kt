/*
 * Supplies helper services to Dagger, all built around the one activity given to the constructor.
 * None of the providers is scoped, so each injection runs the method again and gets a new service
 * instance.
 */
package com.valvolio.app.services

import android.support.v7.app.AppCompatActivity

import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.interfaces.RetrofitRequestInterface

import dagger.Module
import dagger.Provides

/**
 * Provides the helper services
 * Used For Dependency Injection
 *
 */
@Module
class BaseServiceModule(val activity: AppCompatActivity) {
    @Provides
    fun getUserService(): UserService {
        return UserService(activity)
    }

    @Provides
    fun getDialogService(): DialogService {
        return DialogService(activity)
    }

    @Provides
    fun getRetrofitClient(): RetrofitRequestInterface {
        // Unlike the other providers, this one does not use the activity.
        return RetrofitClient.create()
    }

    @Provides
    fun getTweakService(): TweakService {
        return TweakService(activity)
    }

    @Provides
    fun getNetworkService() : NetworkService {
        return NetworkService(activity)
    }
}
