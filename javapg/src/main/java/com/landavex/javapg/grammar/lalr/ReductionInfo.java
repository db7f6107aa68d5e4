/*
 * Holds the three numbers a reduction needs at run time, taken from an item's reduce target: node
 * class id, non-terminal serial, and the item's index as the number of symbols to pop.
 */
package com.landavex.javapg.grammar.lalr;

import com.landavex.javapg.grammar.NonTerminal;

class ReductionInfo
{
  private NonTerminal nt;
  private int nodeIndex;
  private int gotoIndex;
  private int length;

  ReductionInfo(Item item)
  {
    this.nt = item.getReduceTo();
    assert nt != null;
    this.nodeIndex = nt.getNodeClass().getId();
    this.gotoIndex = nt.getSerial();
    this.length = item.getIndex();
  }

  /**
   * Just a hashcode to group the reductions together.
   */
  @Override 
  public int hashCode()
  {
    return nodeIndex * gotoIndex + length;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof ReductionInfo))
      return false;

    ReductionInfo info = (ReductionInfo)obj;
    // The non-terminal itself is not compared, so reductions with equal numbers merge, and the
    // first one mapped supplies the name and deletable flag.
    return ((this.nodeIndex == info.nodeIndex) && (this.gotoIndex == info.gotoIndex) && (this.length == info.length));
  }

  boolean isDeletable()
  {
    return nt.isDeletable();
  }

  int getNodeIndex()
  {
    return nodeIndex;
  }

  int getGotoIndex()
  {
    return gotoIndex;
  }

  int getLength()
  {
    return length;
  }

  String getRuleName()
  {
    return nt.getName();
  }

  String getNodeName()
  {
    return nt.getNodeClass().getName();
  }
}
