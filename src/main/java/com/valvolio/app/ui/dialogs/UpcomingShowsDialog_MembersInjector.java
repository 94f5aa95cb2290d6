/*
 * Fills the dialogService and userService fields of an UpcomingShowsDialog for Dagger's member
 * injection. The providers are only stored when the injector is built. injectMembers asks each one
 * for a value and hands it to the matching static setter, which writes the field directly, so both
 * fields must be visible within this package.
 */
package com.valvolio.app.ui.dialogs;

import com.valvolio.app.services.DialogService;
import com.valvolio.app.services.UserService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpcomingShowsDialog_MembersInjector implements MembersInjector<UpcomingShowsDialog> {
  private final Provider<DialogService> dialogServiceProvider;

  private final Provider<UserService> userServiceProvider;

  public UpcomingShowsDialog_MembersInjector(Provider<DialogService> dialogServiceProvider,
      Provider<UserService> userServiceProvider) {
    this.dialogServiceProvider = dialogServiceProvider;
    this.userServiceProvider = userServiceProvider;
  }

  public static MembersInjector<UpcomingShowsDialog> create(
      Provider<DialogService> dialogServiceProvider, Provider<UserService> userServiceProvider) {
    return new UpcomingShowsDialog_MembersInjector(dialogServiceProvider, userServiceProvider);
  }

  /**
   * Call this after the dialog is constructed and before it reads either field. Each call invokes
   * get() again, so whether repeated injection reuses one service depends on how each provider is
   * bound.
   */
  @Override
  public void injectMembers(UpcomingShowsDialog instance) {
    injectDialogService(instance, dialogServiceProvider.get());
    injectUserService(instance, userServiceProvider.get());
  }

  public static void injectDialogService(UpcomingShowsDialog instance,
      DialogService dialogService) {
    instance.dialogService = dialogService;
  }

  public static void injectUserService(UpcomingShowsDialog instance, UserService userService) {
    instance.userService = userService;
  }
}
