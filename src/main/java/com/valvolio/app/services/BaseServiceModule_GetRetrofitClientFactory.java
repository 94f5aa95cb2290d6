/*
 * Adapts BaseServiceModule's getRetrofitClient to a Dagger Factory, so a RetrofitRequestInterface
 * can be obtained through a factory made by create or through the static proxy.
 */
package com.valvolio.app.services;

import com.valvolio.app.interfaces.RetrofitRequestInterface;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides RetrofitRequestInterface from BaseServiceModule. Both get() and the static proxy throw
 * NullPointerException with this message if the module returns null.
 */
public final class BaseServiceModule_GetRetrofitClientFactory implements Factory<RetrofitRequestInterface> {
  private final BaseServiceModule module;

  public BaseServiceModule_GetRetrofitClientFactory(BaseServiceModule module) {
    this.module = module;
  }

  @Override
  public RetrofitRequestInterface get() {
    // Asks the module again on every call, since this factory caches nothing; any sharing of one
    // client is up to getRetrofitClient.
    return Preconditions.checkNotNull(
        module.getRetrofitClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BaseServiceModule_GetRetrofitClientFactory create(BaseServiceModule module) {
    return new BaseServiceModule_GetRetrofitClientFactory(module);
  }

  /**
   * Runs the same check as get, but on a module passed in, for callers holding no factory.
   */
  public static RetrofitRequestInterface proxyGetRetrofitClient(BaseServiceModule instance) {
    return Preconditions.checkNotNull(
        instance.getRetrofitClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
