/* Stand-in for the metrics library's level type, which is not served to this project. */
package com.alibaba.metrics;

public enum MetricLevel {
    /**
     * This stub defines only NORMAL, while the library's MetricLevel also has lower and higher
     * levels.
     */
    NORMAL
}
