package com.norvono.core.sql;

/**
 * The condition constants of both condition kinds under one name, for example EQUALS and IS_NULL.
 */
public interface SQLConditionConstants
   extends SQLBinaryCondition.Constants, SQLUnaryCondition.Constants
{ }
