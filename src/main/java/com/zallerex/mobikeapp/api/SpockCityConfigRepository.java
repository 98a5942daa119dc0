/*
 * Observable repository for a city configuration, backed by a preference-stored subject under the
 * key "ebike_config_api" and the ApiHub tag. The subject starts from SpockCityConfig's empty
 * value. The static initializer registers the class with Installer when the class initializes. The
 * accessors, the location-based Completable and the observer subscription are declared native, so
 * their bodies are not in Java.
 */
package com.zallerex.mobikeapp.api;

import com.zallerex.infrastructure.location.Location;
import com.zallerex.mobikeapp.data.SpockCityConfig;
import com.zallerex.rxjava.PreferenceDefaultSubject;
import com.zallerex.rxjava.ValueObservable;

import org.snailya.kotlinparsergenerator.d;

import mt.protect.Installer;

public final class SpockCityConfigRepository extends ValueObservable {
   /**
    * Built per repository instance; it takes the SpockCityConfig companion as the d argument, with
    * null as the last constructor argument.
    */
   private final PreferenceDefaultSubject<SpockCityConfig> cityConfigStore = new PreferenceDefaultSubject<>(
         ApiHubHolder.getInstance().getApiTag(), "ebike_config_api",
         SpockCityConfig.Companion.getEmpty(), (d) SpockCityConfig.Companion, null);

   static {
      Installer.installClass(SpockCityConfigRepository.class, -536870898);
   }

   public static final native PreferenceDefaultSubject a(SpockCityConfigRepository repository);

   public native SpockCityConfig a();

   /**
    * Produces a Completable from the given location; the work itself is in native code.
    */
   public final native io.reactivex.Completable a(Location location);

   @Override
   public native Object getValue();

   @Override
   protected native void subscribeActual(io.reactivex.Observer observer);
}
