/*
 * Wraps one group array from a StatLog answer. Tag values are normalized into its own
 * LinkedHashMap, which keeps their order; the sums map is kept as given. A group laid out
 * differently fails with ClassCastException.
 */
package com.alibaba.metrics.eagleeye;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * StatLog返回的一个分组：Object[] { tag名到tag值, 数据列到合计值 }。tag值经Utils.normalizeTagValue处理。
 */
public class EagleeyeStatEntry {

    private final Map<String, String> tags = new LinkedHashMap<String, String>();
    private final Map<String, Long>   values;

    @SuppressWarnings("unchecked")
    public EagleeyeStatEntry(Object[] group) {
        for (Map.Entry<String, String> tag : ((Map<String, String>) group[0]).entrySet()) {
            tags.put(tag.getKey(), Utils.normalizeTagValue(tag.getValue()));
        }
        values = (Map<String, Long>) group[1];
    }

    public long getValue(String column) {
        // Unboxing a missing column throws NullPointerException rather than giving 0.
        return values.get(column);
    }

    public Map<String, String> getTags() {
        return tags;
    }
}
