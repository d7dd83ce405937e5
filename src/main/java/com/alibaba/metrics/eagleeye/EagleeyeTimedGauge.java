/*
 * Single-value gauge that yields a per-second rate. prepare measures the milliseconds from the
 * response's time entity to now. updateInternal then divides the first current entry's data column
 * by that duration, scaled to seconds.
 */
package com.alibaba.metrics.eagleeye;

import com.taobao.pandora.pandolet.domain.PandoletResponse;

import java.util.Iterator;
import java.util.Map;

/**
 * 用来监控单位时间内的量，比如监控eagleeye上的QPS等。<br/>
 * 结果为数据值除以从响应中"time"所记录的起始时间到现在的时长（按每秒换算）。<br/>
 * 和EagleeyeGauge对比，它相当于只监控Current一个值。<br/>
 * 
 * @see com.alibaba.metrics.eagleeye.EagleeyeGauge
 * @see com.alibaba.metrics.eagleeye.EagleeyeMetric
 */
public class EagleeyeTimedGauge extends EagleeyeGauge {
    private long       duration;

    @Override
    protected void prepare(PandoletResponse current, PandoletResponse last) {
        // The current response must carry a Long under "time"; otherwise the cast or the unboxing
        // throws.
        long startTs = (Long) current.getResponseEntity("time");
        duration = System.currentTimeMillis() - startTs;
    }

    @Override
    protected void updateInternal(Map<String, EagleeyeStatEntry> current,
                                  Map<String, EagleeyeStatEntry> last) {
        // only the first entry of current is used
        Iterator<Map.Entry<String, EagleeyeStatEntry>> iterator = current.entrySet().iterator();
        // With no entries, instantValue keeps its previous value. For example, 500 over 2000 ms
        // gives 500*1000/2000 = 250 per second.
        if (iterator.hasNext()) {
            Map.Entry<String, EagleeyeStatEntry> curEntry = iterator.next();
            long curData = curEntry.getValue().getValue(getDataColumn());
            // set the ImmediateValue
            instantValue = Utils.getTimedResult(curData, duration);
        }
    }

}
