package com.landavex.mcp.analyzer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landavex.foundation.IProgressListener;

/**
 * Bridges {@link IProgressListener} to MCP {@code notifications/progress} events.
 *
 * <p>Throttled: when the total is known, an event is emitted at the start, at the end, and whenever
 * the whole-percent value changes. The injected {@code Sink} writes the line, keeping this class
 * testable without I/O.
 */
final class ProgressEmitter implements IProgressListener
    {

    /** Where a fully-serialized {@code notifications/progress} JSON-RPC line is delivered. */
    @FunctionalInterface
    interface Sink
        {
        void writeLine(String json);
        }

    private final ObjectMapper m_json;
    private final JsonNode m_token;
    private final Sink m_sink;
    /// last whole-percent emitted (-1 = none yet), for throttling
    private int m_lastPercent = -1;

    ProgressEmitter(ObjectMapper json, JsonNode token, Sink sink)
        {
        m_json = json;
        m_token = token;
        m_sink = sink;
        }

    @Override
    public void progress(String phase, int done, int total)
        {
        if (total > 0)
            {
            // Multiplies in long arithmetic so done * 100 cannot overflow int. For example, done 3
            // with total 7 gives 42.
            int percent = (int) ((long) done * 100L / total);
            // The first and last events are always sent. Events in between are dropped while the
            // whole percent is unchanged. With a total of 1000, events 1 to 9 all round to 0% and
            // are skipped.
            if (done != 0 && done != total && percent == m_lastPercent)
                {
                return;
                }
            m_lastPercent = percent;
            }
        ObjectNode note = m_json.createObjectNode();
        note.put("jsonrpc", "2.0");
        note.put("method", "notifications/progress");
        ObjectNode params = m_json.createObjectNode();
        // The client's token is echoed back unchanged, so it can match these events to its
        // request.
        params.set("progressToken", m_token);
        params.put("progress", done);
        // When the total is unknown (zero or less), no throttling applies and the total field is
        // left out, so every call emits an event.
        if (total > 0)
            {
            params.put("total", total);
            }
        params.put("message", message(phase, done, total));
        note.set("params", params);
        try
            {
            m_sink.writeLine(m_json.writeValueAsString(note));
            }
        catch (Exception e)
            {
            // progress is informational — never fail the analysis over it
            System.err.println("[ProgressEmitter] could not emit progress: " + e.getMessage());
            }
        }

    /** Human-readable text for a progress event. */
    private static String message(String phase, int done, int total)
        {
        if ("parse".equals(phase))
            {
            if (done == 0)
                {
                return "Scanning sources (this may take a while for large projects)…";
                }
            // At done == total the final count is reported instead of a ratio.
            return done == total ? "Parsed " + total + " source files."
                    : "Parsing sources… " + done + "/" + total + " files";
            }
        return total > 0 ? phase + "… " + done + "/" + total : phase;
        }
    }
