/*
 * Tells ServiceManager, through provide, which class implements each of the kit's two service
 * interfaces. ServiceManagerComponent finds this class by name and calls provide reflectively.
 */
package com.taptap.sdk.services;

import com.taptap.sdk.common.services.OpenLogService;
import com.taptap.sdk.initializer.api.service.InitializerService;
import com.taptap.sdk.initializer.internal.InitializerServiceImpl;
import com.taptap.sdk.kit.internal.openlog.TapOpenLogServiceImpl;
import com.taptap.sdk.servicemanager.ServiceManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 功能：为 OpenLogService、InitializerService 注册实现类
 * @see com.taptap.sdk.kit.internal.openlog.TapOpenLogServiceImpl
 * @see com.taptap.sdk.initializer.internal.InitializerServiceImpl
 */
public final class Sdk_tap_kit_ServiceFactory {

  public final Map<Class<? extends ServiceManager.Service>, Set<Class<? extends ServiceManager.Service>>> provide() {
    // A LinkedHashMap keeps the interfaces in insertion order. ServiceManager merges each set with
    // any set already registered for that interface.
    Map<Class<? extends ServiceManager.Service>, Set<Class<? extends ServiceManager.Service>>> services = new LinkedHashMap<>();
    services.put(OpenLogService.class, Collections.singleton(TapOpenLogServiceImpl.class));
    services.put(InitializerService.class, Collections.singleton(InitializerServiceImpl.class));
    return services;
  }
}
