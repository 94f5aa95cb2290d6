/*
 * Fills the service fields of fragments, dialogs and the base activity from two modules captured
 * at build time. A caller first obtains a Builder, sets both modules and calls build, which stops
 * if either module is absent. The component then keeps those modules. Each inject call goes to a
 * private helper that asks the modules' static proxy methods for each service and writes it
 * through the matching members injector. Nothing is cached here, so every injection calls the
 * module getters again and receives whatever they return at that moment.
 */
package com.valvolio.app.services;

import com.valvolio.app.ui.activities.BaseActivity;
import com.valvolio.app.ui.activities.BaseActivity_MembersInjector;
import com.valvolio.app.ui.dialogs.BioEditDialog;
import com.valvolio.app.ui.dialogs.UpcomingShowsDialog;
import com.valvolio.app.ui.dialogs.UpcomingShowsDialog_MembersInjector;
import com.valvolio.app.ui.fragments.CommunityFragment;
import com.valvolio.app.ui.fragments.CommunityFragment_MembersInjector;
import com.valvolio.app.ui.fragments.EventFragment;
import com.valvolio.app.ui.fragments.EventFragment_MembersInjector;
import com.valvolio.app.ui.fragments.HomeFragment;
import com.valvolio.app.ui.fragments.HomeFragment_MembersInjector;
import com.valvolio.app.ui.fragments.OnDemandFragment;
import com.valvolio.app.ui.fragments.OnDemandFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerServiceComponent implements ServiceComponent {
  private BaseServiceModule baseServiceModule;

  private ParticleServiceModule particleServiceModule;

  private DaggerServiceComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Copies the module references from the builder; build has already checked that both are
   * non-null, so the inject helpers call through them without null checks of their own.
   */
  private void initialize(final Builder builder) {
    this.baseServiceModule = builder.baseServiceModule;
    this.particleServiceModule = builder.particleServiceModule;
  }

  @Override
  public void inject(CommunityFragment injectClass) {
    injectCommunityFragment(injectClass);
  }

  @Override
  public void inject(HomeFragment injectClass) {
    injectHomeFragment(injectClass);
  }

  @Override
  public void inject(OnDemandFragment injectClass) {
    injectOnDemandFragment(injectClass);
  }

  @Override
  public void inject(EventFragment injectClass) {
    injectEventFragment(injectClass);
  }

  @Override
  public void inject(BioEditDialog injectClass) {

  }

  @Override
  public void inject(UpcomingShowsDialog injectClass) {
    injectUpcomingShowsDialog(injectClass);
  }

  @Override
  public void inject(BaseActivity activity) {
    injectBaseActivity(activity);
  }

  /**
   * Gives the fragment its dialog and user services from the base module and its particle service
   * from the particle module. If any getter returns null, the exception leaves the fields set
   * above it assigned and the ones below it untouched.
   */
  private CommunityFragment injectCommunityFragment(CommunityFragment instance) {
    CommunityFragment_MembersInjector.injectDialogService(instance, BaseServiceModule_GetDialogServiceFactory.proxyGetDialogService(baseServiceModule));
    CommunityFragment_MembersInjector.injectUserService(instance, BaseServiceModule_GetUserServiceFactory.proxyGetUserService(baseServiceModule));
    CommunityFragment_MembersInjector.injectParticleService(instance, ParticleServiceModule_GetParticleServiceFactory.proxyGetParticleService(particleServiceModule));
    return instance;
  }

  /**
   * Follows the same pattern as the community fragment, but the third service is the tweak service
   * rather than the particle service.
   */
  private HomeFragment injectHomeFragment(HomeFragment instance) {
    HomeFragment_MembersInjector.injectDialogService(instance, BaseServiceModule_GetDialogServiceFactory.proxyGetDialogService(baseServiceModule));
    HomeFragment_MembersInjector.injectUserService(instance, BaseServiceModule_GetUserServiceFactory.proxyGetUserService(baseServiceModule));
    HomeFragment_MembersInjector.injectUserTweakService(instance, BaseServiceModule_GetTweakServiceFactory.proxyGetTweakService(baseServiceModule));
    return instance;
  }

  /**
   * Receives exactly the three services the home fragment gets, from the base module alone.
   */
  private OnDemandFragment injectOnDemandFragment(OnDemandFragment instance) {
    OnDemandFragment_MembersInjector.injectDialogService(instance, BaseServiceModule_GetDialogServiceFactory.proxyGetDialogService(baseServiceModule));
    OnDemandFragment_MembersInjector.injectUserService(instance, BaseServiceModule_GetUserServiceFactory.proxyGetUserService(baseServiceModule));
    OnDemandFragment_MembersInjector.injectUserTweakService(instance, BaseServiceModule_GetTweakServiceFactory.proxyGetTweakService(baseServiceModule));
    return instance;
  }

  /**
   * Only the tweak service is set on this fragment; this component gives it no dialog or user
   * service.
   */
  private EventFragment injectEventFragment(EventFragment instance) {
    EventFragment_MembersInjector.injectUserTweakService(instance, BaseServiceModule_GetTweakServiceFactory.proxyGetTweakService(baseServiceModule));
    return instance;
  }

  /**
   * This dialog receives just two services, dialog and user, both from the base module.
   */
  private UpcomingShowsDialog injectUpcomingShowsDialog(UpcomingShowsDialog instance) {
    UpcomingShowsDialog_MembersInjector.injectDialogService(instance, BaseServiceModule_GetDialogServiceFactory.proxyGetDialogService(baseServiceModule));
    UpcomingShowsDialog_MembersInjector.injectUserService(instance, BaseServiceModule_GetUserServiceFactory.proxyGetUserService(baseServiceModule));
    return instance;
  }

  /**
   * The base activity gets the widest set, six services in all: five come from the base module,
   * including a Retrofit request client, and the particle service comes from the second module.
   * Fields are assigned in the order shown, so a null from one getter leaves the later fields
   * unset.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectDialogService(instance, BaseServiceModule_GetDialogServiceFactory.proxyGetDialogService(baseServiceModule));
    BaseActivity_MembersInjector.injectUserService(instance, BaseServiceModule_GetUserServiceFactory.proxyGetUserService(baseServiceModule));
    BaseActivity_MembersInjector.injectRetrofitClient(instance, BaseServiceModule_GetRetrofitClientFactory.proxyGetRetrofitClient(baseServiceModule));
    BaseActivity_MembersInjector.injectParticleService(instance, ParticleServiceModule_GetParticleServiceFactory.proxyGetParticleService(particleServiceModule));
    BaseActivity_MembersInjector.injectUserTweakService(instance, BaseServiceModule_GetTweakServiceFactory.proxyGetTweakService(baseServiceModule));
    BaseActivity_MembersInjector.injectNetworkService(instance, BaseServiceModule_GetNetworkServiceFactory.proxyGetNetworkService(baseServiceModule));
    return instance;
  }

  /**
   * Collects the two required modules before the component exists. Each setter replaces any
   * earlier value and returns the same builder for chaining.
   */
  public static final class Builder {
    private BaseServiceModule baseServiceModule;

    private ParticleServiceModule particleServiceModule;

    private Builder() {
    }

    /**
     * Throws IllegalStateException naming the first missing module, checking the base module
     * before the particle module. Each call creates a fresh component that shares the same module
     * objects.
     */
    public ServiceComponent build() {
      if (baseServiceModule == null) {
        throw new IllegalStateException(BaseServiceModule.class.getCanonicalName() + " must be set");
      }
      if (particleServiceModule == null) {
        throw new IllegalStateException(ParticleServiceModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerServiceComponent(this);
    }

    /**
     * Rejects null at once, so a null module surfaces here as a NullPointerException rather than
     * later as the "must be set" error in build.
     */
    public Builder baseServiceModule(BaseServiceModule baseServiceModule) {
      this.baseServiceModule = Preconditions.checkNotNull(baseServiceModule);
      return this;
    }

    public Builder particleServiceModule(ParticleServiceModule particleServiceModule) {
      this.particleServiceModule = Preconditions.checkNotNull(particleServiceModule);
      return this;
    }
  }
}
