/*
 * Base class for codecs typed over a BaseConnection subtype, TunnelMessage and BinaryFrame. It
 * stores the CarIndexView that subclasses use through the protected factory field.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvbinarytunnel.BinaryFrame;
import com.dianping.nvnetwork.TunnelMessage;
import com.dianping.nvtunnelkit.codec.Codec;

public abstract class AbstractCodec<C extends BaseConnection> implements Codec<C, TunnelMessage, BinaryFrame> {

    protected final CarIndexView<C> factory;

    public AbstractCodec(CarIndexView<C> factory) {
        this.factory = factory;
    }
}
