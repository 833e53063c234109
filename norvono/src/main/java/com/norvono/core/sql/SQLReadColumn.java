package com.norvono.core.sql;

/**
 * A column (or column formula) that is read by a SELECT.
 */
public interface SQLReadColumn
   extends SQLColumn
{ }
