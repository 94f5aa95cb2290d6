/*
 * Assigns six service fields on a BaseActivity: dialog, user, Retrofit request client, particle,
 * tweak and network. An instance holds one Provider per service. In injectMembers it asks each
 * provider once per call and hands the result to a static setter. Callers that already hold the
 * values can use the static setters directly, as the service component does. The setters write
 * straight into the activity's fields, so those fields must be visible from this package.
 */
package com.valvolio.app.ui.activities;

import com.valvolio.app.interfaces.RetrofitRequestInterface;
import com.valvolio.app.services.DialogService;
import com.valvolio.app.services.NetworkService;
import com.valvolio.app.services.ParticleService;
import com.valvolio.app.services.TweakService;
import com.valvolio.app.services.UserService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  /**
   * Providers are stored rather than their values, so each injectMembers call gets whatever the
   * provider returns then, which may be a new object every time.
   */
  private final Provider<DialogService> dialogServiceProvider;

  private final Provider<UserService> userServiceProvider;

  private final Provider<RetrofitRequestInterface> retrofitClientProvider;

  private final Provider<ParticleService> particleServiceProvider;

  private final Provider<TweakService> userTweakServiceProvider;

  private final Provider<NetworkService> networkServiceProvider;

  public BaseActivity_MembersInjector(
      Provider<DialogService> dialogServiceProvider,
      Provider<UserService> userServiceProvider,
      Provider<RetrofitRequestInterface> retrofitClientProvider,
      Provider<ParticleService> particleServiceProvider,
      Provider<TweakService> userTweakServiceProvider,
      Provider<NetworkService> networkServiceProvider) {
    this.dialogServiceProvider = dialogServiceProvider;
    this.userServiceProvider = userServiceProvider;
    this.retrofitClientProvider = retrofitClientProvider;
    this.particleServiceProvider = particleServiceProvider;
    this.userTweakServiceProvider = userTweakServiceProvider;
    this.networkServiceProvider = networkServiceProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<DialogService> dialogServiceProvider,
      Provider<UserService> userServiceProvider,
      Provider<RetrofitRequestInterface> retrofitClientProvider,
      Provider<ParticleService> particleServiceProvider,
      Provider<TweakService> userTweakServiceProvider,
      Provider<NetworkService> networkServiceProvider) {
    // create only forwards to the constructor, taking the providers in the same order.
    return new BaseActivity_MembersInjector(dialogServiceProvider, userServiceProvider, retrofitClientProvider, particleServiceProvider, userTweakServiceProvider, networkServiceProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // Providers are read in declaration order; if one throws, the fields after it keep their
    // previous values.
    injectDialogService(instance, dialogServiceProvider.get());
    injectUserService(instance, userServiceProvider.get());
    injectRetrofitClient(instance, retrofitClientProvider.get());
    injectParticleService(instance, particleServiceProvider.get());
    injectUserTweakService(instance, userTweakServiceProvider.get());
    injectNetworkService(instance, networkServiceProvider.get());
  }

  /**
   * Each setter is a plain field write with no null check, so a null argument is stored as it is.
   */
  public static void injectDialogService(BaseActivity instance, DialogService dialogService) {
    instance.dialogService = dialogService;
  }

  public static void injectUserService(BaseActivity instance, UserService userService) {
    instance.userService = userService;
  }

  public static void injectRetrofitClient(BaseActivity instance,
      RetrofitRequestInterface retrofitClient) {
    instance.retrofitClient = retrofitClient;
  }

  public static void injectParticleService(BaseActivity instance, ParticleService particleService) {
    instance.particleService = particleService;
  }

  public static void injectUserTweakService(BaseActivity instance, TweakService userTweakService) {
    instance.userTweakService = userTweakService;
  }

  public static void injectNetworkService(BaseActivity instance, NetworkService networkService) {
    instance.networkService = networkService;
  }
}
