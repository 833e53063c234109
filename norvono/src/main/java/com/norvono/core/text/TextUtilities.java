package com.norvono.core.text;

import com.norvono.core.resource.ResourceContext;
import com.norvono.core.util.Base64;
import com.norvono.core.util.ObjectPool;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Provides utility methods for textual data.
 */
public final class TextUtilities {

  /** The ThreadLocal MessageDigest object used to calculate MD5 hashes. */
  private static ThreadLocal MD5_MESSAGE_DIGEST = new ThreadLocal(){
    // Runs once per thread, on that thread's first get(). If the algorithm is missing, that get()
    // throws IllegalStateException instead of returning null.
    protected Object initialValue() {
      try {
        return MessageDigest.getInstance("MD5");
      } catch ( NoSuchAlgorithmException nsae ) {
        throw new IllegalStateException(
          "The MD5 message-digest algorithm is not supported!");
      }
    }
  };

  /** The ThreadLocal MessageDigest object used to calculate SHA-1 hashes. */
  private static ThreadLocal SHA1_MESSAGE_DIGEST = new ThreadLocal(){
    // Same per-thread creation as for MD5, with the same failure on a missing algorithm.
    protected Object initialValue() {
      try {
        return MessageDigest.getInstance("SHA-1");
      } catch ( NoSuchAlgorithmException nsae ) {
        throw new IllegalStateException(
          "The SHA-1 message-digest algorithm is not supported!");
      }
    }
  };

  /** Do not instantiate. */
  private TextUtilities() { }

  /**
   * Parses the specified Comma-Separated-Values text into a List containing
   * each value parsed.
   * 
   * @param  input  The CSV text to be parsed.
   * 
   * @return  A List containing each value parsed from the specified text.
   */
  public static List<String> parseCSV( CharSequence input ) {
    return parseCSV(input, ',');
  }

  /**
   * Parses the specified delimited text into a List containing each value
   * parsed.
   * 
   * @param  input  The delimited text to be parsed.
   * @param  delimiter The character used to delimit fields in the input text.
   *
   * @return  A List containing each value parsed from the specified text.
   */
  public static List<String> parseCSV( CharSequence input, char delimiter ) {
    // Fields are split on the delimiter and may be wrapped in single or double quotes. Unquoted
    // fields keep their whitespace. Example: "a,'b''c' ,d" gives [a, b'c, d].
    boolean quotedField = false;
    boolean quotedFieldEnded = false;
    char character = 0;
    char expectedEnding = 0; //Character used to end a quoted field.
    int length = input.length();
    int position = 0;
    int last = length - 1;
    boolean fieldStarted = false;
    StringBuilder lastField = new StringBuilder();
    List<String> fields = new LinkedList<String>();

    for ( position = 0; position < length; ++position ) {
      character = input.charAt(position);

      // A delimiter ends a field only outside quotes or after the closing quote. Inside an open
      // quoted field it reaches the append branch and stays part of the value.
      if ( (quotedFieldEnded && character == delimiter)
          || (!quotedField && character == delimiter) ) {
        fields.add(lastField.toString());
        lastField.delete(0, lastField.length());
        quotedFieldEnded = false;
        quotedField = false;
        expectedEnding = 0;
        fieldStarted = false;
      } else if ( quotedFieldEnded && Character.isSpace(character) ) {
        //Just drop this whitespace character.
      } else if ( quotedFieldEnded && character == expectedEnding ) {
        // A second quote right after the closing one is a doubled quote. One copy is kept and the
        // field reopens, so 'b''c' yields b'c.
        lastField.append(expectedEnding);
        quotedFieldEnded = false;
        quotedField = true;
        //Retain expectedEnding character.
      } else if ( quotedFieldEnded ) {
        // After a closing quote, only whitespace, a doubled quote or the delimiter may follow. Any
        // other character is rejected.
        throw new IllegalArgumentException(
          "Terminated a quoted string with unexpected trailing characters."
          + "  index=[ " + position
          + " ], character=[ " + character
          + " ], lastField=[ " + lastField.toString()
          + " ], text=[ " + input + " ]");
      } else if ( quotedField && character == expectedEnding ) {
        // The closing quote is not final yet. The next character decides whether it was a doubled
        // quote, is followed by whitespace to drop, or is followed by a delimiter.
        quotedFieldEnded = true;
      } else if ( quotedField ) {
        lastField.append(character);
      } else if (
        !fieldStarted && (character == '\'' || character == '"') ) {
        // A quote opens a quoted field only as the very first character. A quote after any other
        // character, even a leading space, is kept literally. The same quote character, single or
        // double, must close the field.
        fieldStarted = true;
        quotedField = true;
        expectedEnding = character;
      } else {
        fieldStarted = true;
        lastField.append(character);
      }
    }

    // A final field exists when characters came after the last delimiter or the text ends with a
    // delimiter. The latter adds a trailing empty field, so "a," gives ["a", ""]. An empty input
    // gives an empty list.
    if ( fieldStarted || (length > 0 && input.charAt(last) == delimiter) ) {
      //The last field was not terminated properly.
      if ( quotedField && !quotedFieldEnded ) {
        // Reached when a quoted field opens but never closes, as in "a,'b". Here index equals the
        // input length.
        throw new IllegalArgumentException(
          "Unexpected termination of line within quoted string."
          + "  index=[ " + position
          + " ], lastField=[ " + lastField.toString()
          + " ], text=[ " + input + " ]");
      } else {
        fields.add(lastField.toString());
        lastField.delete(0, lastField.length());
      }
    }

    return fields;
  }

  /**
   * Tokenizes the specified text into an array of strings.  All fields separated
   * by a comma (',') are returned as a String.  Commas within the text may be
   * escaped with a backslash (\).  The tokens does not include the escaped
   * backslash character itself.
   * 
   * @param  text  The text to be tokenized into a String array.
   * 
   * @return  A String array containing the tokens from the specified string.
   * 
   * @throws NullPointerException If the specified string is null.
   */
  public static String[] parseTokens( CharSequence text )
    throws NullPointerException {

    return parseTokens(text, ',', '\\');
  }

  /**
   * Tokenizes the specified text into an array of strings using the specified
   * character to delimit tokens.  The tokens does not include the character
   * used to escape tokens.
   * 
   * @param  text  The text to be tokenized into a String array.
   * @param  delimiter  The token delimiting character.
   * 
   * @return  A string array containing the tokens from the specified string.
   * 
   * @throws NullPointerException If the specified string is null.
   * @throws IllegalArgumentException If the specified delimiter is the same
   *         character as the default escape character.
   */
  public static String[] parseTokens( CharSequence text, char delimiter )
    throws NullPointerException, IllegalArgumentException {

    return parseTokens(text, delimiter, '\\');
  }

  /**
   * Tokenizes the specified text into an array of strings using the specified
   * character to delimit tokens.  The token delimiting character may be escaped
   * with the specified escape character.  The tokens does not include the
   * character used to escape tokens.
   * 
   * @param  text  The text to be tokenized into a String array.
   * @param  delimiter  The token delimiting character.
   * @param  escaper  The character that is used to escape the token delimiting
   *         character if it is desired to include that character in a token.
   * 
   * @return  A string array containing the tokens from the specified string.
   * 
   * @throws NullPointerException If the specified string is null.
   * @throws IllegalArgumentException If the specified delimiter is the same
   *         character as the specified escape character.
   */
  public static String[] parseTokens( CharSequence text, char delimiter,
                                      char escaper )
    throws NullPointerException, IllegalArgumentException {

    if ( text == null )
      throw new NullPointerException(
        "The specified text cannot be null.");

    // A delimiter that is also the escaper could not be told apart from an escaped delimiter, so
    // the pair is rejected.
    if ( delimiter == escaper )
      throw new IllegalArgumentException(
        "The specified delimiter and escaper cannot be the same character."
        + "  delimiter=[ " + delimiter + " ], escaper=[ " + escaper + " ]");

    char[] buffer = text.toString().toCharArray();
    boolean escaped = false;
    int tokenIndex = 0;
    // Starts at one because n delimiters split the text into n + 1 tokens. An empty text still
    // yields one empty token, and a trailing delimiter yields a final empty token, so "a," gives
    // "a" and "".
    int numberOfTokens = 1;
    int index = -1;
    // currentTokenLength is never reset at a delimiter, so it ends as the count of every kept
    // character across all tokens. The buffer sized from maxTokenLength therefore holds any single
    // token. Starting at -1 still lets an empty text end with zero.
    int maxTokenLength = -1;
    int currentTokenLength = 0;
    //Count the characters in the text and the number of tokens.
    for ( index = 0; index < buffer.length; ++index ) {
      // An escaper makes the next character literal, whatever it is, so "\," keeps a comma and
      // "\\" keeps one backslash. The escaper itself is never counted or copied.
      if ( escaped ) {
        escaped = false;
        ++currentTokenLength;
      } else {
        if ( buffer[index] == escaper ) {
          escaped = true;
        } else if ( buffer[index] == delimiter ) {
          ++numberOfTokens;
          if ( maxTokenLength < currentTokenLength )
            maxTokenLength = currentTokenLength;
        } else {
          ++currentTokenLength;
        }
      }
    }
    if ( maxTokenLength < currentTokenLength )
      maxTokenLength = currentTokenLength;

    // Equality holds only when no delimiter and no unescaped escaper were seen, because each of
    // those is left out of the count. The text then needs no rewriting and is returned as one
    // token: "abc" returns itself, but "a\b" does not take this path.
    if ( numberOfTokens == 1 && maxTokenLength == buffer.length )
      return new String[] { text.toString() };

    String[] tokens = new String[numberOfTokens];
    char[] token = new char[maxTokenLength];
    int tokenCharPosition = 0;
    escaped = false;
    // This second pass applies the same rules as the first, so the tokens fill exactly
    // numberOfTokens slots. With the defaults, "a\,b,c" gives "a,b" and "c".
    for ( index = 0; index < buffer.length; ++index ) {
      if ( escaped ) {
        escaped = false;
        token[tokenCharPosition++] = buffer[index];
      } else {
        if ( buffer[index] == escaper ) {
          escaped = true;
        } else if ( buffer[index] == delimiter ) {
          //TODO Determine if we need to strip leading and trailing white-space.
          tokens[tokenIndex++] = new String(token, 0, tokenCharPosition);
          tokenCharPosition = 0;
        } else {
          token[tokenCharPosition++] = buffer[index];
        }
      }
    }
    //TODO Determine if we need to strip leading and trailing white-space.
    tokens[tokenIndex] = new String(token, 0, tokenCharPosition);
    return tokens;
  }

  /**
   * Encodes a tokenized string instance a single String object.  The specified
   * tokens will be separated with a comma (',') and escaped accordingly.
   * 
   * @param  tokens  The tokens to be encoded into a single string.
   * 
   * @return  The encoded string containing all tokens from the specified array.
   * 
   * @throws NullPointerException If the specified string array is null or empty.
   * 
   * @see #parseTokens(CharSequence)
   * @see #encodeTokens(Object [], char)
   */
  public static String encodeTokens( Object[] tokens ) {
    return encodeTokens(tokens, ',');
  }

  /**
   * Encodes a tokenized string instance a single String object using the
   * specified character to separate (delimit) tokens.  Default escaping will be
   * performed on the encoded string.
   * 
   * @param  tokens  The tokens to be encoded into a single string.
   * @param  delimiter  The character to be used between the tokens to separate
   *         them in the encoded string.
   * 
   * @return  The encoded string containing all tokens from the specified array.
   * 
   * @throws NullPointerException If the specified string array is null or empty.
   * @throws IllegalArgumentException If the specified delimiter is the same
   *         character as the default escape character.
   * 
   * @see #encodeTokens(Object [], char, char)
   * @see #parseTokens(CharSequence)
   */
  public static String encodeTokens( Object[] tokens, char delimiter ) {
    return encodeTokens(tokens, delimiter, '\\');
  }

  /**
   * Encodes a tokenized string instance a single String object using the
   * specified character to separate or delimit tokens.  Escaping will be
   * performed on the encoded tokens using the specified character escape
   * character.
   * 
   * @param  tokens  The tokens to be encoded into a single string.
   * @param  delimiter  The character to be used between the tokens to separate
   *         them in the encoded string.
   * @param  escaper  The character that will be used to escape tokens
   *         containing the specified delimiter.
   * 
   * @return  The encoded string containing all tokens from the specified array.
   * 
   * @throws NullPointerException If the specified string array is null or empty.
   * @throws IllegalArgumentException If the specified escaper and delimiter are
   *         the same character.
   * 
   * @see #parseTokens(CharSequence, char, char)
   * @see #encodeTokens(Object [], char)
   */
  public static String encodeTokens( Object[] tokens, char delimiter,
                                     char escaper ) {

    if ( delimiter == escaper )
      throw new IllegalArgumentException(
        "The specified delimater cannot be the same as the specified escaper."
        + "  delimeter=[ " + delimiter + " ], escaper=[ " + escaper + " ]" );

    // An empty array is rejected as well, since it would encode to "" and parseTokens("") returns
    // one empty token rather than none.
    if ( tokens == null || tokens.length == 0 )
      throw new NullPointerException(
        "Cannot encode an empty or null array of tokens."
        + "  tokens=[ " + tokens + " ]");

    // One hundred characters per token is only a starting capacity. The buffer grows as needed.
    StringBuffer encoded = new StringBuffer(100 * tokens.length);
    // The separator is empty before the first token, so delimiters appear only between tokens.
    String separator = "";
    String delimiterString = String.valueOf(delimiter);
    for ( int index = 0; index < tokens.length; ++index ) {
      encoded.append(separator);
      // String.valueOf turns a null element into the text "null". Each element is escaped with the
      // same delimiter and escaper that parseTokens expects, so decoding with that pair returns
      // the elements' string forms.
      encoded.append(escape(String.valueOf(tokens[index]), delimiter, escaper));
      separator = delimiterString;
    }

    return encoded.toString();
  }

  /**
   * Escapes the specified character sequence by prepending the specified escape
   * character to any occurring instances of the specified delimiter character.
   * 
   * @param  text  The text to be escaped.
   * 
   * @return  The escaped text.
   * 
   * @throws NullPointerException If the specified text is null.
   */
  public static String escape( CharSequence text )
    throws NullPointerException {

    return escape(text, ',');
  }

  /**
   * Escapes the specified character sequence by prepending the specified escape
   * character to any occurring instances of the specified delimiter character.
   * 
   * @param  text  The text to be escaped.
   * @param  delimiter  The delimiter character to be escaped.
   * 
   * @return  The escaped text.
   * 
   * @throws NullPointerException If the specified text is null.
   * @throws IllegalArgumentException If the specified delimiter is the same
   *         character as the default escape character.
   */
  public static String escape( CharSequence text, char delimiter )
    throws NullPointerException {

    return escape(text, delimiter, '\\');
  }

  /**
   * Escapes the specified character sequence by prepending the specified escape
   * character to any occurring instances of the specified delimiter character.
   * 
   * @param  text  The text to be escaped.
   * @param  delimiter  The delimiter character to be escaped.
   * @param  escaper  The character that will be prepended to the specified
   *         delimiter character to escape that character in the specified text.
   * 
   * @return  The escaped text.
   * 
   * @throws NullPointerException If the specified text is null.
   * @throws IllegalArgumentException If the specified delimiter is the same
   *         character as the specified escape character.
   */
  public static String escape( CharSequence text, char delimiter, char escaper )
    throws NullPointerException {

    if ( text == null )
      throw new NullPointerException(
        "The specified text cannot be null.");

    if ( delimiter == escaper )
      throw new IllegalArgumentException(
        "The specified delimiter and escaper cannot be the same character."
        + "  delimiter=[ " + delimiter + " ], escaper=[ " + escaper + " ]");

    //If no occurrences of the delimiter or escaper characters were found,
    //then we will use the text as-is, without performing any escaping.
    String input = text.toString();
    int indexOfDelimiter = input.indexOf(delimiter);
    int indexOfEscaper = input.indexOf(escaper);
    if ( indexOfDelimiter < 0 && indexOfEscaper < 0 )
      return input;

    //We will make the char[] count*2 so every character fits even if escaped.
    int textLength = input.length();
    // Each character can gain at most one escaper in front, so twice the length always suffices.
    // Example: "a,b\c" becomes "a\,b\\c", seven characters from five.
    int maxBufferLength = textLength * 2;
    char[] escapedText = new char[maxBufferLength];
    char[] buffer = input.toCharArray();
    int index = 0;
    int delimiterCount = 0;
    for ( index = 0; index < buffer.length; ++index ) {
      // The escaper is escaped as well as the delimiter, so parseTokens can tell a literal
      // backslash from one that protects a delimiter.
      if ( buffer[index] == delimiter || buffer[index] == escaper ) {
        escapedText[index + delimiterCount] = escaper;
        ++delimiterCount;
      }
      // delimiterCount shifts each character right by the number of escapers inserted before it.
      escapedText[index + delimiterCount] = buffer[index];
    }

    return new String(escapedText, 0, index + delimiterCount);
  }

  /**
   * Obtains the alphanumeric (letters and digits) characters from the specified
   * character sequence.
   * 
   * @param  text  The text to be processed.
   * 
   * @return  The alphanumeric characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   */
  public static String getAlphaNumeric( CharSequence text )
    throws NullPointerException {

    // text.length() is called here, so a null text throws NullPointerException before the range
    // version runs.
    return getAlphaNumeric(text, 0, text.length());
  }

  /**
   * Obtains the alphanumeric (letters and digits) characters from the specified
   * character sequence.
   * 
   * @param  text  The text to be processed.
   * 
   * @return  The alphanumeric characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   */
  public static char[] getAlphaNumeric( char[] text )
    throws NullPointerException {

    return getAlphaNumeric(text, 0, text.length);
  }

  /**
   * Obtains the alphanumeric (letters and digits) characters from the specified
   * character sequence within the specified range.
   * 
   * @param  text  The text to be processed.
   * @param  start  The starting index of the character range to process.
   * @param  end  The exclusive ending index of the character range to process.
   * 
   * @return  The alphanumeric characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   * @throws IndexOutOfBoundsException If either of the specified start or end
   *         indexes are negative or exceed the length of the text.
   */
  public static String getAlphaNumeric( CharSequence text, int start, int end ) {

    // Counting first gives a result array of exact size. The second loop must apply the same test.
    // When start is not below end, the result is empty.
    int alphaNumericLength =  0;
    for ( int index = start; index < end; ++index )
      if ( Character.isLetterOrDigit(text.charAt(index)) )
        ++alphaNumericLength;

    char[] alphaNumericBuffer = new char[alphaNumericLength];
    int bufferIndex = 0;
    for ( int index = start; index < end; ++index )
      if ( Character.isLetterOrDigit(text.charAt(index)) )
        alphaNumericBuffer[bufferIndex++] = text.charAt(index);

    return new String(alphaNumericBuffer);
  }

  /**
   * Obtains the alphanumeric (letters and digits) characters from the specified
   * character sequence within the specified range.
   * 
   * @param  text  The text to be processed.
   * @param  start  The starting index of the character range to process.
   * @param  end  The exclusive ending index of the character range to process.
   * 
   * @return  The alphanumeric characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   */
  public static char[] getAlphaNumeric( char[] text, int start, int end ) {
    // Same two-pass sizing as the CharSequence version. The input array is never modified.
    int alphaNumericLength =  0;
    for ( int index = start; index < end; ++index )
      if ( Character.isLetterOrDigit(text[index]) )
        ++alphaNumericLength;

    char[] alphaNumericBuffer = new char[alphaNumericLength];
    int bufferIndex = 0;
    for ( int index = start; index < end; ++index )
      if ( Character.isLetterOrDigit(text[index]) )
        alphaNumericBuffer[bufferIndex++] = text[index];

    return alphaNumericBuffer;
  }

  /**
   * Obtains the letter characters from the specified character sequence.
   * 
   * @param  text  The text to be processed.
   * 
   * @return  The letter characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   */
  public static String getLetters( CharSequence text )
    throws NullPointerException {

    return getLetters(text, 0, text.length());
  }

  /**
   * Obtains the letter characters from the specified text.
   * 
   * @param  text  The text to be processed.
   * 
   * @return  The letter characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   */
  public static char[] getLetters( char[] text )
    throws NullPointerException {

    return getLetters(text, 0, text.length);
  }

  /**
   * Obtains the letter characters from the specified text within the specified
   * range.
   * 
   * @param  text  The text to be processed.
   * @param  start  The starting index of the character range to process.
   * @param  end  The exclusive ending index of the character range to process.
   * 
   * @return  The letter characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   * @throws IndexOutOfBoundsException If either of the specified start or end
   *         indexes are negative or exceed the length of the text.
   */
  public static String getLetters( CharSequence text, int start, int end ) {

    int letterLength =  0;
    for ( int index = start; index < end; ++index )
      if ( Character.isLetter(text.charAt(index)) )
        ++letterLength;

    char[] letterBuffer = new char[letterLength];
    int bufferIndex = 0;
    for ( int index = start; index < end; ++index )
      if ( Character.isLetter(text.charAt(index)) )
        letterBuffer[bufferIndex++] = text.charAt(index);

    return new String(letterBuffer);
  }

  /**
   * Obtains the letter characters from the specified text within the specified
   * range.
   * 
   * @param  text  The text to be processed.
   * @param  start  The starting index of the character range to process.
   * @param  end  The exclusive ending index of the character range to process.
   * 
   * @return  The letter characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   */
  public static char[] getLetters( char[] text, int start, int end ) {

    int letterLength =  0;
    for ( int index = start; index < end; ++index )
      if ( Character.isLetter(text[index]) )
        ++letterLength;

    char[] letterBuffer = new char[letterLength];
    int bufferIndex = 0;
    for ( int index = start; index < end; ++index )
      if ( Character.isLetter(text[index]) )
        letterBuffer[bufferIndex++] = text[index];

    return letterBuffer;
  }

  /**
   * Obtains the digit characters from the specified character sequence.
   * 
   * @param  text  The text to be processed.
   * 
   * @return  The digit characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   */
  public static String getDigits( CharSequence text )
    throws NullPointerException {

    return getDigits(text, 0, text.length());
  }

  /**
   * Obtains the digit characters from the specified character sequence.
   * 
   * @param  text  The text to be processed.
   * 
   * @return  The digit characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   */
  public static char[] getDigits( char[] text )
    throws NullPointerException {

    return getDigits(text, 0, text.length);
  }

  /**
   * Obtains the digit characters from the specified text within the specified
   * range.
   * 
   * @param  text  The text to be processed.
   * @param  start  The starting index of the character range to process.
   * @param  end  The exclusive ending index of the character range to process.
   * 
   * @return  The digit characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   * @throws IndexOutOfBoundsException If either of the specified start or end
   *         indexes are negative or exceed the length of the text.
   */
  public static String getDigits( CharSequence text, int start, int end ) {

    int digitLength =  0;
    for ( int index = start; index < end; ++index )
      if ( Character.isDigit(text.charAt(index)) )
        ++digitLength;

    char[] digitBuffer = new char[digitLength];
    int bufferIndex = 0;
    for ( int index = start; index < end; ++index )
      if ( Character.isDigit(text.charAt(index)) )
        digitBuffer[bufferIndex++] = text.charAt(index);

    return new String(digitBuffer);
  }

  /**
   * Obtains the digit characters from the specified text within the specified
   * range.
   * 
   * @param  text  The text to be processed.
   * @param  start  The starting index of the character range to process.
   * @param  end  The exclusive ending index of the character range to process.
   * 
   * @return  The digit characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   */
  public static char[] getDigits( char[] text, int start, int end ) {

    int digitLength =  0;
    for ( int index = start; index < end; ++index )
      if ( Character.isDigit(text[index]) )
        ++digitLength;

    char[] digitBuffer = new char[digitLength];
    int bufferIndex = 0;
    for ( int index = start; index < end; ++index )
      if ( Character.isDigit(text[index]) )
        digitBuffer[bufferIndex++] = text[index];

    return digitBuffer;
  }

  /**
   * Obtains the non-whitespace characters from the specified character sequence.
   * 
   * @param  text  The text to be processed.
   * 
   * @return  The non-whitespace characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   */
  public static String getNonWhitespace( CharSequence text )
    throws NullPointerException {

    return getNonWhitespace(text, 0, text.length());
  }

  /**
   * Obtains the non-whitespace characters from the specified character sequence.
   * 
   * @param  text  The text to be processed.
   * 
   * @return  The non-whitespace characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   */
  public static char[] getNonWhitespace( char[] text )
    throws NullPointerException {

    return getNonWhitespace(text, 0, text.length);
  }

  /**
   * Obtains the non-whitespace characters from the specified character sequence.
   * 
   * @param  text  The text to be processed.
   * @param  start  The starting index of the character range to process.
   * @param  end  The exclusive ending index of the character range to process.
   * 
   * @return  The non-whitespace characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   * @throws IndexOutOfBoundsException If either of the specified start or end
   *         indexes are negative or exceed the length of the text.
   */
  public static String getNonWhitespace( CharSequence text, int start, int end )
    throws NullPointerException, IndexOutOfBoundsException {

    // Character.isWhitespace decides what is dropped, so tabs and line breaks are removed along
    // with spaces.
    int nonWhitespaceLength =  0;
    for ( int index = start; index < end; ++index )
      if ( !Character.isWhitespace(text.charAt(index)) )
        ++nonWhitespaceLength;

    char[] nonWhitespaceBuffer = new char[nonWhitespaceLength];
    int bufferIndex = 0;
    for ( int index = start; index < end; ++index )
      if ( !Character.isWhitespace(text.charAt(index)) )
        nonWhitespaceBuffer[bufferIndex++] = text.charAt(index);

    return new String(nonWhitespaceBuffer);
  }

  /**
   * Obtains the non-whitespace characters from the specified character sequence.
   * 
   * @param  text  The text to be processed.
   * @param  start  The starting index of the character range to process.
   * @param  end  The exclusive ending index of the character range to process.
   * 
   * @return  The non-whitespace characters only.
   * 
   * @throws NullPointerException If the specified text is null.
   * @throws IndexOutOfBoundsException If either of the specified start or end
   *         indexes are negative or exceed the length of the text.
   */
  public static char[] getNonWhitespace( char[] text, int start, int end )
    throws NullPointerException, ArrayIndexOutOfBoundsException {

    int nonWhitespaceLength =  0;
    for ( int index = start; index < end; ++index )
      if ( !Character.isWhitespace(text[index]) )
        ++nonWhitespaceLength;

    char[] nonWhitespaceBuffer = new char[nonWhitespaceLength];
    int bufferIndex = 0;
    for ( int index = start; index < end; ++index )
      if ( !Character.isWhitespace(text[index]) )
        nonWhitespaceBuffer[bufferIndex++] = text[index];

    return nonWhitespaceBuffer;
  }

  /**
   * Reduces the specified text by eliminating characters with zero distance
   * from neighboring characters.  For example, 'aa' would be reduced to 'a',
   * 'aaa' would be reduced to 'a', and 'abab' would be unchanged due to the
   * intermediate 'b' character for each character.
   * 
   * @param  text  The text to be reduced.
   * 
   * @return  The reduced text.
   * 
   * @throws NullPointerException If the specified text is null.
   */
  public static String reduce( CharSequence text )
    throws NullPointerException {

    return reduce(text, 0, text.length());
  }

  /**
   * Reduces the specified text by eliminating characters with zero distance
   * from neighboring characters.  For example, 'aa' would be reduced to 'a',
   * 'aaa' would be reduced to 'a', and 'abab' would be unchanged due to the
   * intermediate 'b' character for each character.
   * 
   * @param  text  The text to be reduced.
   * 
   * @return  The reduced text.
   * 
   * @throws NullPointerException If the specified text is null.
   */
  public static char[] reduce( char[] text )
    throws NullPointerException {

    return reduce(text, 0, text.length);
  }

  /**
   * Reduces the specified text by eliminating characters with zero distance
   * from neighboring characters.  For example, 'aa' would be reduced to 'a',
   * 'aaa' would be reduced to 'a', and 'abab' would be unchanged due to the
   * intermediate 'b' character for each character.
   * 
   * @param  text  The text to be reduced.
   * @param  start  The starting index of the character range to process.
   * @param  end  The ending index of the character range to process.
   * 
   * @return  The reduced portion of the specified text within the specified
   *          range.
   * 
   * @throws NullPointerException If the specified text is null.
   * @throws IndexOutOfBoundsException If either of the specified start or end
   *         indexes are negative or exceed the length of the text.
   */
  public static String reduce( CharSequence text, int start, int end ) {

    int reducedLength =  0;
    char character = 0;
    char lastCharacter = 0;
    for ( int index = start; index < end; ++index ) {
      character = text.charAt(index);
      // The index == start test keeps the first character even when it is '\0', which equals the
      // initial lastCharacter. Runs collapse to one character: "aabba" gives "aba".
      if ( index == start || character != lastCharacter )
        ++reducedLength;
      lastCharacter = character;
    }

    char[] reducedBuffer = new char[reducedLength];
    int bufferIndex = 0;
    lastCharacter = 0;
    for ( int index = start; index < end; ++index ) {
      character = text.charAt(index);
      if ( index == start || character != lastCharacter )
        reducedBuffer[bufferIndex++] = character;
      lastCharacter = character;
    }

    return new String(reducedBuffer);
  }

  /**
   * Reduces the specified text by eliminating characters with zero distance
   * from neighboring characters.  For example, 'aa' would be reduced to 'a',
   * 'aaa' would be reduced to 'a', and 'abab' would be unchanged due to the
   * intermediate 'b' character for each character.
   * 
   * @param  text  The text to be reduced.
   * @param  start  The starting index of the character range to process.
   * @param  end  The ending index of the character range to process.
   * 
   * @return  The reduced portion of the specified text within the specified
   *          range.
   * 
   * @throws NullPointerException If the specified text is null.
   * @throws IndexOutOfBoundsException If either of the specified start or end
   *         indexes are negative or exceed the length of the text.
   */
  public static char[] reduce( char[] text, int start, int end ) {

    int reducedLength =  0;
    char character = 0;
    char lastCharacter = 0;
    for ( int index = start; index < end; ++index ) {
      character = text[index];
      if ( index == start || character != lastCharacter )
        ++reducedLength;
      lastCharacter = character;
    }

    char[] reducedBuffer = new char[reducedLength];
    int bufferIndex = 0;
    lastCharacter = 0;
    for ( int index = start; index < end; ++index ) {
      character = text[index];
      if ( index == start || character != lastCharacter )
        reducedBuffer[bufferIndex++] = character;
      lastCharacter = character;
    }

    return reducedBuffer;
  }

  /**
   * Returns the MD5 hash for the specified character sequence as a
   * Base-64 encoded string.  The MD5 hash is computed in UTF-8 encoding.
   * 
   * @param  characters  The characters to be hashed.
   * 
   * @return  The Base-64 encoded MD5 hash for the specified characters.
   * 
   * @throws NullPointerException If the specified characters reference is null.
   */
  public static String md5WithBase64( CharSequence characters )
    throws NullPointerException {

    try {
      //Obtain the thread-local MD5 MessageDigest object.
      MessageDigest messageDigest = (MessageDigest)MD5_MESSAGE_DIGEST.get();
      // Reset discards any bytes left on this thread's digest by an earlier use, so the hash
      // covers only this input.
      messageDigest.reset();
      // Hashing the UTF-8 bytes keeps the result independent of the platform default encoding.
      messageDigest.update(characters.toString().getBytes("UTF-8"));
      byte[] securityDigest = messageDigest.digest();

      //Convert the security hash to its Base64 encoded string form.
      String securityHash = Base64.encode(securityDigest);
      return securityHash;
    } catch ( UnsupportedEncodingException uee ) {
      //This should never be thrown since UTF-8 is a well-supported encoding.
      throw new IllegalStateException("UTF-8 character encoding is not supported!");
    }
  }

  /**
   * Returns the SHA-1 hash for the specified character sequence as a
   * Base-64 encoded string.  The SHA-1 hash is computed in UTF-8 encoding.
   * 
   * @param  characters  The characters to be hashed.
   * 
   * @return  The Base-64 encoded SHA-1 hash for the specified characters.
   * 
   * @throws NullPointerException If the specified characters reference is null.
   */
  public static String sha1WithBase64( CharSequence characters )
    throws NullPointerException {

    try {
      //Obtain the thread-local SHA-1 MessageDigest object.
      MessageDigest messageDigest = (MessageDigest)SHA1_MESSAGE_DIGEST.get();
      // Same per-thread reset as in md5WithBase64, so only this input is hashed.
      messageDigest.reset();
      messageDigest.update(characters.toString().getBytes("UTF-8"));
      byte[] securityDigest = messageDigest.digest();

      //Convert the security hash to its Base64 encoded string form.
      String securityHash = Base64.encode(securityDigest);
      return securityHash;
    } catch ( UnsupportedEncodingException uee ) {
      //This should never be thrown since UTF-8 is a well-supported encoding.
      throw new IllegalStateException("UTF-8 character encoding is not supported!");
    }
  }

  /**
   * Obtains the MessageFormat instance for the specified pattern, which may
   * be a pooled instance if an appropriate object pool is specified.
   * 
   * @param  pattern  The pattern used to construct the MessageFormat instance.
   * @param  objectPool  A pool from which an existing MessageFormat instance may
   *         be obtained or to which a new instance will be returned.
   * 
   * @return  The MessageFormat instance for the specified pattern.
   * 
   * @throws NullPointerException If the specified pattern is null.
   * @throws IllegalArgumentException If the specified pattern is incorrectly
   *         formatted.
   */
  public static MessageFormat getMessageFormat( String pattern,
                                                ObjectPool objectPool )
    throws NullPointerException, IllegalArgumentException {

    if ( pattern == null )
      throw new NullPointerException(
        "The specified pattern cannot be null.");

    MessageFormat messageFormat = null;
    // Without a pool, every call builds a new MessageFormat.
    if ( objectPool != null )
      messageFormat =
        (MessageFormat)objectPool.get(MessageFormat.class, pattern);

    if ( messageFormat == null ) {
      messageFormat = new MessageFormat(pattern);
      // A new instance is stored under the bare pattern. The locale overload uses that same key
      // when its locale is null, and both then build with the default locale.
      if ( objectPool != null )
        objectPool.put(pattern, messageFormat);
    }

    return messageFormat;
  }

  /**
   * Obtains the MessageFormat instance for the specified pattern, which may
   * be a pooled instance if an appropriate object pool is specified.
   * 
   * @param  pattern  The pattern used to construct the MessageFormat instance.
   * @param  locale   The locale used to format the message.
   * @param  objectPool  A pool from which an existing MessageFormat instance may
   *         be obtained or to which a new instance will be returned.
   * 
   * @return  The MessageFormat instance for the specified pattern, locale pair.
   * 
   * @throws NullPointerException If the specified pattern is null.
   * @throws IllegalArgumentException If the specified pattern is incorrectly
   *         formatted.
   */
  public static MessageFormat getMessageFormat( String pattern, Locale locale,
                                                ObjectPool objectPool )
    throws NullPointerException, IllegalArgumentException {

    if ( pattern == null )
      throw new NullPointerException(
        "The specified pattern cannot be null.");

    MessageFormat messageFormat = null;
    String objectPoolKey = null;
    if ( objectPool != null ) {
      objectPoolKey = pattern;
      // The key joins pattern and locale, for example "{0} files:fr_FR", so one pattern can be
      // pooled once per locale. A null locale keeps the bare pattern as the key.
      if ( locale != null )
        objectPoolKey += ":" + locale.toString();
    }

    if ( objectPool != null )
      messageFormat =
        (MessageFormat)objectPool.get(MessageFormat.class, objectPoolKey);

    if ( messageFormat == null ) {
      // The default locale is read only when a new instance is built. An instance already pooled
      // under the bare pattern keeps the locale it was built with.
      if ( locale == null )
        locale = Locale.getDefault();

      messageFormat = new MessageFormat(pattern, locale);
      if ( objectPool != null )
        objectPool.put(objectPoolKey, messageFormat);
    }

    return messageFormat;
  }

  /**
   * Each pass hands the current text to resourceContext.getString as both arguments and uses the
   * result as a MessageFormat pattern. That pattern is formatted with the same arguments, and the
   * output becomes the text for the next pass. passes must be at least one.
   */
  public static String multiPassFormat( String resourceKey,
                                        Object[] arguments,
                                        ResourceContext resourceContext,
                                        int passes,
                                        ObjectPool objectPool ) {

    if ( passes <= 0 )
      throw new IllegalArgumentException(
        "The specified pass count must be greater-than zero (0)."
        + "  passCount=[ " + passes + " ]");

    if ( resourceKey == null || resourceContext == null )
      throw new NullPointerException(
        "The specified resource key and resource context cannot be null."
        + "  resourceKey=[ " + resourceKey + " ], "
        + "resourceContext=[ " + resourceContext + " ]");

    String format = resourceKey;
    for ( int pass = 0; pass < passes; ++pass ) {
      // Each intermediate pattern is pooled under its own text when a pool is given.
      format =
        getMessageFormat(resourceContext.getString(format, format), objectPool)
          .format(arguments);
    }


    return format;
  }

  /**
   * Only the five characters with predefined XML entities are mapped. Any other character returns
   * null, which callers treat as "write unchanged".
   */
  public static String getXMLEntity(char character) {
    if ( character == '<' ) {
      return "&lt;";
    } else if ( character == '>' ) {
      return "&gt;";
    } else if ( character == '&' ) {
      return "&amp;";
    } else if ( character == '"' ) {
      return "&quot;";
    } else if ( character == '\'' ) {
      return "&apos;";
    } else {
      return null;
    }
  }

  public static String xmlEscape(CharSequence input) {
    input.length();
    // Twice the length is only a starting capacity. An entity can be six characters long, so the
    // builder grows when needed.
    StringBuilder output = new StringBuilder(2 * input.length());
    xmlEscape(input, output);
    return output.toString();
  }

  /**
   * Appends to the caller's builder without clearing it, so several pieces can be escaped into one
   * output.
   */
  public static void xmlEscape(CharSequence input, StringBuilder output) {
    int length = input.length();
    for ( int index = 0; index < length; ++index ) {
      char character = input.charAt(index);
      String escapeSequence = getXMLEntity(character);
      if ( escapeSequence != null ) {
        output.append(escapeSequence);
      } else {
        output.append(character);
      }
    }
  }

  public static Map< String, List<String> > parseQueryParameters(
                                              CharSequence query,
                                              String encoding)
    throws java.io.UnsupportedEncodingException {

    // A null encoding falls back to UTF-8. An encoding name the platform does not know throws
    // UnsupportedEncodingException from the decoder.
    if ( encoding == null ) {
      encoding = "UTF-8";
    }

    Map< String, List<String> > parameters =
      new LinkedHashMap< String, List<String> >();
    // StringTokenizer skips empty tokens. "a=1&&b=2" gives two parameters, and a leading or
    // trailing '&' adds none.
    StringTokenizer tokenizer =
      new StringTokenizer(query.toString(), "&");

    while ( tokenizer.hasMoreTokens() ) {
      String parameterName = null;
      String parameterValue = null;
      String token = tokenizer.nextToken();

      // Only the first '=' splits name from value, so "x=a=b" gives name x and value "a=b". A
      // token without '=' is a name with an empty value.
      int equalsIndex = token.indexOf('=');
      if ( equalsIndex < 0 ) {
        parameterName = token;
        parameterValue = "";
      } else if ( equalsIndex == token.length() - 1 ) {
        parameterName = token.substring(0, equalsIndex);
        parameterValue = "";
      } else {
        parameterName = token.substring(0, equalsIndex);
        parameterValue = token.substring(equalsIndex + 1);
      }

      // Decoding happens after splitting, so an encoded "%3D" or "%26" stays inside its name or
      // value. A '+' decodes to a space.
      parameterName =
        java.net.URLDecoder.decode(parameterName, encoding);
      parameterValue =
        java.net.URLDecoder.decode(parameterValue, encoding);

      // Repeated names collect their values in order in one list. The LinkedHashMap keeps names in
      // order of first appearance.
      List<String> values = parameters.get(parameterName);
      if ( values == null ) {
        values = new LinkedList<String>();
        parameters.put(parameterName, values);
      }
      values.add(parameterValue);
    }

    return parameters;
  }

  public static String encodeQueryParameters(Map<String, String> map, String encoding)
    throws java.io.UnsupportedEncodingException {

    StringBuilder output = new StringBuilder();
    encodeQueryParameters(map, encoding, output);

    return output.toString();
  }

  public static void encodeQueryParameters(Map<String, String> map, String encoding, StringBuilder output)
    throws java.io.UnsupportedEncodingException {

    // No separator comes before the first pair. Pairs follow the map's iteration order, and an
    // empty map produces "".
    String separator = "";
    if ( encoding == null ) {
      encoding = "UTF-8";
    }
    Iterator<Map.Entry<String, String> > entries = map.entrySet().iterator();
    while ( entries.hasNext() ) {
      Map.Entry<String, String> entry = entries.next();
      String name = entry.getKey();
      String value = entry.getValue();

      output.append(separator);
      // Names and values are encoded in the given encoding, UTF-8 when none is given. URLEncoder
      // turns spaces into '+', which parseQueryParameters decodes back to spaces.
      output.append(java.net.URLEncoder.encode(name, encoding));
      output.append("=");
      output.append(java.net.URLEncoder.encode(value, encoding));

      separator = "&";
    }
  }

  public static String encodeMultiQueryParameters(Map< String, List<String> > map,
                                                  String encoding)
    throws java.io.UnsupportedEncodingException {

    StringBuilder output = new StringBuilder();
    encodeMultiQueryParameters(map, encoding, output);

    return output.toString();
  }

  public static void encodeMultiQueryParameters(Map< String, List<String> > map,
                                                String encoding,
                                                StringBuilder output)
    throws java.io.UnsupportedEncodingException {

    // Each value is written as its own name=value pair with the name repeated, the shape
    // parseQueryParameters reads back into one list. A name with an empty list writes nothing.
    String separator = "";
    if ( encoding == null ) {
      encoding = "UTF-8";
    }
    Iterator<Map.Entry<String, List<String> > > entries =
      map.entrySet().iterator();
    while ( entries.hasNext() ) {
      Map.Entry<String, List<String> > entry = entries.next();
      String name = entry.getKey();
      List<String> values = entry.getValue();

      Iterator<String> valueIterator = values.iterator();
      while ( valueIterator.hasNext() ) {
        String value = valueIterator.next();
        output.append(separator);
        output.append(java.net.URLEncoder.encode(name, encoding));
        output.append("=");
        output.append(java.net.URLEncoder.encode(value, encoding));

        separator = "&";
      }
    }
  }

  /**
   * Prints the tokens, the MD5 hash and the SHA-1 hash for each command-line argument.
   */
  public static void main( String[] args ) {
    System.out.println("TOKEN PARSING:");
    System.out.println("--------------");
    for ( int index = 0; index < args.length; ++index ) {
      String[] tokens = TextUtilities.parseTokens(args[index]);
      for ( int tokenIndex = 0; tokenIndex < tokens.length; ++tokenIndex ) {
        System.out.println("TOKEN " + tokenIndex + ": " + tokens[tokenIndex]);
      }
      System.out.println();
    }

    System.out.println("");
    System.out.println("MD5 CALCULATION:");
    System.out.println("----------------");
    for ( int index = 0; index < args.length; ++index ) {
      System.out.println("TEXT / MD5: " + args[index] + " / " + md5WithBase64(args[index]));
    }

    System.out.println("");
    System.out.println("SHA-1 CALCULATION:");
    System.out.println("------------------");
    for ( int index = 0; index < args.length; ++index ) {
      System.out.println("TEXT / SHA-1: " + args[index] + " / " + sha1WithBase64(args[index]));
    }
  }
}
