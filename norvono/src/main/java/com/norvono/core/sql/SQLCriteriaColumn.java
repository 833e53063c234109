package com.norvono.core.sql;

/**
 * A column (or column formula) that is compared in a WHERE clause.
 */
public interface SQLCriteriaColumn
   extends SQLColumn
{ }
