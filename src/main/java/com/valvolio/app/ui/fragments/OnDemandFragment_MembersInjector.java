/*
 * Fills the dialogService, userService and userTweakService fields of an OnDemandFragment via
 * Dagger's MembersInjector. Construction only records the providers. injectMembers later calls
 * get() on each and passes the result to the matching static method, which writes straight into
 * the fragment's field, so those fields must be visible inside this package. It uses the same
 * three service types as the home fragment's injector and follows the same sequence.
 */
package com.valvolio.app.ui.fragments;

import com.valvolio.app.services.DialogService;
import com.valvolio.app.services.TweakService;
import com.valvolio.app.services.UserService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OnDemandFragment_MembersInjector implements MembersInjector<OnDemandFragment> {
  private final Provider<DialogService> dialogServiceProvider;

  private final Provider<UserService> userServiceProvider;

  private final Provider<TweakService> userTweakServiceProvider;

  public OnDemandFragment_MembersInjector(Provider<DialogService> dialogServiceProvider,
      Provider<UserService> userServiceProvider,
      Provider<TweakService> userTweakServiceProvider) {
    this.dialogServiceProvider = dialogServiceProvider;
    this.userServiceProvider = userServiceProvider;
    this.userTweakServiceProvider = userTweakServiceProvider;
  }

  public static MembersInjector<OnDemandFragment> create(
      Provider<DialogService> dialogServiceProvider, Provider<UserService> userServiceProvider,
      Provider<TweakService> userTweakServiceProvider) {
    return new OnDemandFragment_MembersInjector(dialogServiceProvider, userServiceProvider, userTweakServiceProvider);
  }

  /**
   * Each call re-invokes all three providers, so injecting the same fragment twice overwrites the
   * fields with whatever the providers return the second time.
   */
  @Override
  public void injectMembers(OnDemandFragment instance) {
    injectDialogService(instance, dialogServiceProvider.get());
    injectUserService(instance, userServiceProvider.get());
    injectUserTweakService(instance, userTweakServiceProvider.get());
  }

  public static void injectDialogService(OnDemandFragment instance, DialogService dialogService) {
    instance.dialogService = dialogService;
  }

  public static void injectUserService(OnDemandFragment instance, UserService userService) {
    instance.userService = userService;
  }

  public static void injectUserTweakService(OnDemandFragment instance,
      TweakService userTweakService) {
    instance.userTweakService = userTweakService;
  }
}
