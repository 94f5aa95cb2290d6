/*
 * Returns the UserService held by a BaseServiceModule, either through get on a factory bound to
 * one module or through the static proxy that is handed the module. A null result never escapes,
 * because checkNotNull throws NullPointerException with the fixed message.
 */
package com.valvolio.app.services;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseServiceModule_GetUserServiceFactory implements Factory<UserService> {
  private final BaseServiceModule module;

  public BaseServiceModule_GetUserServiceFactory(BaseServiceModule module) {
    this.module = module;
  }

  @Override
  public UserService get() {
    return Preconditions.checkNotNull(
        module.getUserService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BaseServiceModule_GetUserServiceFactory create(BaseServiceModule module) {
    return new BaseServiceModule_GetUserServiceFactory(module);
  }

  public static UserService proxyGetUserService(BaseServiceModule instance) {
    return Preconditions.checkNotNull(
        instance.getUserService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
