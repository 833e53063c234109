package com.norvono.core.text;

import com.norvono.core.util.AbstractObjectTransform;

/**
 * AbstractTextTransform implements the {@link #transformText transformText},
 * {@link #transform transform}, and {@link #isNullIdentity isNullIdentity}
 * methods, allowing subclasses to only be concerned with transforming objects
 * that are known to not be null.  If they must be able to transform null
 * objects, then the constructor
 * {@link #AbstractTextTransform(boolean) AbstractTextTransform(&nbsp;boolean&nbsp;)}
 * should be called with <i>false</i> to make sure that the {@link #transformText transformText}
 * and {@link #transform transform} methods do not automatically return null for null parameters.
 *
 * <p>
 * AbstractTextTransform also implements the (@link #doTransform doTransform} to
 * force subclasses to provide a {@link #doTransformText doTransformText} method.
 * </p>
 */
public abstract class AbstractTextTransform extends AbstractObjectTransform implements TextTransform {
    
    /**
     * Create a new AbstractTextTransform with an identity for null objects.
     */
    protected AbstractTextTransform() {
        this(true);
    }

    /**
     * Create a new AbstractTextTransform with the specified identity for null
     * objects (passed up to {@link AbstractObjectTransform#isNullIdentity isNullIdentity}).
     */
    protected AbstractTextTransform(boolean nullIdentity) {
        super(nullIdentity);
    }

    //see ObjectTransform.transform
    protected final Object doTransform(Object obj) throws NullPointerException, ClassCastException, IllegalArgumentException {
        return doTransformText((CharSequence) obj);
    }

    //see TextTransform.transformText
    public final String transformText(CharSequence charSequence) throws NullPointerException, IllegalArgumentException {
        if(charSequence == null && isNullIdentity()) {
            return null;
        }
        return doTransformText(charSequence);
    }

    /**
     * Perform the actual conversion of the specified CharSequence object.
     *
     * <ul>
     *  <li>{@link #transformText transformText} and {@link #transform transform} both call doTransformText.</li>
     *  <li>If <b>nullIdentity</b> is true, doTransformText is only called for non-null objects (i.e. transformText(..) and transform(..) will return null without calling doTransformText).</li>
     *  <li>If <b>nullIdentity</b> is false, doTransformText must handle null and/or empty objects.</li>
     * </ul>
     */
    protected abstract String doTransformText(CharSequence charSequence) throws NullPointerException, IllegalArgumentException;

}
