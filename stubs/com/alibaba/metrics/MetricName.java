/* Stand-in for the metrics library's MetricName, which is not served to this project. */
package com.alibaba.metrics;

import java.util.Map;
import java.util.Objects;

/**
 * A metric's name: its key, its tags and its level. Names are equal when all three are.
 */
public class MetricName {
    private final String              key;
    private final Map<String, String> tags;
    private final MetricLevel         level;

    public MetricName(String key, Map<String, String> tags, MetricLevel level) {
        this.key = key;
        this.tags = tags;
        this.level = level;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MetricName)) {
            return false;
        }
        MetricName other = (MetricName) o;
        return Objects.equals(key, other.key) && Objects.equals(tags, other.tags)
               && level == other.level;
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, tags, level);
    }

    @Override
    public String toString() {
        return key + tags + (level == null ? "" : " " + level);
    }
}
