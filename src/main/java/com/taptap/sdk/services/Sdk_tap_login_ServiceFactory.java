/*
 * Registers LoginServiceImpl as the implementation of LoginService when ServiceManagerComponent
 * loads this factory reflectively.
 */
package com.taptap.sdk.services;

import com.taptap.sdk.login.api.LoginService;
import com.taptap.sdk.login.impl.LoginServiceImpl;
import com.taptap.sdk.servicemanager.ServiceManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 功能：为 LoginService 注册实现类
 * @see com.taptap.sdk.login.impl.LoginServiceImpl
 */
public final class Sdk_tap_login_ServiceFactory {

  /**
   * Must stay public and callable without arguments, because it is created and invoked through
   * reflection.
   */
  public final Map<Class<? extends ServiceManager.Service>, Set<Class<? extends ServiceManager.Service>>> provide() {
    Map<Class<? extends ServiceManager.Service>, Set<Class<? extends ServiceManager.Service>>> services = new LinkedHashMap<>();
    services.put(LoginService.class, Collections.singleton(LoginServiceImpl.class));
    return services;
  }
}
