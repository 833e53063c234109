package com.norvono.core.text;

import java.io.Serializable;
import java.util.BitSet;

/**
 * ASCIISubset represents a subset of ASCII characters and provides various utility methods
 * for examining the subset, performing set theory functions on the subset, and performing
 * validations and transformations based on the subset.
 *
 * <p>
 * Instances of <code>ASCIISubset</code> are intended to be immutable, but this is not currently
 * enforced.
 * </p>
 */
public class ASCIISubset implements CharacterSubset, Serializable {
    /**
     * Constants defines the following tables in the familiar POSIX locale.  The POSIX
     * 1003.2 specification defines the following classes:
     * <br/><br/>
     * <ul>
     *  <li>alpha</li>
     *  <li>upper</li>
     *  <li>lower</li>
     *  <li>digit</li>
     *  <li>xdigit</li>
     *  <li>alnum</li>
     *  <li>space</li>
     *  <li>blank</li>
     *  <li>cntrl</li>
     *  <li>punct</li>
     *  <li>print</li>
     *  <li>graph</li>
     * </ul>
     * <br/><br/>
     */
    public interface Constants {
      ASCIISubset ASCII_7BIT = ASCIISubset.ASCII_7BIT;
      ASCIISubset ASCII_8BIT = ASCIISubset.ASCII_8BIT;
      ASCIISubset EXTENDED = ASCIISubset.EXTENDED;
      ASCIISubset ASCII = ASCIISubset.ASCII;

      ASCIISubset ALPHA = ASCIISubset.ALPHA;
      ASCIISubset ALPHANUMERIC = ASCIISubset.ALPHANUMERIC;
      ASCIISubset BLANK = ASCIISubset.BLANK;
      ASCIISubset CONTROL = ASCIISubset.CONTROL;
      ASCIISubset DIGIT = ASCIISubset.DIGIT;
      ASCIISubset GRAPH = ASCIISubset.GRAPH;
      ASCIISubset HEX_DIGIT = ASCIISubset.HEX_DIGIT;
      ASCIISubset LOWERCASE = ASCIISubset.LOWERCASE;
      ASCIISubset PRINT = ASCIISubset.PRINT;
      ASCIISubset UPPERCASE = ASCIISubset.UPPERCASE;
      ASCIISubset WHITESPACE = ASCIISubset.WHITESPACE;
    }

    /**
      * ASCII is the collection of all critical ASCII characters.
      */
    public static final ASCIISubset ASCII = new ASCIISubset();

    /**
      * ASCII_7BIT is the collection of standard ASCII characters.
      */
    public static final ASCIISubset ASCII_7BIT = ASCII;

    /**
      * ASCII_8BIT is the collection extended ASCII characters.
      */
    public static final ASCIISubset ASCII_8BIT = new ASCIISubset(true);

    /**
      * EXTENDED is the collection extended ASCII characters.
      */
    public static final ASCIISubset EXTENDED = ASCII_8BIT.subtract(ASCII_7BIT);

    /**
     * Constants defines the following tables in the familiar POSIX locale.  The POSIX
     * 1003.2specification defines the following classes:
     * <ul>
     *  <li>alpha</li>
     *  <li>upper</li>
     *  <li>lower</li>
     *  <li>digit</li>
     *  <li>xdigit</li>
     *  <li>alnum</li>
     *  <li>space</li>
     *  <li>blank</li>
     *  <li>cntrl</li>
     *  <li>punct</li>
     *  <li>print</li>
     *  <li>graph</li>
     * </ul>
     *
     */
    public static final ASCIISubset LOWERCASE = new ASCIISubset("abcdefghjiklmnopqrstuvwxyz");
    public static final ASCIISubset UPPERCASE = new ASCIISubset("ABCDEFGHJIKLMNOPQRSTUVWXYZ");
    public static final ASCIISubset ALPHA = LOWERCASE.union(UPPERCASE);
    public static final ASCIISubset DIGIT = new ASCIISubset("0123456789");
    public static final ASCIISubset HEX_DIGIT = DIGIT.union("ABCDEFabcdef");
    public static final ASCIISubset ALPHANUMERIC = ALPHA.union(DIGIT);

    public static final ASCIISubset WHITESPACE = new ASCIISubset(" \011\012\013\014\015");
    public static final ASCIISubset BLANK = new ASCIISubset(" \011");
    public static final ASCIISubset CONTROL = new ASCIISubset("\000\001\002\003\004\005\006\007\010\011\012\013\014\015\016\017\020\021\022\023\024\025\026\027\030\031\032\033\034\035\036\037\177");
    public static final ASCIISubset PRINT = ASCII.subtract(CONTROL);
    public static final ASCIISubset GRAPH = PRINT.subtract(" ");

    //Match table of 255 entries for fast lookups.
    private BitSet lookup = null;

    //Number of valid characters in the subset.
    private int characterCount = 0;

    /**
     * Create an ASCIISubset containing every standard ASCII character.
     */
    public ASCIISubset() {
        this(false);
    }

    /**
     * Create an ASCIISubset containing every possible character, indicating whether or not
     * extended ASCII characters are included.
     * <br/><br/>
     * extendedAllowed - Indicates if extended ASCII characters are included.
     */
    public ASCIISubset(boolean extendedAllowed) {
        lookup = new BitSet((int) Math.pow(2,8));
        characterCount = (extendedAllowed ? (int) Math.pow(2,8) : (int) Math.pow(2,7));
        //Add every character possible.
        for(int idx=0; idx < characterCount; idx++) {
            lookup.set(idx);
        }
    }

    /**
     * Create an ASCIISubset from an array of characters.
     * <br/><br/>
     * @throws IllegalArgumentException Thrown if any of the characters are not ASCII or extended ASCII.
     */
    public ASCIISubset(char[] characters) throws IllegalArgumentException {
        this(createCharSequence(characters));
    }

    /**
     * Create an ASCIISubset from a CharSequence.
     */
    public ASCIISubset(CharSequence characters) throws IllegalArgumentException {
        lookup = new BitSet((int) Math.pow(2,8));
        characterCount = 0;
        if(characters != null) {
            int size = characters.length();
            for(int idx=0; idx < size; idx++) {
                if(characters.charAt(idx) > 255) {
                    throw new IllegalArgumentException("At least one of the specified characters is not an ASCII character."
                            + "  position=[ " + idx
                            + " ], character=[ " + characters.charAt(idx)
                            + " ], codePoint=[ " + ((int) characters.charAt(idx)) + " ]");
                }
                if(lookup.get(characters.charAt(idx)) == false) {
                    lookup.set(characters.charAt(idx));
                    characterCount++;
                }
            }
        }
    }

    /**
     * Create an ASCIISubset from an existing ASCIISubset.
     */
    private ASCIISubset(BitSet lookup) {
        this.lookup = (BitSet) lookup.clone();
        this.characterCount = 0;
    }

    /**
     * Returns a unique hash value for this instance of ASCIISubset.  Two instances
     * of ASCIISubset that contain the same characters will return the same hash
     * value.
     */
    public int hashCode() {
        return lookup.hashCode();
    }

    /**
     * Return <b>true</b> if and only if the specified object is not null and is the same
     * class as this instance of ASCIISubset and the collection of characters in the
     * specified ASCIISubset is equal to the collection of characters in this instance.
     */
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }else if(this == obj) {
            return true;
        }else if(obj.getClass() != getClass()) {
            return false;
        }
        ASCIISubset that = (ASCIISubset) obj;
        return this.lookup.equals(that.lookup);
    }

    /**
     * Return a textual representation of this ASCIISubset.
     */
    public String toString() {
        return new String(this.getCharacters());
    }

    /**
     * Return the number of characters that are valid for this ASCIISubset.
     */
    public int getCharacterCount() { return characterCount; }

    /**
     * Tally up the characters for this ASCIISubset.
     */
    private void countCharacters() {
        this.characterCount = lookup.cardinality();
    }

    /**
     * Return <b>true</b> if and only if this ASCIISubset has no valid characters.
     */
    public boolean isEmpty() {
        return characterCount == 0;
    }

    /**
     * Return <b>true</b> if and only if the specified character is contained in this ASCIISubset.
     * All ASCII and extended ASCII characters are allowed.
     */
    public boolean contains(char character) {
        if(character > 255) {
            return false;
        }
        return lookup.get(character);
    }

    /**
     * Return <b>true</b> if and only if all of the characters in the specified array are
     * contained in this ASCIISubset.  All ASCII and extended ASCII characters are allowed.
     */
    public boolean containsAll(char[] characters) {
        return containsAll(createCharSequence(characters));
    }

    /**
     * Return <b>true</b> if and only if all of the characters in the specified CharSequence
     * are contained in this ASCIISubset.  All ASCII and extended ASCII characters are allowed.
     */
    public boolean containsAll(CharSequence characters) {
        if(characters == null) {
            return true;
        }
        int size = characters.length();
        for(int idx=0; idx < size; idx++) {
            if(characters.charAt(idx) > 255) {
                return false;
            }else if(lookup.get(characters.charAt(idx)) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return <b>true</b> if and only if every character in the specified ASCIISubset
     * appears in this ASCIISubset.
     */
    public boolean containsAll(ASCIISubset characters) {
        if(characters == null) {
            return true;
        }
        for(int idx = 0; idx < 255; idx++) {
            if(characters.lookup.get(idx) && !this.lookup.get(idx)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return <b>true</b> if and only if the specified character is the only
     * character in this ASCIISubset. All ASCII and extended ASCII characters are allowed.
     */
    public boolean containsOnly(char character) {
        if(character > 255) {
            return false;
        }
        if(lookup.get(character) == false) {
            return false;
        }
        for(int idx=0; idx < 255; idx++) {
            if(idx != character && lookup.get(idx) == true) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return <b>true</b> if and only if this ASCIISubset contains each of the characters in the specified
     * array and no characters in the array are not contained in this ASCIISubset.  All
     * ASCII and extended ASCII characters are allowed.
     */
    public boolean containsOnly(char[] characters) {
        return containsOnly(createCharSequence(characters));
    }

    /**
     * Return <b>true</b> if and only if this ASCIISubset contains each of the characters in the specified
     * CharSequence and no characters in the CharSequence are not contained in this ASCIISubset.
     * All ASCII and extended ASCII characters are allowed.
     */
    public boolean containsOnly(CharSequence characters) {
        return containsOnly(new ASCIISubset(characters));
    }

    /**
     * Return <b>true</b> if and only if this ASCIISubset contains each of the characters in the specified
     * ASCIISubset and no characters in the ASCIISubset are not contained in this ASCIISubset.
     */
    public boolean containsOnly(ASCIISubset characters) {
        if(characters == null) {
            return this.isEmpty();
        }
        return this.lookup.equals(characters.lookup);
    }

    /**
     * Return <b>true</b> if and only if all of the characters in the specified array
     * are not contained in this ASCIISubset.  All ASCII and extended ASCII characters
     * are allowed.
     */
    public boolean containsNone(char[] characters) {
        return containsNone(createCharSequence(characters));
    }

    /**
     * Return <b>true</b> if and only if all of the characters in the specified CharSequence
     * are not contained in this ASCIISubset.  All ASCII and extended ASCII characters
     * are allowed.
     */
    public boolean containsNone(CharSequence characters) {
        if(characters == null || characters.length() == 0) {
            return true;
        }
        int size = characters.length();
        for(int idx=0; idx < size; idx++) {
            if(characters.charAt(idx) <= 255 && lookup.get(characters.charAt(idx))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return <b>true</b> if and only if no characters in the specified ASCIISubset
     * appear in this ASCIISubset.
     */
    public boolean containsNone(ASCIISubset characters) {
        if(characters == null || characters.isEmpty()) {
            return true;
        }
        return this.lookup.intersects(characters.lookup) == false;
    }

    /**
     * Return an array of all valid characters for this ASCIISubset.
     */
    public char[] getCharacters() {
        int count = 0;
        for(int idx=0; idx < 255; idx++) {
            if(lookup.get(idx)) {
                count++;
            }
        }
        char[] characters = new char[count];
        int position = 0;
        for(int idx=0; idx < 255; idx++) {
            if(lookup.get(idx)) {
                characters[position++] = (char) idx;
            }
        }
        return characters;
    }

    /**
     * Indiciate the {union} of this ASCIISubset and the specified ASCIISubset.
     * The {union} operation is the set of all characters that are element of this
     * instance, or element of the specified ASCIISubset, or element of both.
     * <br/><br/>
     * @return     The {union} of this ASCIISubset and the specified ASCIISubset.
     */
    public ASCIISubset union(ASCIISubset subset) {
        if(this.containsAll(subset)) {
            return this;
        }else if(subset.containsAll(this)) {
            return subset;
        }
        ASCIISubset newSubset = new ASCIISubset(this.lookup);
        newSubset.lookup.or(subset.lookup);
        newSubset.countCharacters();
        return newSubset;
    }

    /**
     * Indiciate the {union} of this ASCIISubset and the specified array of characters.
     * The {union} operation is the set of all characters that are element of this
     * instance, or element of the specified array characters, or element of both.
     * <br/><br/>
     * @throws IllegalArgumentException Thrown if any of the characters are not ASCII characters.
     * <br/><br/>
     * @return     The {union} of this ASCIISubset and the specified array of characters.
     */
    public ASCIISubset union(char[] characters) throws IllegalArgumentException {
        return union(createCharSequence(characters));
    }

    /**
     * Indiciate the {union} of this ASCIISubset and the specified CharSequence.
     * The {union} operation is the set of all characters that are element of this
     * instance, or element of the specified CharSequence, or element of both.
     * <br/><br/>
     * @throws IllegalArgumentException Thrown if any of the characters are not ASCII characters.
     * <br/><br/>
     * @return     The {union} of this ASCIISubset and the specified CharSequence.
     */
    public ASCIISubset union(CharSequence characters) throws IllegalArgumentException {
        if(this.containsAll(characters)) {
            return this;
        }
        ASCIISubset newSubset = new ASCIISubset(this.lookup);
        int size = characters.length();
        for(int idx=0; idx < size; idx++) {
            if(characters.charAt(idx) > 255) {
                throw new IllegalArgumentException("At least one of the specified characters is not an ASCII"
                            + " character.  position=[ " + idx
                            + " ], character=[ " + characters.charAt(idx) + " ]");
            }
            newSubset.lookup.set(characters.charAt(idx));
        }
        newSubset.countCharacters();
        return newSubset;
    }

    /**
     * Indiciate the {intersection} of this ASCIISubset and the specified ASCIISubset.
     * The {intersection} operation is the set of all characters that are
     * element of this instance and element of the specified ASCIISubset.
     * <br/><br/>
     * @return     The {intersection} of this ASCIISubset and the specified ASCIISubset.
     */
    public ASCIISubset intersect(ASCIISubset subset) {
        if(this.containsOnly(subset)) {
            return this;
        }
        ASCIISubset newSubset = new ASCIISubset(this.lookup);
        newSubset.lookup.and(subset.lookup);
        newSubset.countCharacters();
        return newSubset;
    }

    /**
     * Indiciate the {intersection} of this ASCIISubset and the specified array of characters.
     * The {intersection} operation is the set of all characters that are
     * element of this instance and element of the specified array of characters.
     * <br/><br/>
     * @throws IllegalArgumentException Thrown if any of the characters are not ASCII characters.
     * <br/><br/>
     * @return     The {intersection} of this ASCIISubset and the specified array of characters.
     */
    public ASCIISubset intersect(char[] characters) throws IllegalArgumentException {
        return intersect(createCharSequence(characters));
    }

    /**
     * Indiciate the {intersection} of this ASCIISubset and the specified CharSequence.
     * The {intersection} operation is the set of all characters that are
     * element of this instance and element of the specified CharSequence.
     * <br/><br/>
     * @throws IllegalArgumentException Thrown if any of the characters are not ASCII characters.
     * <br/><br/>
     * @return     The {intersection} of this ASCIISubset and the specified CharSequence.
     */
    public ASCIISubset intersect(CharSequence characters) throws IllegalArgumentException {
        if(characters == null || characters.length() == 0) {
            return (this.isEmpty() ? this : new ASCIISubset((char[]) null));
        }
        return this.intersect(new ASCIISubset(characters));
    }

    /**
     * Indiciate the {relative complement} of this ASCIISubset and the specified ASCIISubset.
     * The {relative complement} operation is the set of all characters that are
     * element of this instance that are not element of the specified ASCIISubset.
     * <br/><br/>
     * @return     The {relative complement} of this ASCIISubset and the specified ASCIISubset.
     */
    public ASCIISubset subtract(ASCIISubset subset) {
        if(this.containsNone(subset)) {
            return this;
        }
        ASCIISubset newSubset = new ASCIISubset(this.lookup);
        newSubset.lookup.andNot(subset.lookup);
        newSubset.countCharacters();
        return newSubset;
    }

    /**
     * Indiciate the {relative complement} of this ASCIISubset and the specified array characters.
     * The {relative complement} operation is the set of all characters that are
     * element of this instance that are not element of the specified array of characters.
     * <br/><br/>
     * @throws IllegalArgumentException Thrown if any of the characters are not ASCII characters.
     * <br/><br/>
     * @return     The {relative complement} of this ASCIISubset and the specified array of characters.
     */
    public ASCIISubset subtract(char[] characters) throws IllegalArgumentException {
        return subtract(createCharSequence(characters));
    }

    /**
     * Indiciate the {relative complement} of this ASCIISubset and the specified CharSequence.
     * The {relative complement} operation is the set of all characters that are
     * element of this instance that are not element of the specified CharSequence.
     * <br/><br/>
     * @throws IllegalArgumentException Thrown if any of the characters are not ASCII or extended ASCII characters.
     * <br/><br/>
     * @return     The {relative complement} of this ASCIISubset and the specified CharSequence.
     */
    public ASCIISubset subtract(CharSequence characters) throws IllegalArgumentException {
        if(containsNone(characters)) {
            return this;
        }
        ASCIISubset newSubset = new ASCIISubset(this.lookup);
        int size = characters.length();
        for(int idx=0; idx < size; idx++) {
            if(characters.charAt(idx) > 255) {
                throw new IllegalArgumentException("At least one of the specified characters is not an ASCII "
                            + " or extended ASCII character.  position=[ " + idx
                            + " ], character=[ " + characters.charAt(idx) + " ], codePoint=[ "
                            + ((int) characters.charAt(idx)) + " ]");
            }
            newSubset.lookup.clear(characters.charAt(idx));
        }
        newSubset.countCharacters();
        return newSubset;
    }

    /**
     * Create a new CharacterSequence for the specified array.
     */
    private static CharSequence createCharSequence(char[] characters) {
        if(characters == null) {
            return null;
        }
        return new CharArraySequence(characters);
    }
}
