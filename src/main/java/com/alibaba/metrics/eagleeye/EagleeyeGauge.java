/*
 * Gauge base whose value is instantValue, which subclasses set during update; the field is
 * volatile so a reporter thread reads the latest write, and it is 0.0 before any update sets it.
 */
package com.alibaba.metrics.eagleeye;

import com.alibaba.metrics.Gauge;

/**
 * 值为最近一次update算出的instantValue。
 * 
 * @see com.alibaba.metrics.eagleeye.EagleeyeMetric
 */
public abstract class EagleeyeGauge extends EagleeyeMetric implements Gauge<Double> {

    protected volatile double instantValue;

    @Override
    public Double getValue() {
        return instantValue;
    }
}
