/*
 * Removes leading and trailing characters at or below U+0020 using String.trim(); DEFAULT_INSTANCE
 * is a shared instance for reuse.
 */
package com.norvono.core.text.transform;

import com.norvono.core.text.AbstractTextTransform;
import com.norvono.core.text.TextTransform;

public class TrimTransform
    extends AbstractTextTransform
    implements TextTransform
{

    public static final TrimTransform DEFAULT_INSTANCE = new TrimTransform();

    @Override
    protected String doTransformText(final CharSequence src)
    {
        return(src.toString().trim());
    }
}
