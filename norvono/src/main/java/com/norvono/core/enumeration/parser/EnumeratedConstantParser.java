/*
 * Adapts an EnumerationProvider to the parser contract. The superclass is given the provider's
 * value type, and doParse passes each text to the provider's find, so the provider's lookup
 * decides what a name maps to and how a failure is reported. Two parsers are equal only when the
 * superclass check passes and their providers are equal.
 */
package com.norvono.core.enumeration.parser;

import com.norvono.core.enumeration.EnumerationProvider;
import com.norvono.core.text.parser.AbstractObjectParser;
import com.norvono.core.text.parser.ObjectParser;

/**
 * A {@link ObjectParser ObjectParser} for parsing the names of
 * {@link com.norvono.core.enumeration.EnumeratedConstant EnumeratedConstant}s.
 */
public class EnumeratedConstantParser
        extends AbstractObjectParser
        implements ObjectParser {

    private EnumerationProvider provider;

    /**
     * A null provider fails with NullPointerException at the getValueType call, before any field
     * is set.
     */
    public EnumeratedConstantParser(EnumerationProvider provider)
            throws NullPointerException {

        super(provider.getValueType());
        this.provider = provider;
    }

    public EnumerationProvider getProvider() {
        return provider;
    }

    @Override
    protected Object doParse(String text) throws IllegalArgumentException {
        return provider.find(text);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        // The cast is reached only after super.equals returned true for o.
        EnumeratedConstantParser other = (EnumeratedConstantParser) o;

        EnumerationProvider thisProvider = getProvider();
        EnumerationProvider otherProvider = other.getProvider();
        if (
            (thisProvider == null)
                ? otherProvider != null
                : !thisProvider.equals(otherProvider)) {

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ getProvider().hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + ", provider=[ " + getProvider() + " ]";
    }
}
