/*
 * Sets the dialogService, userService and particleService fields of a CommunityFragment through
 * Dagger's MembersInjector interface. create and the constructor only store the three providers,
 * and no service is obtained until injectMembers runs. That method pulls one value from each
 * provider and passes it to a static setter, which assigns the field directly. The static setters
 * can also be called on their own, so each field needs at least package visibility in
 * CommunityFragment.
 */
package com.valvolio.app.ui.fragments;

import com.valvolio.app.services.DialogService;
import com.valvolio.app.services.ParticleService;
import com.valvolio.app.services.UserService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CommunityFragment_MembersInjector implements MembersInjector<CommunityFragment> {
  private final Provider<DialogService> dialogServiceProvider;

  private final Provider<UserService> userServiceProvider;

  private final Provider<ParticleService> particleServiceProvider;

  public CommunityFragment_MembersInjector(Provider<DialogService> dialogServiceProvider,
      Provider<UserService> userServiceProvider,
      Provider<ParticleService> particleServiceProvider) {
    this.dialogServiceProvider = dialogServiceProvider;
    this.userServiceProvider = userServiceProvider;
    this.particleServiceProvider = particleServiceProvider;
  }

  public static MembersInjector<CommunityFragment> create(
      Provider<DialogService> dialogServiceProvider, Provider<UserService> userServiceProvider,
      Provider<ParticleService> particleServiceProvider) {
    return new CommunityFragment_MembersInjector(dialogServiceProvider, userServiceProvider, particleServiceProvider);
  }

  /**
   * The dialog, user and particle services are fetched and assigned in that order. If a provider's
   * get() throws, the fields after it are not assigned by this call.
   */
  @Override
  public void injectMembers(CommunityFragment instance) {
    injectDialogService(instance, dialogServiceProvider.get());
    injectUserService(instance, userServiceProvider.get());
    injectParticleService(instance, particleServiceProvider.get());
  }

  public static void injectDialogService(CommunityFragment instance,
      DialogService dialogService) {
    instance.dialogService = dialogService;
  }

  public static void injectUserService(CommunityFragment instance, UserService userService) {
    instance.userService = userService;
  }

  public static void injectParticleService(CommunityFragment instance,
      ParticleService particleService) {
    instance.particleService = particleService;
  }
}
