package com.norvono.core.text;

import com.norvono.core.resource.ResourceContext;
import com.norvono.core.time.TimeUtilities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.MissingResourceException;

/**
  * MessageArgument represents the value of a MessageFormat argument, as well as whether or
  * not the value should be treated as a static value or a dynamic value.  A dynamic value is
  * one that will be read at runtime from a resource bundle, or some other resource.
  */
public class MessageArgument implements Serializable {
    
    private Object value = null;
    private boolean literal;

    /**
      * Create a MessageArgument with the specified value.
      */
    public MessageArgument(Object value) {
        this.value = value;
        this.literal = true;
    }

    /**
      * Create a MessageArgument with the specified key.
      *
      * @param key	The resource key.
      */
    public MessageArgument(String key) throws NullPointerException {
        if(key == null) {
            throw new NullPointerException("The specifeid resource key cannot be null.");
        }
        this.value = key;
        this.literal = false;
    }

    /**
      * Return the value.  If the value is literal, then it can be used immediately.  If it
    * represents a key, then it can be looked up.
      */
    public Object getRawValue() {
        return value;
    }

    /**
     * Indicate whether or not the method {@link #getRawValue getRawValue} returns
     * a literal value or points to a resource bundle.
     *
     * @return <b>true</b> if and only if the value is a literal value.
     */
    public boolean isLiteral() {
        return this.literal;
    }

    /**
      * Return a resolved value, based on the specified ResourceContext.  If the MessageArgument
      * represents a resource key, then it will looked up in the ResourceContext and returned.  If
    * the resource key could not be resolved, then MissingResouceException is thrown.  If the 
    * value is actually literal, then the value is returned regardless of the specified ResourceContext.
      *
      * @param context	The resource context to resolve the MessageArgument with.
      * @throws NullPointerException
      * @throws MissingResourceException
      */	
    public Object resolveValue(ResourceContext context) throws NullPointerException, MissingResourceException {
        if(context == null) {
            throw new NullPointerException("The specified ResourceContext cannot be null.");
        }
        Object value = getRawValue();
        if(isLiteral()) {
            return value;
        }else {
            return context.getObject((String) value);
        }
    }

    /**
      * Return a resolved value, based on the specified ResourceContext.  If the MessageArgument
      * represents a resource key, then it will looked up in the ResourceContext and returned.  If
    * the resource key could not be resolved, then the specified default value is returned.  If the 
    * value is actually literal, then the value is returned regardless of the specified ResourceContext.
      *
      * @param context	The resource context to resolve the MessageArgument with.
      * @param defaultObj	The default object to return if it's not possible to resolve the value.
      * @throws NullPointerException
      */	
    public Object resolveValue(ResourceContext context, Object defaultObj) throws NullPointerException {
        if(context == null) {
            throw new NullPointerException("The specified ResourceContext cannot be null.");
        }
        Object value = getRawValue();
        if(isLiteral()) {
            return value;
        }else {
            return context.getObject((String) value, defaultObj);
        }
    }

    /**
      * Indicate if the specified object is equal to the MessageArgument.  The
    * defined as the same class and the same value, and the same literal/dynamic status.
      *
      * @param obj
      * @return
      */
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }else if(this == obj) {
            return true;
        }else if(this.getClass() != obj.getClass()) {
            return false;
        }
        MessageArgument that = (MessageArgument) obj; 
        Object compareValue = this.getRawValue();
        if((compareValue == null) ? (that.getRawValue() != null) : !compareValue.equals(that.getRawValue())) {
            return false;
        }else if(this.isLiteral() != that.isLiteral()) {
            return false;
        }
        return true;
    }

    /**
      * Return the hashcode based on the definition of equals.
      */
    public int hashCode() {
        int hash = (isLiteral() ? 1 : 0) ;
        Object value = this.getRawValue();
        if(value != null) {
            hash ^= value.hashCode();
        }
        return hash;
    }

    /**
      * Return the raw value as a string.  If the value is dynamic, the resource key
    * is prepended with "${" and appended with "}".
      */
    public String toString() {
        if(isLiteral()) {
            return "" + getRawValue();
        }else {
            return "${" + getRawValue() + "}";
        }
    }
    
    //Return an array of all of the values from the specified MessageArguments.
    public static Object[] resolveValues(MessageArgument[] msgArgs, ResourceContext context, boolean useRawDefault) 
	throws NullPointerException, MissingResourceException {
	if(msgArgs == null || context == null) {
	    throw new NullPointerException("The specified parameters cannot be null."
                                           + "  msgArgs=[ " + msgArgs
                                           + " ], context=[ " + context
                                           + " ]");
	}
	Object[] values = new Object[msgArgs.length];
	for(int idx=0; idx < values.length; idx++) {
	    if(msgArgs[idx] == null) {
		throw new NullPointerException("At least one of the message arguments in the specified array is null."
                                               + "  index=[ " + idx
                                               + " ]");
	    }
	    if(useRawDefault) {
		values[idx] = msgArgs[idx].resolveValue(context, msgArgs[idx].getRawValue());
	    }else {
		values[idx] = msgArgs[idx].resolveValue(context);
	    }
	}
	return values;
    }

    /**
      * Parse the meaning of a message argument from a token.  The first character
      * selects the type of the rest of the text:
      * $		Resource key
      * !		Literal String
      * @		Literal Date
      * #		Literal BigDecimal
      * Empty text yields a literal null value.
      */
    public static MessageArgument parse(String text) {
	if(text == null) {
	    throw new NullPointerException("The specified text cannot be null.");
	}else if(text.length() == 0) {
	    return new MessageArgument((Object) null);
	}
	char firstChar = text.charAt(0);
	String remainder = "";
	if(text.length() > 1) {
	    remainder = text.substring(1);
	}
	switch(firstChar) {
	    case '$':
		return new MessageArgument(remainder);
	    case '!':
		return new MessageArgument((Object) remainder);
	    case '@':
		return new MessageArgument(TimeUtilities.parseDate(remainder));
	    case '#':
		return new MessageArgument(new BigDecimal(remainder));
	    default:
		throw new IllegalArgumentException("The text must begin with one of: '$', '!', '@', or '#'."
						+ "  text=[ " + text
						+ " ]");
	}
    }
    
    public static MessageArgument[] parseArguments(String text) throws NullPointerException, IllegalArgumentException {
	String[] tokens = TextUtilities.parseTokens(text);
	MessageArgument[] msgArgs = new MessageArgument[tokens.length];
	for(int idx=0; idx < tokens.length; idx++) {
	    msgArgs[idx] = MessageArgument.parse(tokens[idx]);
	}
	return msgArgs;
    }
}
