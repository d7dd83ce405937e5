/*
 * Builds a StatLogPandolet with one-hour periods, logs six records in the current hour and one in
 * the previous hour, registers it, and checks the invoker's answers and each metric's value
 * against sums worked out by hand from those records. Every metric is configured with condition
 * app=web, so the one batch record of 700 never counts. The timed checks bracket update between
 * two clock readings, because their value depends on when it runs.
 */
package com.alibaba.metrics.eagleeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.metrics.Gauge;
import com.alibaba.metrics.MetricLevel;
import com.alibaba.metrics.MetricName;
import com.taobao.eagleeye.StatLogPandolet;
import com.taobao.pandora.pandolet.domain.PandoletResponse;
import com.taobao.pandora.pandolet.service.PandoletService;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class EagleeyeGaugeTest {

    /**
     * One hour, so now and now - PERIOD always fall in adjacent periods: current and previous.
     */
    private static final long       PERIOD  = 3600 * 1000L;

    private final StatLogPandolet   statLog = new StatLogPandolet(PERIOD);
    private final PandoletService   service = new PandoletService();
    private EagleeyePandoletInvoker invoker;
    private long                    start;

    @Before
    public void setUp() {
        statLog.declare("login", "country");
        long now = System.currentTimeMillis();
        // The same period start the stub computes; timed values divide by the milliseconds since
        // it.
        start = now / PERIOD * PERIOD;
        log(now, "true", "cn hz", "web", 30);
        log(now, "false", "cn hz", "web", 90);
        log(now, "true", "us", "web", 10);
        log(now, "true", "us", "web", 5);
        log(now, "false", "us", "web", 5);
        // Excluded by app=web; if it counted, true,us would sum to 715 rather than 15.
        log(now, "true", "us", "batch", 700);
        // Falls in the previous period, so only invokeLast sees it.
        log(now - PERIOD, "true", "cn hz", "web", 1000);
        service.register("eagleeye-core", "StatLog", statLog);
        invoker = new EagleeyePandoletInvoker(service);
    }

    private void log(long time, String result, String country, String app, long count) {
        statLog.log("login", time, Map.of("result", result, "country", country, "app", app),
            Map.of("count", count));
    }

    /**
     * Level and name must match those used in name(), or read finds no gauge.
     */
    private <T extends EagleeyeMetric> T configure(T metric, String groupBy, String pattern) {
        metric.setInvoker(invoker);
        metric.setLoggerName("login");
        metric.setGroupBy(groupBy);
        metric.setCondition("app=web");
        metric.setDataColumn("count");
        metric.setName("login");
        metric.setLevel(MetricLevel.NORMAL);
        metric.setPattern(pattern);
        return metric;
    }

    private static MetricName name(String country) {
        // Only country is a tag, because it is the logger's only tag column; MetricName equality
        // compares key, tags and level.
        return new MetricName("login", Map.of("country", country), MetricLevel.NORMAL);
    }

    private static double read(EagleeyeMetricSet set, String country) {
        // Throws NullPointerException when the set made no gauge for that country.
        return ((Gauge<Double>) set.getDynamicMetrics().get(name(country))).getValue();
    }

    private static Object sum(PandoletResponse response, String group) {
        // A group entity is Object[] { tags, sums }; index 1 holds the sums.
        return ((Map<?, ?>) ((Object[]) response.getResponseEntity(group))[1]).get("count");
    }

    @Test
    public void invokerAnswersCurrentAndPreviousPeriod() {
        PandoletResponse current = invoker.invokeCurrent("login", "result", "app=web");
        assertEquals(start, current.getResponseEntity("time"));
        // Four groups, true and false for cn hz and for us, plus "time".
        assertEquals(5, current.getResponseEntities().size());
        // 10 + 5 from the two web records of true,us.
        assertEquals(15L, sum(current, "true,us"));

        PandoletResponse last = invoker.invokeLast("login", "result", "app=web");
        assertEquals(start - PERIOD, last.getResponseEntity("time"));
        // Only the record logged one period back.
        assertEquals(1000L, sum(last, "true,cn hz"));
    }

    @Test
    public void missingPandoletAnswers404AndSetIsCleared() {
        EagleeyePandoletInvoker missing = new EagleeyePandoletInvoker(new PandoletService());
        // An empty service has no StatLog pandolet, so the invoker answers 404.
        assertEquals(404, missing.invokeCurrent("login", "result", "").getStatus());

        EagleeyeRatioGaugeSet set = configure(new EagleeyeRatioGaugeSet(), "result", "true,.*");
        set.update();
        // true,.* matches true,cn hz and true,us, giving one gauge per country.
        assertEquals(2, set.getDynamicMetrics().size());
        set.setInvoker(missing);
        set.update();
        // A non-200 answer leads to cleanUp, which the test expects to empty the set.
        assertTrue(set.getDynamicMetrics().isEmpty());
    }

    @Test
    public void ratioGaugeIsMatchedGroupOverAllGroups() {
        EagleeyeRatioGauge gauge = configure(new EagleeyeRatioGauge(), "result", "true,us");
        gauge.update();
        // 15 for true,us over all web groups: 30 + 90 + 15 + 5 = 140.
        assertEquals(15.0 / 140, gauge.getValue(), 1e-9);
    }

    @Test
    public void timedGaugeIsFirstGroupPerSecond() {
        // The empty pattern leaves the first group in answer order, true,cn hz with 30.
        EagleeyeTimedGauge gauge = configure(new EagleeyeTimedGauge(), "result", "");
        long before = System.currentTimeMillis();
        gauge.update();
        long after = System.currentTimeMillis();
        // The value is 30 / ((t - start) / 1000 s) = 30000 / (t - start) for some t between before
        // and after; a later t gives a smaller value, hence these bounds.
        assertTrue(gauge.getValue() >= 30000.0 / (after - start));
        assertTrue(gauge.getValue() <= 30000.0 / (before - start));
    }

    @Test
    public void ratioGaugeSetMakesOneNormalizedGaugePerTagGroupUpToTheCap() {
        EagleeyeRatioGaugeSet set = configure(new EagleeyeRatioGaugeSet(), "result", "true,.*");
        assertEquals(1000, set.getMaxNumberOfMetrics());
        set.update();
        assertEquals(2, set.getDynamicMetrics().size());
        // Per country, the true group over all groups of that country: 30 / (30 + 90). The tag
        // value cn hz is normalized to cn_hz.
        assertEquals(30.0 / 120, read(set, "cn_hz"), 1e-9);
        // 15 / (15 + 5).
        assertEquals(15.0 / 20, read(set, "us"), 1e-9);

        // cleanUp first, so gauges from the previous update do not stay past the new cap.
        set.cleanUp();
        set.setMaxNumberOfMetrics(1);
        set.update();
        // A cap of 1 keeps only the first group in answer order, cn_hz.
        assertEquals(Map.of(name("cn_hz"), set.getDynamicMetrics().get(name("cn_hz"))),
            set.getDynamicMetrics());
    }

    @Test
    public void timedGaugeSetMakesOneGaugePerTagGroupUpToTheCap() {
        // groupBy repeats the tag column; the stub's column set drops the duplicate, so keys are
        // just "cn hz" and "us".
        EagleeyeTimedGaugeSet set = configure(new EagleeyeTimedGaugeSet(), "country", "");
        long before = System.currentTimeMillis();
        set.update();
        long after = System.currentTimeMillis();
        // us sums 10 + 5 + 5 = 20, so the value is 20000 / (t - start).
        assertTrue(read(set, "us") >= 20000.0 / (after - start));
        assertTrue(read(set, "us") <= 20000.0 / (before - start));

        set.cleanUp();
        set.setMaxNumberOfMetrics(1);
        set.update();
        assertEquals(Map.of(name("cn_hz"), set.getDynamicMetrics().get(name("cn_hz"))),
            set.getDynamicMetrics());
    }
}
