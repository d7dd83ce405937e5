/*
 * Base for metrics that spawn one child gauge per tag group found in an Eagleeye response. The
 * children are held, keyed by MetricName, in a concurrent map that getDynamicMetrics exposes
 * directly. Subclasses add to dynamicMetrics during their update and read maxNumberOfMetrics to
 * stop adding once the cap is reached. cleanUp empties both maps, so the next update starts with
 * no children.
 */
package com.alibaba.metrics.eagleeye;

import com.alibaba.metrics.DynamicMetricSet;
import com.alibaba.metrics.Metric;
import com.alibaba.metrics.MetricName;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 支持动态Metrics的Metric, 使用时需要在指定Name的Metric和使用它的Pandolet之间有一个约定：对应的Pandolet总能返回Eagleeye上配置好的value和country等tag，外加一个该Pandolet已知的groupBy列（如nspool）。<br/>
 * 该类及其衍生类都有一个maxNumberOfMetrics的参数，用来限制该Metric创建的动态Metric的上限。
 * 
 * @see com.alibaba.metrics.eagleeye.EagleeyeMetric
 * 
 */
public abstract class EagleeyeMetricSet extends EagleeyeMetric implements DynamicMetricSet {
    /**
     * Read once, at class load, from the system property
     * com.alibaba.metrics.eagleeye.maxNumOfMetrics; when the property is absent or not an integer,
     * the cap is 1000.
     */
    private static final int    DEFAULT_MAX_NUM_OF_METRICS = Integer.getInteger(
                                                               "com.alibaba.metrics.eagleeye.maxNumOfMetrics", 1000);

    protected int               maxNumberOfMetrics         = DEFAULT_MAX_NUM_OF_METRICS;
    /**
     * getDynamicMetrics returns this same map, so callers see later additions and the clear done
     * by cleanUp.
     */
    protected Map<MetricName, Metric> dynamicMetrics       = new ConcurrentHashMap<MetricName, Metric>();
    protected Map<MetricName, Long> lastData               = new HashMap<MetricName, Long>();

    @Override
    public Map<MetricName, Metric> getDynamicMetrics() {
        return dynamicMetrics;
    }

    /**
     * 设置创建动态Metric的上限。
     * 
     * @param maxNumberOfMetrics
     *            上限
     */
    public void setMaxNumberOfMetrics(int maxNumberOfMetrics) {
        this.maxNumberOfMetrics = maxNumberOfMetrics;
    }

    /**
     * @return 允许创建的动态Metric数量的上限
     */
    public int getMaxNumberOfMetrics() {
        return maxNumberOfMetrics;
    }

    @Override
    protected void cleanUp() {
        dynamicMetrics.clear();
        lastData.clear();
    }
}
