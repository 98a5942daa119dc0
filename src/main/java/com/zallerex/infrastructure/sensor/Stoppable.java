package com.zallerex.infrastructure.sensor;

/**
 * 传感器的终止接口
 */
public interface Stoppable {

    /**
     * 终止信号
     */
    void stop();
}
