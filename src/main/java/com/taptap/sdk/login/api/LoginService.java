package com.taptap.sdk.login.api;

import android.app.Activity;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLoginCallback;
import com.taptap.sdk.servicemanager.ServiceManager;

/**
 * The login module as the other modules reach it (through ServiceManager). Java, so that Kotlin
 * callers may read the account both as {@code currentTapAccount} and {@code getCurrentTapAccount()}.
 */
public interface LoginService extends ServiceManager.Service {

  TapTapAccount getCurrentTapAccount();

  void logout();

  /** Signs in; {@code clazz} is the result type the callback takes (the account). */
  <T> void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<T> callback, Class<T> clazz);

  void registerTapLoginCallback(TapTapLoginCallback callback);
}
