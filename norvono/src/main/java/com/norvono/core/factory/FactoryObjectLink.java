/*
 * Holds a FactoryObjectKey and, once bound, the FactoryObject for that key. A link can be bound
 * only once, and only through the package-private bindFactoryObject; the key is also read only
 * through package-private access. Callers use getFactoryObject, which throws IllegalStateException
 * until the link is bound. A separate bound flag records the binding, so a link bound to null
 * still counts as bound and returns null.
 */
package com.norvono.core.factory;

import com.norvono.core.factory.spi.FactoryObjectKey;

import java.io.Serializable;

/**
 * <p>
 * Links a {@link FactoryObjectKey FactoryObjectKey} to the
 * {@link FactoryObject FactoryObject} that gets bound to it.
 * </p>
 *
 * <p>
 * This class is <b>NOT</b> thread-safe.
 * </p>
 */
public final class FactoryObjectLink
        implements Serializable {

    private FactoryObjectKey objectKey;
    private FactoryObject boundObject;
    private boolean bound;

    FactoryObjectLink(final FactoryObjectKey objectKey) {
        // The key is required because every state message identifies the link by it.
        if (objectKey == null) {
            throw new NullPointerException(
                "The specified FactoryObjectKey cannot be null.");
        }
        this.boundObject = null;
        this.bound = false;
        this.objectKey = objectKey;
    }

    public FactoryObject getFactoryObject()
            throws IllegalStateException {

        assertBound();
        return boundObject;
    }

    public boolean isBound() {
        return bound;
    }

    public void assertBound()
            throws IllegalStateException {

        if (!isBound()) {
            throw new IllegalStateException(
                "This instance has not yet been bound to a FactoryObject."
                    + "  key=[ " + objectKey + " ]");
        }
    }

    public void assertNotBound()
            throws IllegalStateException {

        if (isBound()) {
            throw new IllegalStateException(
                "This instance has already been bound to a FactoryObject."
                    + "  Do NOT reuse FactoryObjectLink instances."
                    + "  key=[ " + objectKey + " ]");
        }
    }

    @Override
    public String toString() {
        return "class=[ " + getClass().getName() + " ]"
            + ", objectKey={ " + getFactoryObjectKey() + " ]"
            + ", bound=[ " + isBound() + " ]";
    }

    ///////////////////////////////////////////////////////////////////////////
    //  INTERNAL METHODS
    ///////////////////////////////////////////////////////////////////////////

    FactoryObjectKey getFactoryObjectKey() {
        return objectKey;
    }

    void bindFactoryObject(final FactoryObject boundObject)
            throws IllegalStateException {

        // A second bind throws instead of replacing the object that readers may already have
        // received.
        assertNotBound();
        this.boundObject = boundObject;
        this.bound = true;
    }
}
