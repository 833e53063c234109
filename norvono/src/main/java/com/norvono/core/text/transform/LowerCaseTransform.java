/*
 * Lower-cases the input with String.toLowerCase(), which uses the JVM default locale, so results
 * can vary by locale; DEFAULT_INSTANCE is shared.
 */
package com.norvono.core.text.transform;

import com.norvono.core.text.AbstractTextTransform;
import com.norvono.core.text.TextTransform;

public class LowerCaseTransform
    extends AbstractTextTransform
    implements TextTransform
{

    public static final LowerCaseTransform DEFAULT_INSTANCE = new LowerCaseTransform();

    @Override
    protected String doTransformText(final CharSequence src)
    {
        return(src.toString().toLowerCase());
    }
}
