/*
 * Gathers one shared reader per name as interface constants, each pointing at a static instance
 * held by a reader class, so every user of a name gets the same object rather than a fresh reader.
 * These fields are not compile-time constants, so they are filled when the interface is first
 * initialized, and that in turn initializes each reader class named here.
 */
package com.norvono.core.sql.reader;

/**
 * The shared reader instances, by name. {@link SQLReaderFactory} finds them by field name.
 */
public interface SQLReaders
{
    /**
     * A renamed field is no longer found under its old name, so any caller that asks for the old
     * name stops finding the reader.
     */
    public static final SQLReader BIG_DECIMAL_READER       = SQLBigDecimalReader.DEFAULT_INSTANCE;
    public static final SQLReader BINARY_READER            = SQLBinaryReader.DEFAULT_INSTANCE;
    public static final SQLReader BOOLEAN_READER           = SQLBooleanReader.DEFAULT_INSTANCE;
    /**
     * Booleans are read through three different classes, plain, integer-backed and string-backed,
     * each exposing its own default instance.
     */
    public static final SQLReader BOOLEAN_INTEGER_READER   = SQLBooleanIntegerReader.DEFAULT_INSTANCE;
    public static final SQLReader BOOLEAN_STRING_READER    = SQLBooleanStringReader.DEFAULT_INSTANCE;
    public static final SQLReader BYTE_READER              = SQLByteReader.DEFAULT_INSTANCE;
    public static final SQLReader DATE_READER              = SQLDateReader.DEFAULT_INSTANCE;
    public static final SQLReader DOUBLE_READER            = SQLDoubleReader.DEFAULT_INSTANCE;
    public static final SQLReader FLOAT_READER             = SQLFloatReader.DEFAULT_INSTANCE;
    public static final SQLReader INTEGER_READER           = SQLIntegerReader.DEFAULT_INSTANCE;
    public static final SQLReader LARGE_BINARY_READER      = SQLLargeBinaryReader.DEFAULT_INSTANCE;
    public static final SQLReader LONG_READER              = SQLLongReader.DEFAULT_INSTANCE;
    /** Reads a large string, giving an empty string for SQL null. */
    public static final SQLReader NULL_LARGE_STRING_READER = SQLLargeStringReader.NULL_CONVERTING_INSTANCE;
    /** Reads a string, giving an empty string for SQL null. */
    public static final SQLReader NULL_STRING_READER       = SQLStringReader.NULL_CONVERTING_INSTANCE;
    public static final SQLReader OBJECT_READER            = SQLObjectReader.DEFAULT_INSTANCE;
    public static final SQLReader SHORT_READER             = SQLShortReader.DEFAULT_INSTANCE;
    /**
     * Shares its class with NULL_STRING_READER; the two differ only in which static instance of
     * SQLStringReader is taken.
     */
    public static final SQLReader STRING_READER            = SQLStringReader.DEFAULT_INSTANCE;
    public static final SQLReader TIME_READER              = SQLTimeReader.DEFAULT_INSTANCE;
    public static final SQLReader TIMESTAMP_READER         = SQLTimestampReader.DEFAULT_INSTANCE;
}
