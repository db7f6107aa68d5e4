package com.landavex.foundation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public final class CollectionUtility
{
  private CollectionUtility()
  {
  }
  
  /**
   * Check if two collections contain the same elements. Comparison is done by using the equals method.
   * @param c1 A non-null collection.
   * @param c2 A non-null collection.
   * @return True if both collections have the same size and contain the same elements.
   */
  public static boolean collectionsContainSameElements(Collection<?> c1, Collection<?> c2)
  {
    assert c1 != null : "Parameter 'c1' of method 'collectionsContainSameElements' must not be null";
    assert c2 != null : "Parameter 'c2' of method 'collectionsContainSameElements' must not be null";
    // Differing sizes rule out equality early, before the two containsAll scans.
    if (c1.size() != c2.size()) return false;    
    // Both directions are checked because containment alone ignores duplicates; with equal sizes,
    // [a, a, b] and [a, b, b] still count as the same.
    if (!c1.containsAll(c2)) return false;
    if (!c2.containsAll(c1)) return false;
    return true;
  }
  
  /**
   * Select elements of list.  
   * @param list The list.
   * @param selectCondition Select function.
   * @return List with selected elements.
   */
  public static <T> List<T> select(List<T> list, Predicate<T> selectCondition)
  {
    assert list != null : "Parameter 'collection' of method 'filter' must not be null";
    assert selectCondition != null : "Parameter 'selectCondition' of method 'select' must not be null";
    // A new list is always returned, so the input is never modified and an empty input gives an
    // empty result.
    List<T> selected = new ArrayList<>();
    for (T t : list)
    {
      if (selectCondition.test(t)) selected.add(t);
    }
    return selected;
  }

  /**
   * Map elements of a list to another list with a transformation function. 
   * @param list The list.
   * @param includeNull Any null elements in the resulting list?
   * @param function Function to map elements to new elements.
   * @return List with mapped elements.
   */
  public static <T, U> List<U> map(List<T> list, boolean includeNull, Function<T, U> function)
  {
    assert list != null : "Parameter 'list' of method 'map' must not be null";
    assert function != null : "Parameter 'function' of method 'map' must not be null";
    List<U> mappedElements = new ArrayList<>();
    for (T t : list)
    {
      U mapped = function.apply(t);
      // Null results are dropped only when includeNull is false, so the result may be shorter than
      // the input.
      if (mapped == null && !includeNull) continue;
      mappedElements.add(mapped);
    }
    return mappedElements;
  }  

  /**
   * Creates a set from a given list of elements.
   * @param elements Elements to put in a set.
   * @return Set.
   */
  @SafeVarargs
  public static <T> Set<T> asSet(T ... elements)
  {
    assert elements != null : "Parameter 'elements' of method 'asSet' must not be null";
    // Duplicates collapse, so the set can hold fewer entries than were passed in.
    Set<T> set = new HashSet<>(elements.length);    
    for(T e : elements) { set.add(e); }
    return set;
  }    
}
