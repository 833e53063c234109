/*
 * Text transform returning TextUtilities.getNonWhitespace of its input; callers can reuse
 * DEFAULT_INSTANCE, built with the no-argument constructor, instead of creating their own.
 */
package com.norvono.core.text.transform;

import com.norvono.core.text.AbstractTextTransform;
import com.norvono.core.text.TextTransform;
import com.norvono.core.text.TextUtilities;

public class CondenseHash
    extends AbstractTextTransform
    implements TextTransform
{

    public static final CondenseHash DEFAULT_INSTANCE = new CondenseHash();

    @Override
    protected String doTransformText(final CharSequence src)
    {
        return(TextUtilities.getNonWhitespace(src));
    }
}
