package com.norvono.core.sql.dataaccess;

/**
 * Marker of data-access interfaces and their implementations. {@link DataAccessFactory} looks up an
 * implementation for an interface that extends this one.
 */
public interface DataAccess {
}
