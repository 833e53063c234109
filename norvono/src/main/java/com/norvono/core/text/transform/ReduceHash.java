/*
 * Text transform returning TextUtilities.reduce of its input; DEFAULT_INSTANCE gives one shared
 * instance built with the no-argument constructor for general reuse.
 */
package com.norvono.core.text.transform;

import com.norvono.core.text.AbstractTextTransform;
import com.norvono.core.text.TextTransform;
import com.norvono.core.text.TextUtilities;

public class ReduceHash
    extends AbstractTextTransform
    implements TextTransform
{

    public static final ReduceHash DEFAULT_INSTANCE = new ReduceHash();

    @Override
    protected String doTransformText(final CharSequence src)
    {
        return(TextUtilities.reduce(src));
    }
}
