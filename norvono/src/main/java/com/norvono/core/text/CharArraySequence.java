package com.norvono.core.text;

/**
 * CharArraySequence represents an array of char values in a low-memory footprint.
 * <br/><br/>
 */
public class CharArraySequence implements CharSequence {
  
    //The array of characters.
    private char[] characters = null;
  
    //The subset of the array that is represented by the sequence.  The end
    //point is one additional than the last character, so the following match:
    //[ start, end )
    private int start=0;
    private int end=0;
  
    /**
     * Create a CharArraySequence for the given array of characters, 
     * using the entire array.
     */
    public CharArraySequence(char[] characters) throws NullPointerException {
        this(characters, 0, characters.length);
    }
  
    /**
     * Create a CharArraySequence for the given segment of the specified array of characters.
     */
    public CharArraySequence(char[] characters, int start, int end) 
        throws NullPointerException, IndexOutOfBoundsException {
        if(characters == null) {
            throw new NullPointerException("The specified character array cannot be null.");
        }else if(start < 0 || end < 0  
                 || start > characters.length || end > characters.length
                 || start > end) {
            throw new IndexOutOfBoundsException("The specified start and end indexes are not valid for the specified array."
                                                    + "  arrayLength=[ " + characters.length
                                                    + " ], start=[ " + start 
                                                    + " ], end=[ " + end + " ]");
        }
        this.characters = characters;
        this.start = start;
        this.end = end;
    }

    /** 
     * Return the character at the specified character array index. 
     */
    public char charAt(int index) {
        if(index < 0 || index+start >= this.end) {
            throw new IndexOutOfBoundsException("Bad char array index."
                                                + "  index=[ " + index + " ]"
                                                + ", minimum=[ " + 0 + " ]"
                                                + ", maximum=[ " + (this.end - this.start) + " ]"
	    );
        }
        return characters[index+start];
    }
    
    /**
     * Returns the length of this character sequence.
     */
    public int length() {
	return end - start;
    }
    
    /**
     * Returns a CharSequence that is a subsequence of this sequence. The
     * returned CharSequence represents the char values in the range
     * start to end-1.
     *
     * @param  start  The index to the first char of the subsequence.
     * @param  end    The index to the char one past the last char of the subsequence.
     * 
     * @return  The specified subsequence.
     *
     * @throws  IndexOutOfBoundsException
     *          If start or end are negative,
     *          if end is greater than length(),
     *          or if start is greater than end.
     */
    public CharSequence subSequence(int start, int end) {
	if(start < 0 || end < 0 
           || end > this.length() || start > end) {
	    throw new IndexOutOfBoundsException("The specified start and end indexes are not valid."
                                                    + "  length=[ " + this.length()
                                                    + " ], start=[ " + start 
                                                    + " ], end=[ " + end
                                                    + " ]");
	}
	return new CharArraySequence(characters, this.start+start, this.start+end);
    }

    /**
     * Explicitly declare equality and null checking.
     */
    public boolean equals(Object compareTo) {
	if(compareTo == null) {
	    return false;
	}else if(this == compareTo) {
	    return true;
	}else if(this.getClass() != compareTo.getClass()) {
	    return false;
	}
	CharArraySequence charSequence = (CharArraySequence) compareTo;
	int size = this.length();
	if(size != charSequence.length()) {
	    return false;
	}
	for(int idx=0; idx < size; idx++) {
	    if(this.charAt(idx) != charSequence.charAt(idx)) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Sum of each character times 31, raised to a power based on its position.
     */
    public int hashCode() {
	int hash = 0;
	int length = this.length();
	for(int idx=0; idx < length; idx++) {
	    hash += (int) Math.pow(this.charAt(idx) * 31, length - idx - 1);
	}
	return hash;
    }

    /**
     * @returns  Negative int, zero, or positive int if the {@code this} 
     * instance's string representation is less than, equal to, or greater than
     * the specified object, respectively.
     */
    public int compareTo(Object anotherString) {
	if(this == anotherString) {
	    return 0;
	}else if(anotherString == null) {
	    throw new NullPointerException("The specified parameter cannot be null.");
	}else if(this.getClass() != anotherString.getClass()) {
	    throw new ClassCastException("The specified object is not of the same class as this instance."
                                         + "  thisClass=[ " + this.getClass().getName()
                                         + " ], specifiedClass=[ " + anotherString.getClass().getName()
                                         + " ]");
	}
	CharArraySequence thatStr = (CharArraySequence) anotherString;
	int lengthThis = this.length();
	int lengthStr = thatStr.length();
	int minLength = (lengthThis < lengthStr ? lengthThis : lengthStr);
	for(int idx=0; idx < minLength; idx++) {
	    int diff = this.charAt(idx) - thatStr.charAt(idx);
	    if(diff != 0) {
		return diff;
	    }
	}
	return lengthThis - lengthStr;
    }

    public String toString() {
	return new String(characters, start, end - start);
    }
}
