/*
 * Obtains the ParticleService from a ParticleServiceModule, either through get on a factory bound
 * to one module at construction or through the static proxy that takes the module as an argument.
 * In both cases checkNotNull turns a null getter result into a NullPointerException with the fixed
 * message.
 */
package com.valvolio.app.services;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ParticleServiceModule_GetParticleServiceFactory implements Factory<ParticleService> {
  private final ParticleServiceModule module;

  public ParticleServiceModule_GetParticleServiceFactory(ParticleServiceModule module) {
    this.module = module;
  }

  @Override
  public ParticleService get() {
    return Preconditions.checkNotNull(
        module.getParticleService(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ParticleServiceModule_GetParticleServiceFactory create(ParticleServiceModule module) {
    return new ParticleServiceModule_GetParticleServiceFactory(module);
  }

  public static ParticleService proxyGetParticleService(ParticleServiceModule instance) {
    return Preconditions.checkNotNull(
        instance.getParticleService(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
