/*
 * Logs four records into a StatLogPandolet with one-minute periods, registers it under the group
 * and name the invoker finds, configures one metric of each type the same way and updates each
 * once, then prints what a reporter would read. Every record carries the current time, so only the
 * current period has data and the previous one answers with no groups.
 */
package com.alibaba.metrics.eagleeye;

import com.alibaba.metrics.Gauge;
import com.alibaba.metrics.MetricLevel;
import com.taobao.eagleeye.StatLogPandolet;
import com.taobao.pandora.pandolet.service.PandoletService;

import java.util.Map;

/**
 * Plays the host and the caller: logs records into the StatLog stand-in, updates one of each
 * gauge and prints what a reporter would read.
 */
public class EagleeyeExample {

    public static void main(String[] args) {
        // One-minute periods, so the timed gauges divide by the seconds elapsed since the minute
        // began.
        StatLogPandolet statLog = new StatLogPandolet(60 * 1000L);
        statLog.declare("login", "country");
        long now = System.currentTimeMillis();
        String[][] records = { { "true", "cn hz", "30" }, { "false", "cn hz", "90" },
                { "true", "us", "15" }, { "false", "us", "5" } };
        for (String[] r : records) {
            statLog.log("login", now, Map.of("result", r[0], "country", r[1]),
                Map.of("count", Long.valueOf(r[2])));
            System.out.println("logged result=" + r[0] + ", country=" + r[1] + ", count=" + r[2]);
        }
        PandoletService service = new PandoletService();
        service.register("eagleeye-core", "StatLog", statLog);
        // Must come after register, so that the invoker finds the pandolet.
        EagleeyePandoletInvoker invoker = new EagleeyePandoletInvoker(service);

        EagleeyeMetric[] metrics = { new EagleeyeRatioGauge(), new EagleeyeTimedGauge(),
                new EagleeyeRatioGaugeSet(), new EagleeyeTimedGaugeSet() };
        for (EagleeyeMetric metric : metrics) {
            metric.setInvoker(invoker);
            metric.setLoggerName("login");
            // country is also the logger's tag column, so the timed set's groups are keyed by
            // country alone, for example "us" with 15 + 5 = 20.
            metric.setGroupBy(metric instanceof EagleeyeTimedGaugeSet ? "country" : "result");
            // With an empty condition every record passes, since its only term is blank.
            metric.setCondition("");
            metric.setDataColumn("count");
            metric.setName("login");
            metric.setLevel(MetricLevel.NORMAL);
            // The EagleeyeRatioGauge counts only the group true,us, 15 of 30 + 90 + 15 + 5 = 140;
            // the other metrics take every true group.
            metric.setPattern(metric instanceof EagleeyeRatioGauge ? "true,us" : "true,.*");
            metric.update();
        }
        // now % 60000 is the time since the period began, the same start StatLogPandolet computes,
        // so the timed values can be checked by hand: 30 divided by these seconds.
        System.out.println("seconds since the period's start: " + (now % 60000) / 1000.0);
        System.out.println("ratio of (true, us) to all: " + ((Gauge<?>) metrics[0]).getValue());
        System.out.println("first group per second: " + ((Gauge<?>) metrics[1]).getValue());
        for (int i = 2; i < 4; i++) {
            System.out.println(metrics[i].getClass().getSimpleName() + ":");
            ((EagleeyeMetricSet) metrics[i]).getDynamicMetrics().forEach((name, gauge) -> System.out
                .println("  " + name + " = " + ((Gauge<?>) gauge).getValue()));
        }
    }
}
