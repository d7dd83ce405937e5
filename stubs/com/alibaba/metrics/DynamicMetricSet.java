/* Stand-in for the metrics library's DynamicMetricSet type, which is not served to this project. */
package com.alibaba.metrics;

import java.util.Map;

public interface DynamicMetricSet extends Metric {

    Map<MetricName, Metric> getDynamicMetrics();
}
