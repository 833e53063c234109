/*
 * Text transform that converts the input to a String, since EmailUtilities.hashEmail takes a
 * String, and returns that method's result; DEFAULT_INSTANCE is shared.
 */
package com.norvono.core.text.transform;

import com.norvono.core.net.EmailUtilities;
import com.norvono.core.text.AbstractTextTransform;
import com.norvono.core.text.TextTransform;

public class EmailHash
    extends AbstractTextTransform
    implements TextTransform
{

    public static final EmailHash DEFAULT_INSTANCE = new EmailHash();

    @Override
    protected String doTransformText(final CharSequence src)
    {
        return(EmailUtilities.hashEmail(src.toString()));
    }
}
