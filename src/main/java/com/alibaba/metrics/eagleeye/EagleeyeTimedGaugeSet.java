/*
 * Tag-split version of the timed gauge. Each current entry maps to the MetricName built from its
 * tags, and gets its data per second since the response's time entity. A dynamic gauge is
 * registered per name, for at most maxNumberOfMetrics entries.
 */
package com.alibaba.metrics.eagleeye;

import com.alibaba.metrics.MetricName;
import com.taobao.pandora.pandolet.domain.PandoletResponse;

import java.util.Map;

public class EagleeyeTimedGaugeSet extends EagleeyeGaugeSet {
    private long duration;

    @Override
    protected void prepare(PandoletResponse current, PandoletResponse last) {
        // Runs the parent's preparation first, then records the elapsed milliseconds shared by
        // every entry in this update; "time" must hold a Long.
        super.prepare(current, last);
        long startTs = (Long) current.getResponseEntity("time");
        duration = System.currentTimeMillis() - startTs;
    }

    @Override
    protected void updateInternal(Map<String, EagleeyeStatEntry> current,
                                  Map<String, EagleeyeStatEntry> last) {
        int count = 0;

        for (Map.Entry<String, EagleeyeStatEntry> curEntry : current.entrySet()) {
            ++count;
            // The cap counts entries, not distinct names, so two entries with equal tags use two
            // slots, and the later one overwrites the earlier one's value.
            if (count > maxNumberOfMetrics) {
                break;
            }

            long curData = curEntry.getValue().getValue(getDataColumn());
            MetricName metricName = new MetricName(name, curEntry.getValue().getTags(), level);

            if (!dynamicMetrics.containsKey(metricName)) {
                dynamicMetrics.put(metricName, new EagleeyeDynamicGauge(metricName));
            }
            // set the ImmediateValue
            instantValues.put(metricName, Utils.getTimedResult(curData, duration));
        }
    }

}
