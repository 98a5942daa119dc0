/*
 * Generic contract whose single method a turns a string parameter map into a T. The nested
 * SignSupport holds native static helpers, and its static block calls Installer.installClass when
 * SignSupport is first initialized.
 */
package com.zallerex.mobikeapp.net.common;

import java.util.Map;
import java.util.Random;

import mt.protect.Installer;
import mt.protect.MTProtect;

@MTProtect(withInner = true)
public interface ParamSigner<T> {

    T a(Map<String,String> params);

    final class SignSupport {
        static {
            Installer.installClass(SignSupport.class, 536870914);
        }

        public static native <T> String b(ParamSigner<T> s);

        public static native <T> Random a(ParamSigner<T> s);
    }
}
