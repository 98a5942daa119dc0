/*
 * Picks the Decoder implementation from an experiment setting: "wx" gives QbarScanner, "mtold"
 * gives MbarV4Decoder, and null or any other value gives MbarV3Decoder, each bound to the given
 * callback.
 */
package com.zallerex.mobikeapp.scanner.decode;

import com.zallerex.mobikeapp.exp.ExpFeatures;
import com.zallerex.mobikeapp.scanner.decode.impl.mbarv3.MbarV3Decoder;
import com.zallerex.mobikeapp.scanner.decode.impl.mbarv4.MbarV4Decoder;
import com.zallerex.mobikeapp.scanner.decode.impl.qbar.QbarScanner;

public class DecoderFactory {

    public static Decoder create(DecodeCallback callback) {
        String decoder = ExpFeatures.Companion.getScanExp();
        if ("wx".equals(decoder)) {
            return new QbarScanner(callback);
        }
        if ("mtold".equals(decoder)) {
            return new MbarV4Decoder(callback);
        }
        return new MbarV3Decoder(callback);
    }
}
