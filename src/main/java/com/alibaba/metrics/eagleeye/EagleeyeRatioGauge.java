/*
 * Computes the share of the data column held by the entry whose key matches the pattern, relative
 * to the sum over all entries of the current period; the previous period is ignored.
 */
package com.alibaba.metrics.eagleeye;

import java.util.Map;

/**
 * 用来监控Eagleeye上Pandolet返回的Entry的比例。<br/>
 * 使用时需要在初始化时设置正则表达式的Pattern。例如设定"true"，则结果是返回的Response中Entry的值为"true"的项对所有Response的比例。<br/>
 * 
 * @see com.alibaba.metrics.eagleeye.EagleeyeMetric
 */
public class EagleeyeRatioGauge extends EagleeyeGauge {

    @Override
    protected void updateInternal(Map<String, EagleeyeStatEntry> current,
                                  Map<String, EagleeyeStatEntry> last) {
        long sum = 0;
        long matchedData = 0;
        for (Map.Entry<String, EagleeyeStatEntry> curEntry : current.entrySet()) {
            long curData = curEntry.getValue().getValue(getDataColumn());
            sum += curData;
            // If several keys match, the last one iterated wins. For example, true=30 and false=70
            // with pattern true give 30/100 = 0.3; a zero sum gives 0.
            if (pattern.matcher(curEntry.getKey()).matches()) {
                matchedData = curData;
            }
        }
        // set the ImmediateValue
        instantValue = Utils.divideAndNormalizeData(matchedData, sum);
    }

}
