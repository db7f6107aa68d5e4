/*
 * Gives each distinct reduction a dense index in first-seen order, using ReductionInfo equality.
 * The distinct reductions are kept in a list whose positions match those indexes, so the list can
 * be written out directly as the reduction table.
 */
package com.landavex.javapg.grammar.lalr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ReductionIndex
{
  private Map<ReductionInfo, Integer> reductionMap = new LinkedHashMap<ReductionInfo, Integer>();
  private List<ReductionInfo> reduceList = new ArrayList<ReductionInfo>();

  int map(ReductionInfo info)
  {
    Integer index = reductionMap.get(info);
    if (index == null)
    {
      index = reductionMap.size();
      reductionMap.put(info, index);
      reduceList.add(info);
    }

    return index;
  }

  List<ReductionInfo> getReductionInfos()
  {
    return reduceList;
  }
}
