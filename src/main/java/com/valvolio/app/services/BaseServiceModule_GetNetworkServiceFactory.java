/*
 * Hands out the NetworkService from a BaseServiceModule, either through get on a factory that
 * remembers one module or through the static proxy given any module. Both ways refuse a null
 * getter result by throwing NullPointerException with the shared message.
 */
package com.valvolio.app.services;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseServiceModule_GetNetworkServiceFactory implements Factory<NetworkService> {
  private final BaseServiceModule module;

  public BaseServiceModule_GetNetworkServiceFactory(BaseServiceModule module) {
    this.module = module;
  }

  @Override
  public NetworkService get() {
    return Preconditions.checkNotNull(
        module.getNetworkService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BaseServiceModule_GetNetworkServiceFactory create(BaseServiceModule module) {
    return new BaseServiceModule_GetNetworkServiceFactory(module);
  }

  public static NetworkService proxyGetNetworkService(BaseServiceModule instance) {
    return Preconditions.checkNotNull(
        instance.getNetworkService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
