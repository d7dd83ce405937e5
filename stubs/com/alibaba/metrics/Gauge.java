/* Stand-in for the metrics library's Gauge type, which is not served to this project. */
package com.alibaba.metrics;

public interface Gauge<T> extends Metric {

    T getValue();
}
