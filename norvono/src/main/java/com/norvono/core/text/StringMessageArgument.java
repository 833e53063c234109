package com.norvono.core.text;

import java.io.Serializable;

/**
  * StringMessageArgument represents the value of a MessageFormat argument, as well as whether or
  * not the value should be treated as a static value or a dynamic value.  A dynamic value is
  * one that will be read at runtime from a resource bundle, or some other resource.
  */
public class StringMessageArgument implements Serializable {
    
    private String value = null;
    private boolean literal;

    /**
      * Create a StringMessageArgument with the specified value.
      */
    public StringMessageArgument(String text) throws NullPointerException {
	this(text, true);
    }

    /**
      * Create a StringMessageArgument with the specified value and of the specified type.
      *
      * @param text	The literal value or resource key.
      */
    public StringMessageArgument(String text, boolean literal) throws NullPointerException {
        if(text == null) {
            throw new NullPointerException("The specified text cannot be null.");
        }
        this.value = text;
        this.literal = literal;
    }

    /**
      * Return the value.  If the value is literal, then it can be used immediately.  If it
    * represents a key, then it can be looked up.
      */
    public String getValue() {
        return value;
    }

    /**
     * Indicate whether or not the method {@link #getValue getValue} returns
     * a literal value or points to a resource bundle.
     *
     * @return <b>true</b> if and only if the value is a literal value.
     */
    public boolean isLiteral() {
        return this.literal;
    }

    /**
      * Indicate if the specified object is equal to the StringMessageArgument.  The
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
        StringMessageArgument that = (StringMessageArgument) obj; 
        String compareValue = this.getValue();
        if((compareValue == null) ? (that.getValue() != null) : !compareValue.equals(that.getValue())) {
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
        String value = this.getValue();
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
            return getValue();
        }else {
            return "${" + getValue() + "}";
        }
    }
    
    public static StringMessageArgument[] parseArguments(String text) {
        String[] tokens = TextUtilities.parseTokens(text);
	StringMessageArgument[] msgArgs = new StringMessageArgument[tokens.length];
	for(int idx=0; idx < tokens.length; idx++) {
	    String token = tokens[idx];
	    if(token.length() == 0) {
		throw new IllegalArgumentException("None of the tokens can be empty-string."
                                               + "  index=[ " + idx
                                               + " ], text=[ " + text
                                               + " ]");
	    }
	    StringMessageArgument msgArg = null;
	    char firstChar = token.charAt(0);
	    switch(firstChar) {
		case '$':
		     msgArg = new StringMessageArgument(token.substring(1), false);
		     break;
                 case '!':
		     msgArg = new StringMessageArgument(token.substring(1), true);
		     break;
                 default:
		     throw new IllegalArgumentException("At least one token does not begin with '$' or '!'."
						+ "  index=[ " + idx
						+ " ], token=[ " + token
						+ " ], text=[ " + text
						+ " ]");
	   }
	   msgArgs[idx] = msgArg;
	}
	return msgArgs;
    }
}
