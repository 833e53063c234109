package com.norvono.core.text;

/**
 * CharacterSubset defines methods for querying a subset of charcters.
 */
public interface CharacterSubset {

    /**
     * Return <b>true</b> if and only if the subset of characters contains the specific
     * character.
     * <br/><br/>
     * @param character The character to check validity for.
     * <br/><br/>
     * @return              true if and only if the subset of characters contains the specific 
     * character, else false.
     */
    boolean contains(char character);

    /**
     * Return <b>true</b> if and only if the subset of characters contains each of the specific
     * characters.
     * <br/><br/>
     * @param characters The array of characters to check validity for.
     * <br/><br/>
     * @return              true if and only if the subset of characters contains each of the specific 
     * characters, else false.
     */
    boolean containsAll(char[] characters);

    /**
     * Return <b>true</b> if and only if the subset of characters contains each of the specific
     * characters.
     * <br/><br/>
     * @param characters The CharSequence to check validity for.
     * <br/><br/>
     * @return              true if and only if the subset of characters contains each of the specific 
     * characters, else false.
     */
    boolean containsAll(CharSequence characters);

    /**
     * Return <b>true</b> if and only if the subset of characters does not contain any of the specific
     * characters.
     * <br/><br/>
     * @param characters The array of characters to check validity for.
     * <br/><br/>
     * @return              true if and only if the subset of characters does not contain any of the specific 
     * characters, else false.
     */
    boolean containsNone(char[] characters);

    /**
     * Return <b>true</b> if and only if the subset of characters does not contain any of the specific
     * characters.
     * <br/><br/>
     * @param characters The CharSequence to check validity for.
     * <br/><br/>
     * @return              true if and only if the subset of characters does not contain any of the specific 
     * characters, else false.
     */
    boolean containsNone(CharSequence characters);
}
