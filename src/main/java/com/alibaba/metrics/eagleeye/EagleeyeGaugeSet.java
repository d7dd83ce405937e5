/*
 * Base for gauge sets whose subclasses fill instantValues, keyed by MetricName; each
 * EagleeyeDynamicGauge holds only a name and looks up its entry on every getValue, so it reflects
 * the latest update.
 */
package com.alibaba.metrics.eagleeye;

import com.alibaba.metrics.Gauge;
import com.alibaba.metrics.MetricName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个tag分组一个动态Gauge，其值为最近一次update为该分组算出的instantValues中的值。
 * 
 * @see com.alibaba.metrics.eagleeye.EagleeyeMetricSet
 */
public abstract class EagleeyeGaugeSet extends EagleeyeMetricSet {

    protected Map<MetricName, Double> instantValues = new ConcurrentHashMap<MetricName, Double>();

    protected class EagleeyeDynamicGauge implements Gauge<Double> {
        private final MetricName metricName;

        public EagleeyeDynamicGauge(MetricName metricName) {
            this.metricName = metricName;
        }

        @Override
        public Double getValue() {
            // Gives null before an update has put this name or after its entry is removed.
            return instantValues.get(metricName);
        }
    }
}
