/*
 * Maps tool names to tools in insertion order. Registering a second tool under the same name
 * replaces the first, and get returns null for an unknown name.
 */
package com.landavex.mcp.analyzer.tools;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ToolRegistry
{
    private final Map<String, Tool> m_tools = new LinkedHashMap<>();

    public void register(final Tool tool)
    {
        m_tools.put(tool.name(), tool);
    }

    public Tool get(final String name)
    {
        return m_tools.get(name);
    }

    public Collection<Tool> all()
    {
        return m_tools.values();
    }
}
