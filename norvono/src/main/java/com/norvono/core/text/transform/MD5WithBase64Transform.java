/*
 * Text transform that returns TextUtilities.md5WithBase64 applied to the input; DEFAULT_INSTANCE
 * offers one shared instance built with the no-argument constructor.
 */
package com.norvono.core.text.transform;

import com.norvono.core.text.AbstractTextTransform;
import com.norvono.core.text.TextTransform;
import com.norvono.core.text.TextUtilities;

public class MD5WithBase64Transform
    extends AbstractTextTransform
    implements TextTransform
{

    public static final MD5WithBase64Transform DEFAULT_INSTANCE = new MD5WithBase64Transform();

    @Override
    protected String doTransformText(final CharSequence src)
    {
        return(TextUtilities.md5WithBase64(src));
    }
}
