package com.dianping.dataservice.http.impl;

/**
 * An {@code HttpResponse} which also carries the protocol
 * the request was delivered over.
 */
public class ProtocolHttpResponse extends HttpResponse {

    /**
     * <ul>
     * <li><code>0</code> — http</li>
     * <li><code>1</code> — tunnel</li>
     * <li><code>2</code> — utn</li>
     * <li><code>4</code> — wns</li>
     * <li><code>8</code> — https</li>
     * </ul>
     */
    public int protocol;

    /**
     * Returns the human-readable protocol name of the protocol property.
     *
     * @return the protocol name
     */
    public String getProtocolName() {
        // Values that are not listed, including combinations such as 3, map to "?".
        switch (this.protocol) {
            case 0:
                return "http";
            case 1:
                return "tunnel";
            case 2:
                return "utn";
            case 4:
                return "wns";
            case 8:
                return "https";
            default:
                return "?";
        }
    }

    protected ProtocolHttpResponse() {
        // Status 0 and null data, headers and extra; protocol stays 0, which reads as "http".
        super(0, null, null, null);
    }

}
