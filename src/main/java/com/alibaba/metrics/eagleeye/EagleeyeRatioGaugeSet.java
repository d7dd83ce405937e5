/*
 * Ratio gauge split by tags. Entries of the current period are grouped by the MetricName built
 * from each entry's tags. Each group's ratio of matching data to its total goes into
 * instantValues, and a dynamic gauge is registered per group, for at most maxNumberOfMetrics
 * groups.
 */
package com.alibaba.metrics.eagleeye;

import com.alibaba.metrics.MetricName;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EagleeyeRatioGaugeSet extends EagleeyeGaugeSet {

    @Override
    protected void updateInternal(Map<String, EagleeyeStatEntry> current,
                                  Map<String, EagleeyeStatEntry> last) {
        // The LinkedHashMap keeps groups in first-seen order, which decides which groups fall past
        // the cap. keyToMatched is seeded with 0 at the same time, so a group with no matching key
        // gets ratio 0 instead of failing on a null unboxing.
        Map<MetricName, Long> keyToSum = new LinkedHashMap<MetricName, Long>();
        Map<MetricName, Long> keyToMatched = new HashMap<MetricName, Long>();

        for (Map.Entry<String, EagleeyeStatEntry> curEntry : current.entrySet()) {
            MetricName metricName = new MetricName(name, curEntry.getValue().getTags(), level);
            if (keyToSum.get(metricName) == null) {
                keyToSum.put(metricName, 0L);
                keyToMatched.put(metricName, 0L);
            }
            long data = curEntry.getValue().getValue(getDataColumn());
            keyToSum.put(metricName, keyToSum.get(metricName) + data);
            // Within a group, a matching entry replaces the matched value rather than adding to
            // it.
            if (pattern.matcher(curEntry.getKey()).matches()) {
                keyToMatched.put(metricName, data);
            }
        }

        int count = 0;
        for (Map.Entry<MetricName, Long> entry : keyToSum.entrySet()) {
            // Counting starts at 1, so with a cap of 2 the third group and any later ones get
            // neither a value nor a gauge.
            if (++count > maxNumberOfMetrics) {
                break;
            }

            long sum = entry.getValue();
            long matched = keyToMatched.get(entry.getKey());
            // set the ImmediateValue
            instantValues.put(entry.getKey(), Utils.divideAndNormalizeData(matched, sum));

            if (!dynamicMetrics.containsKey(entry.getKey())) {
                dynamicMetrics.put(entry.getKey(), new EagleeyeDynamicGauge(entry.getKey()));
            }
        }
    }

}
