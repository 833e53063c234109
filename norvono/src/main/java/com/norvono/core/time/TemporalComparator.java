/*
 * Orders Date values for sorting: doCompare casts both arguments to Date and hands them to
 * TimeUtilities.compare, while the boolean given at construction goes to the superclass.
 */
package com.norvono.core.time;

import com.norvono.core.util.AbstractComparator;

import java.util.Comparator;
import java.util.Date;

/**
 * An implementation of the Comparator interface for the Date class
 */
public class TemporalComparator
    extends AbstractComparator
    implements Comparator
{
  public static final TemporalComparator ASCENDING
      = new TemporalComparator (true);
  public static final TemporalComparator DESCENDING
      = new TemporalComparator (false);

  public TemporalComparator()
  {
    this(true);
  }
  public TemporalComparator( boolean isAscending )
  {
    super(isAscending);
  }

  /**
   * Any argument that is not a Date fails the cast with a ClassCastException.
   */
  protected int doCompare( Object v1, Object v2 )
  {
    Date d1 = (Date)v1;
    Date d2 = (Date)v2;
    return TimeUtilities.compare( d1, d2 );
  }
}
