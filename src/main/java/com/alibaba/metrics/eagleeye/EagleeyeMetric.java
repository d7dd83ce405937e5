/*
 * Fetches the current and the previous period's aggregate from a pandolet through the invoker. It
 * turns each group of both answers into an EagleeyeStatEntry keyed by the group key, and passes
 * both maps to the subclass's updateInternal. prepare runs first on the raw answers, and cleanUp
 * runs instead of both when either answer is not 200. Every setter except setPattern must be
 * called before update; a null invoker fails with NullPointerException.
 */
package com.alibaba.metrics.eagleeye;

import com.alibaba.metrics.Metric;
import com.alibaba.metrics.MetricLevel;
import com.taobao.pandora.pandolet.domain.PandoletResponse;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 从Eagleeye上StatLog这个Pandolet取当前周期和上一周期的统计结果，由子类换算成Metric的值。<br/>
 * 使用前需要设置invoker、loggerName、groupBy、condition、dataColumn以及name、level，需要时设置pattern。
 * 
 * @see com.alibaba.metrics.eagleeye.EagleeyePandoletInvoker
 */
public abstract class EagleeyeMetric implements Metric {

    /**
     * Protected so subclasses can build MetricNames from name and level and match group keys
     * against pattern; pattern stays null until setPattern is called.
     */
    protected String                name;
    protected MetricLevel           level;
    protected Pattern               pattern;

    private EagleeyePandoletInvoker invoker;
    private String                  loggerName;
    private String                  groupBy;
    private String                  condition;
    private String                  dataColumn;

    /**
     * 向Pandolet取当前周期和上一周期的结果并更新值；任一结果不是200时调用cleanUp。
     */
    public void update() {
        // Both periods are fetched before any status is checked, so either failing means nothing
        // is updated from a half answer.
        PandoletResponse current = invoker.invokeCurrent(loggerName, groupBy, condition);
        PandoletResponse last = invoker.invokeLast(loggerName, groupBy, condition);
        // An invoker over a service with nothing registered answers 404, as the test shows; what a
        // failure leaves visible is up to the subclass's cleanUp.
        if (current.getStatus() != 200 || last.getStatus() != 200) {
            cleanUp();
            return;
        }
        // prepare sees the whole answers, including entities such as "time" that toEntries drops.
        prepare(current, last);
        updateInternal(toEntries(current), toEntries(last));
    }

    protected void prepare(PandoletResponse current, PandoletResponse last) {
    }

    protected void cleanUp() {
    }

    protected abstract void updateInternal(Map<String, EagleeyeStatEntry> current,
                                           Map<String, EagleeyeStatEntry> last);

    /**
     * Every entity whose value is an Object[] is one group; others, such as "time", are skipped.
     */
    private static Map<String, EagleeyeStatEntry> toEntries(PandoletResponse response) {
        // LinkedHashMap keeps the answer's group order, which matters to subclasses that take the
        // first group or cap the number of groups: in the test the first group is true,cn hz.
        Map<String, EagleeyeStatEntry> entries = new LinkedHashMap<String, EagleeyeStatEntry>();
        for (Map.Entry<String, Object> entity : response.getResponseEntities().entrySet()) {
            // In the StatLogPandolet stub the "time" entity is a Long, so this skips it and keeps
            // only group arrays.
            if (entity.getValue() instanceof Object[]) {
                entries.put(entity.getKey(), new EagleeyeStatEntry((Object[]) entity.getValue()));
            }
        }
        return entries;
    }

    public String getDataColumn() {
        return dataColumn;
    }

    public void setDataColumn(String dataColumn) {
        this.dataColumn = dataColumn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(MetricLevel level) {
        this.level = level;
    }

    public void setPattern(String pattern) {
        // Compiled once here rather than on each update; bad syntax throws PatternSyntaxException
        // at configuration time, and null throws NullPointerException.
        this.pattern = Pattern.compile(pattern);
    }

    public void setInvoker(EagleeyePandoletInvoker invoker) {
        this.invoker = invoker;
    }

    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
