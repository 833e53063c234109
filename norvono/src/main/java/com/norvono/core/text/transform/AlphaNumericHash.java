/*
 * Text transform that returns TextUtilities.getAlphaNumeric applied to the input; DEFAULT_INSTANCE
 * is a shared instance built with the no-argument constructor.
 */
package com.norvono.core.text.transform;

import com.norvono.core.text.AbstractTextTransform;
import com.norvono.core.text.TextTransform;
import com.norvono.core.text.TextUtilities;

public class AlphaNumericHash
    extends AbstractTextTransform
    implements TextTransform
{

    public static final AlphaNumericHash DEFAULT_INSTANCE = new AlphaNumericHash();

    @Override
    protected String doTransformText(final CharSequence src)
    {
        return(TextUtilities.getAlphaNumeric(src));
    }
}
