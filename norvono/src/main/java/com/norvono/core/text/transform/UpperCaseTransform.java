/*
 * Upper-cases the input with String.toUpperCase(), which uses the JVM default locale, so results
 * can vary by locale; DEFAULT_INSTANCE is shared.
 */
package com.norvono.core.text.transform;

import com.norvono.core.text.AbstractTextTransform;
import com.norvono.core.text.TextTransform;

public class UpperCaseTransform
    extends AbstractTextTransform
    implements TextTransform
{

    public static final UpperCaseTransform DEFAULT_INSTANCE = new UpperCaseTransform();

    @Override
    protected String doTransformText(final CharSequence src)
    {
        return(src.toString().toUpperCase());
    }
}
