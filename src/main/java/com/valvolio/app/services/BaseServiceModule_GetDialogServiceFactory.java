/*
 * Supplies the DialogService held by a BaseServiceModule in two ways: through a Factory instance
 * bound to one module, or through a static call that takes the module each time. Both ways reject
 * a null result with a NullPointerException carrying the fixed message.
 */
package com.valvolio.app.services;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseServiceModule_GetDialogServiceFactory implements Factory<DialogService> {
  private final BaseServiceModule module;

  public BaseServiceModule_GetDialogServiceFactory(BaseServiceModule module) {
    this.module = module;
  }

  @Override
  public DialogService get() {
    return Preconditions.checkNotNull(
        module.getDialogService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BaseServiceModule_GetDialogServiceFactory create(BaseServiceModule module) {
    return new BaseServiceModule_GetDialogServiceFactory(module);
  }

  public static DialogService proxyGetDialogService(BaseServiceModule instance) {
    return Preconditions.checkNotNull(
        instance.getDialogService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
