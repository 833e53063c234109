package com.norvono.core.sql;

/**
 * A builder of one element of an SQL statement; once completed it may no longer be changed.
 */
public interface SQLSyntaxElementBuilder
{
   boolean isCompleted();
}
