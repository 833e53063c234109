/*
 * Text transform whose output is TextUtilities.getLetters of the input; DEFAULT_INSTANCE provides
 * one shared instance built with the no-argument constructor.
 */
package com.norvono.core.text.transform;

import com.norvono.core.text.AbstractTextTransform;
import com.norvono.core.text.TextTransform;
import com.norvono.core.text.TextUtilities;

public class AlphabeticHash
    extends AbstractTextTransform
    implements TextTransform
{

    public static final AlphabeticHash DEFAULT_INSTANCE = new AlphabeticHash();

    @Override
    protected String doTransformText(final CharSequence src)
    {
        return(TextUtilities.getLetters(src));
    }
}
