package com.norvono.core.handle;

import java.io.Serializable;

//==================[ INTERFACE ]===============================================

/**
 * Provides utility - primarily proxy - methods for handles.
 *
 */

public final class HandleUtilities {

	//-------------------------------------------------------------------------

    private HandleUtilities() {}

	//-------------------------------------------------------------------------

    /**
     * Returns a ReadableHandle that wraps the given handle such that
     * the handle cannot be upcasted and modified writably.
     *
     * @param hndl The Handle to wrap
     * @return A ReadableHandle that wraps this handle such that this handle
     * cannot be upcasted and modified.  The wrapping handle is only usable
     * if the given handle is non-null.
     */

    public static ReadableHandle readOnlyHandle(Handle hndl) {

        // A primitive handle gets the proxy that keeps getNullSubstituteValue reachable. A null
        // argument fails instanceof and gets the plain proxy.
        if (hndl instanceof PrimitiveReadableHandle) {
            return new ProxyPrimitiveReadableHandle(hndl);
        } else {
            return new ProxyReadableHandle(hndl);
        }

    }

	//-------------------------------------------------------------------------

    /**
     * Returns a WritableHandle that wraps the given handle such that
     * the handle cannot be upcasted and queried about its value.
     *
     * @param hndl The Handle to wrap
     * @return A WritableHandle that wraps this handle such that this handle
     * cannot be upcasted and queried about its value.  The wrapping handle
     * is only usable if the given handle is non-null.
     */

    public static WritableHandle writeOnlyHandle(Handle hndl) {

        // The proxy exposes setValue but none of the value getters.
        return new ProxyWritableHandle(hndl);

    }

	//-------------------------------------------------------------------------

    private static class ProxyReadableHandle
        implements ReadableHandle, Serializable {

        /**
         * Not checked for null, so a proxy around null throws NullPointerException on its first
         * call.
         */
        private Handle handle;

        private ProxyReadableHandle(Handle hndl) {
            this.handle = hndl;
        }

        /**
         * The proxies implement only the reduced interfaces, so casting one to Handle fails. Only
         * the methods listed here reach the wrapped handle.
         */
        public Object getValue() {
            return this.handle.getValue();
        }

        public Class getValueType() {
            return this.handle.getValueType();
        }

        public boolean isNull() {
            return this.handle.isNull();
        }

    }

	//-------------------------------------------------------------------------

    private static final class ProxyPrimitiveReadableHandle
       extends ProxyReadableHandle implements PrimitiveReadableHandle, Serializable {

       private PrimitiveReadableHandle primHandle;

       private ProxyPrimitiveReadableHandle(Handle hndl) {
            super(hndl);
            // This cast cannot fail, since only readOnlyHandle constructs this class and it does
            // so after its instanceof check.
            this.primHandle = (PrimitiveReadableHandle) hndl;
       }

       public Object getNullSubstituteValue() {
           return this.primHandle.getNullSubstituteValue();
       }

    }

	//-------------------------------------------------------------------------

    private static final class ProxyWritableHandle
        implements WritableHandle, Serializable {

        /**
         * Serializing a proxy also serializes the wrapped handle, which must itself be
         * serializable.
         */
        private Handle handle;

        private ProxyWritableHandle(Handle hndl) {
            this.handle = hndl;
        }

        public void setValue(Object value)
            throws NullPointerException,
                   IllegalArgumentException,
                   ClassCastException {
            this.handle.setValue(value);
        }

        public Class getValueType() {
            return this.handle.getValueType();
        }

        public boolean isNullable() {
            return this.handle.isNullable();
        }

    }

	//-------------------------------------------------------------------------

}
