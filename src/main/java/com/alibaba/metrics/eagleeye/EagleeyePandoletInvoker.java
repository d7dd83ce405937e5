/*
 * Queries the StatLog pandolet of eagleeye-core for aggregated statistics through a Pandolet
 * service. The constructor looks the pandolet up once. invokeCurrent and invokeLast both delegate
 * to invoke and differ only in the method name they send: the current or the previous in-memory
 * period. invoke builds a request carrying loggerName, groupBy and condition, executes it, and,
 * when debug logging is on, dumps the response entities.
 */
package com.alibaba.metrics.eagleeye;

import com.taobao.pandora.pandolet.builder.RequestBuilder;
import com.taobao.pandora.pandolet.domain.Pandolet;
import com.taobao.pandora.pandolet.domain.PandoletRequest;
import com.taobao.pandora.pandolet.domain.PandoletResponse;
import com.taobao.pandora.pandolet.service.PandoletService;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 负责调用Eagleeye上StatLog这个Pandolet中的接口。
 */
public class EagleeyePandoletInvoker {

    private Logger   logger = LoggerFactory.getLogger(EagleeyePandoletInvoker.class);

    private Pandolet statLog;
    private PandoletService pandoletService;

    public EagleeyePandoletInvoker(PandoletService service) {
        pandoletService = service;
        // The lookup happens only here; if it finds nothing, statLog stays null and every later
        // invoke returns an error response without executing anything.
        statLog = pandoletService.findPandolet("eagleeye-core", "StatLog");
    }

    /**
     * 调用Pandolet时必须指定loggerName,groupBy和condition。
     * loggerName是取样器的ID，取样器用满足条件
     * （condition）的条目作为输入，并按groupBy中指定的tag（对应Eagleeye中的columnName）分组计算相关结果，例如sum、count。
     * 
     * @param loggerName
     * @param groupBy
     * @param condition
     * @return 当前周期的统计结果
     */
    public PandoletResponse invokeCurrent(String loggerName, String groupBy, String condition) {
        return invoke(loggerName, "aggregateInMemoryStat", groupBy, condition);
    }

    /**
     * 调用Pandolet时必须指定loggerName,groupBy和condition。
     * loggerName是取样器的ID，取样器用满足条件
     * （condition）的条目作为输入，并按groupBy中指定的tag（对应Eagleeye中的columnName）分组计算相关结果，例如sum、count。
     * 
     * @param loggerName
     * @param groupBy
     * @param condition
     * @return 上一周期的统计结果
     */
    public PandoletResponse invokeLast(String loggerName, String groupBy, String condition) {
        return invoke(loggerName, "aggregatePreviousInMemoryStat", groupBy, condition);
    }

    private PandoletResponse invoke(String loggerName, String method, String groupBy, String condition) {

        // Returns a locally built 404 response, so callers still get a response object when the
        // constructor's lookup failed.
        if (statLog == null) {
            return pandoletService.createResponseBuilder().status(404)
                .status("The specified pandolet does not exist.").build();
        }
        RequestBuilder builder = pandoletService.createRequestBuilder().call(method);
        // stringValue takes an array, so each parameter is wrapped as a one-element string array.
        builder.name("loggerName").stringValue(new String[] { loggerName });
        builder.name("groupBy").stringValue(new String[] { groupBy });
        builder.name("condition").stringValue(new String[] { condition });

        PandoletResponse response = statLog.execute(builder.build());
        // The guard skips walking and formatting all the response entities when debug is off.
        if (logger.isDebugEnabled()) {
            logPandoletResponse(loggerName, response);
        }
        return response;
    }

    /**
     * Renders the entity map as {key=value,...} in the map's iteration order. Array values are
     * expanded with # after each element, and a comma follows every entry, including the last. For
     * example, entities name=[x,y] and time=5 give {name=[x#y#],time=5,}.
     */
    private void logPandoletResponse(String metricName, PandoletResponse response) {
        Map.Entry<String, Object> entry;
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (Iterator<Map.Entry<String, Object>> iter = response.getResponseEntities().entrySet()
            .iterator(); iter.hasNext();) {
            entry = iter.next();
            sb.append(entry.getKey()).append("=");
            if (entry.getValue() instanceof Object[]) {
                sb.append("[");
                for (Object obj : (Object[]) entry.getValue()) {
                    sb.append(obj).append("#");
                }
                sb.append("]");
            } else {
                sb.append(entry.getValue());
            }
            sb.append(",");
        }
        sb.append("}");
        logger.debug("Current timestamp= " + System.currentTimeMillis()
                     + ", received response for metric " + metricName
                     + " from eagleeye pandolet: " + sb.toString());
    }

}
