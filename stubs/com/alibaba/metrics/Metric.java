/* Stand-in for the metrics library's Metric type, which is not served to this project. */
package com.alibaba.metrics;

public interface Metric {
}
