/*
 * Provides the TweakService from a BaseServiceModule, either through a factory instance fixed to
 * one module or through a static proxy that takes the module per call. A null from the module's
 * getter throws NullPointerException instead of being returned.
 */
package com.valvolio.app.services;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseServiceModule_GetTweakServiceFactory implements Factory<TweakService> {
  private final BaseServiceModule module;

  public BaseServiceModule_GetTweakServiceFactory(BaseServiceModule module) {
    this.module = module;
  }

  @Override
  public TweakService get() {
    return Preconditions.checkNotNull(
        module.getTweakService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BaseServiceModule_GetTweakServiceFactory create(BaseServiceModule module) {
    return new BaseServiceModule_GetTweakServiceFactory(module);
  }

  public static TweakService proxyGetTweakService(BaseServiceModule instance) {
    return Preconditions.checkNotNull(
        instance.getTweakService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
