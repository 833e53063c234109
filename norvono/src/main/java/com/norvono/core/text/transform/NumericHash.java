/*
 * Text transform whose result is TextUtilities.getDigits of the input; DEFAULT_INSTANCE is a
 * shared instance built with the no-argument constructor for reuse.
 */
package com.norvono.core.text.transform;

import com.norvono.core.text.AbstractTextTransform;
import com.norvono.core.text.TextTransform;
import com.norvono.core.text.TextUtilities;

public class NumericHash
    extends AbstractTextTransform
    implements TextTransform
{

    public static final NumericHash DEFAULT_INSTANCE = new NumericHash();

    @Override
    protected String doTransformText(final CharSequence src)
    {
        return(TextUtilities.getDigits(src));
    }
}
