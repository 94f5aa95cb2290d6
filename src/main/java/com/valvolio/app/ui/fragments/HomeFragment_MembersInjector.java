/*
 * Injects the dialogService, userService and userTweakService fields of a HomeFragment using
 * Dagger's MembersInjector contract. The three providers are stored at construction and left
 * untouched until injectMembers. That method fetches one value from each and routes it through a
 * static setter that assigns the field directly, so the fragment's fields must not be private.
 * Code that already holds the services can call the static setters without building an injector.
 */
package com.valvolio.app.ui.fragments;

import com.valvolio.app.services.DialogService;
import com.valvolio.app.services.TweakService;
import com.valvolio.app.services.UserService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
  private final Provider<DialogService> dialogServiceProvider;

  private final Provider<UserService> userServiceProvider;

  private final Provider<TweakService> userTweakServiceProvider;

  public HomeFragment_MembersInjector(Provider<DialogService> dialogServiceProvider,
      Provider<UserService> userServiceProvider,
      Provider<TweakService> userTweakServiceProvider) {
    this.dialogServiceProvider = dialogServiceProvider;
    this.userServiceProvider = userServiceProvider;
    this.userTweakServiceProvider = userTweakServiceProvider;
  }

  public static MembersInjector<HomeFragment> create(
      Provider<DialogService> dialogServiceProvider, Provider<UserService> userServiceProvider,
      Provider<TweakService> userTweakServiceProvider) {
    return new HomeFragment_MembersInjector(dialogServiceProvider, userServiceProvider, userTweakServiceProvider);
  }

  /**
   * Run this before the fragment uses any of the three fields. Values are fetched and assigned in
   * declaration order, so if one provider fails, the later fields are left unassigned by this
   * call.
   */
  @Override
  public void injectMembers(HomeFragment instance) {
    injectDialogService(instance, dialogServiceProvider.get());
    injectUserService(instance, userServiceProvider.get());
    injectUserTweakService(instance, userTweakServiceProvider.get());
  }

  public static void injectDialogService(HomeFragment instance, DialogService dialogService) {
    instance.dialogService = dialogService;
  }

  public static void injectUserService(HomeFragment instance, UserService userService) {
    instance.userService = userService;
  }

  public static void injectUserTweakService(HomeFragment instance,
      TweakService userTweakService) {
    instance.userTweakService = userTweakService;
  }
}
