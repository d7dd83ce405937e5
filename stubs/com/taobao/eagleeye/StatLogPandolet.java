/* Stand-in for the StatLog pandolet of the Eagleeye server, which is not served to this project. */
package com.taobao.eagleeye;

import com.taobao.pandora.pandolet.builder.ResponseBuilder;
import com.taobao.pandora.pandolet.domain.Pandolet;
import com.taobao.pandora.pandolet.domain.PandoletRequest;
import com.taobao.pandora.pandolet.domain.PandoletResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the logged records in memory, per logger, in periods of periodMillis.
 * aggregateInMemoryStat answers for the period that holds now, aggregatePreviousInMemoryStat for
 * the one before: the records that meet the condition (comma-separated column=value terms), grouped
 * by the groupBy columns and the logger's tag columns, each data column summed. The answer holds
 * "time" (the period's start) and per group, keyed by its values joined with ",",
 * Object[] { tag column to value, data column to sum }.
 */
public class StatLogPandolet implements Pandolet {
    private final long                      periodMillis;
    private final Map<String, List<String>> tagColumns = new ConcurrentHashMap<String, List<String>>();
    private final Map<String, List<Record>> records    = new ConcurrentHashMap<String, List<Record>>();

    public StatLogPandolet(long periodMillis) {
        this.periodMillis = periodMillis;
    }

    /** Declares a logger with its tag columns, as Eagleeye is configured with them. */
    public void declare(String loggerName, String... tags) {
        tagColumns.put(loggerName, List.of(tags));
    }

    public void log(String loggerName, long time, Map<String, String> columns,
                    Map<String, Long> data) {
        records.computeIfAbsent(loggerName, k -> new CopyOnWriteArrayList<Record>())
            .add(new Record(time, columns, data));
    }

    @Override
    @SuppressWarnings("unchecked")
    public PandoletResponse execute(PandoletRequest request) {
        long start = System.currentTimeMillis() / periodMillis * periodMillis;
        if ("aggregatePreviousInMemoryStat".equals(request.getMethod())) {
            start -= periodMillis;
        }
        String loggerName = request.getArgument("loggerName");
        List<String> tags = tagColumns.get(loggerName);
        if (tags == null) {
            return new ResponseBuilder().status(404).status("Unknown logger.").build();
        }
        Set<String> columns = new LinkedHashSet<String>();
        for (String column : request.getArgument("groupBy").split(",")) {
            if (!column.isBlank()) {
                columns.add(column.trim());
            }
        }
        columns.addAll(tags);

        String condition = request.getArgument("condition");
        Map<String, Object[]> groups = new LinkedHashMap<String, Object[]>();
        for (Record record : records.getOrDefault(loggerName, List.of())) {
            if (record.time < start || record.time >= start + periodMillis
                || !record.meets(condition)) {
                continue;
            }
            List<String> key = columns.stream().map(record::column).toList();
            Object[] group = groups.computeIfAbsent(String.join(",", key), k -> {
                Map<String, String> groupTags = new LinkedHashMap<String, String>();
                tags.forEach(tag -> groupTags.put(tag, record.column(tag)));
                return new Object[] { groupTags, new HashMap<String, Long>() };
            });
            Map<String, Long> sums = (Map<String, Long>) group[1];
            record.data.forEach((column, value) -> sums.merge(column, value, Long::sum));
        }
        ResponseBuilder builder = new ResponseBuilder().status(200).entity("time", start);
        groups.forEach(builder::entity);
        return builder.build();
    }

    private record Record(long time, Map<String, String> columns, Map<String, Long> data) {

        String column(String name) {
            return String.valueOf(columns.get(name));
        }

        boolean meets(String condition) {
            for (String term : condition.split(",")) {
                String[] pair = term.split("=", 2);
                if (!term.isBlank() && !pair[pair.length - 1].trim().equals(column(pair[0].trim()))) {
                    return false;
                }
            }
            return true;
        }
    }
}
