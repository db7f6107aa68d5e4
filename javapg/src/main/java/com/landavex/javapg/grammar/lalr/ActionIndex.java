package com.landavex.javapg.grammar.lalr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interns action rows so that equal ones share one index; indices are dense and follow first-seen
 * order.
 */
class ActionIndex
{
    private Map<ActionTable, Integer> tableMap = new HashMap<ActionTable, Integer>();
    private List<ActionTable> tableList = new ArrayList<ActionTable>();

    int map(ActionTable table)
    {
        // Lookup relies on ActionTable's equals and hashCode; a table changed after it was mapped
        // may not be found again.
        Integer index = tableMap.get(table);
        if (index == null)
        {
            // The index is the list position, so the third distinct table gets 2.
            index = tableList.size();
            tableMap.put(table, index);
            tableList.add(table);
        }
        return index;
    }

    List<ActionTable> getActionTables()
    {
        return tableList;
    }
}
