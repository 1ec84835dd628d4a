/*
 * Builds the map from a service interface to its implementation classes, registering
 * LeaderboardServiceImpl for LeaderboardService.
 */
package com.taptap.sdk.services;

import com.taptap.sdk.leaderboard.androidx.LeaderboardServiceImpl;
import com.taptap.sdk.leaderboard.api.LeaderboardService;
import com.taptap.sdk.servicemanager.ServiceManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.SetsKt;

/**
 * 功能：为 LeaderboardService 注册实现类
 * @see com.taptap.sdk.leaderboard.androidx.LeaderboardServiceImpl
 *
 */
public final class Sdk_tap_leaderboard_androidx_ServiceFactory {

  public final Map<Class<? extends ServiceManager.Service>, Set<Class<? extends ServiceManager.Service>>> provide() {
    LinkedHashMap services = new LinkedHashMap<>();
    // The map was just created, so this lookup always returns null and the set starts empty.
    Set implementations = (Set)services.get(LeaderboardService.class);
    if (implementations == null) {
      implementations = SetsKt.emptySet();
      services.put(LeaderboardService.class, implementations);
    }
    // SetsKt.plus returns a new set, so here the pair is LeaderboardService with a one-element set
    // holding LeaderboardServiceImpl.
    Pair
      entry = TuplesKt.to(LeaderboardService.class,
      SetsKt.plus(implementations, LeaderboardServiceImpl.class));
    // Replaces the empty set stored above, so the returned map has exactly this one entry, kept in
    // insertion order.
    services.put(entry.getFirst(), entry.getSecond());

    return services;
  }
}
