package com.norvono.core.text;

import com.norvono.core.util.ObjectTransform;

/**
 * TextTransform is an {@link ObjectTransform} that helps to define transform
 * implementations that always operate on objects that implement {@link java.lang.CharSequence}.
 * <br/><br/>
 *
 * @see AbstractTextTransform
 */
public interface TextTransform extends ObjectTransform {
    
    //see ObjectTransform.transform
    @Override
    Object transform(Object obj) throws NullPointerException, ClassCastException, IllegalArgumentException;

    /**
     * Transform the specified CharSequence into the appropriate String value.
     *
     * @throws  NullPointerException      Some implementations will not allow
     * the specified CharSequence to be null.
     * @throws  IllegalArgumentException  Some implementations will specify pre-restrictions on the specified CharSequence.
     *
     */
    String transformText(CharSequence charSequence) throws NullPointerException, IllegalArgumentException;

}
