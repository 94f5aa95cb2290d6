/*
 * Supplies an EventFragment with its one dependency. injectMembers takes a TweakService from the
 * stored provider, and the static setter writes it into the fragment's userTweakService field,
 * which must therefore be reachable from this package.
 */
package com.valvolio.app.ui.fragments;

import com.valvolio.app.services.TweakService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventFragment_MembersInjector implements MembersInjector<EventFragment> {
  private final Provider<TweakService> userTweakServiceProvider;

  public EventFragment_MembersInjector(Provider<TweakService> userTweakServiceProvider) {
    this.userTweakServiceProvider = userTweakServiceProvider;
  }

  public static MembersInjector<EventFragment> create(
      Provider<TweakService> userTweakServiceProvider) {
    return new EventFragment_MembersInjector(userTweakServiceProvider);
  }

  /**
   * Every call invokes get() on the provider again.
   */
  @Override
  public void injectMembers(EventFragment instance) {
    injectUserTweakService(instance, userTweakServiceProvider.get());
  }

  public static void injectUserTweakService(EventFragment instance,
      TweakService userTweakService) {
    instance.userTweakService = userTweakService;
  }
}
