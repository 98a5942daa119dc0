/*
 * RxJava Function that keeps a reference to a SpockCityConfigRepository, so a mapping step in a
 * stream has access to that repository. The class registers with Installer on initialization.
 * apply and the response handler a are native.
 */
package com.zallerex.mobikeapp.api;

import com.zallerex.mobikeapp.data.SpockCityConfigResponse;

import io.reactivex.functions.Function;

import mt.protect.Installer;

final class SpockConfigMapper<T, R> implements Function<T, R> {
   /**
    * Repository passed in at construction and kept for the mapper's lifetime.
    */
   final SpockCityConfigRepository repository;

   static {
      Installer.installClass(SpockConfigMapper.class, -2147483642);
   }

   SpockConfigMapper(SpockCityConfigRepository repository) {
      this.repository = repository;
   }

   public final native void a(SpockCityConfigResponse response);

   @Override
   public native Object apply(Object value);
}
