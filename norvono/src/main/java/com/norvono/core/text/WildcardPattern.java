package com.norvono.core.text;

import java.io.Serializable;

/**
 * Represents a pattern which when given a string will attempt to match that
 * string to the pattern and determine if an actual match is found.
 * XYZ* matches   XYZ, XYZV, XYZVV, XYZ12345
 * *XYZ matches   XYZ, VXYZ, VVXYZ, 12345XYZ
 * * matches anything
 * others - exact match
 * <b>Note:</b> ZZ*XX does not match ZZXX because the wildcard is only
 * recognized at the very start or the very end of the pattern.
 */
public final class WildcardPattern implements Serializable, Comparable
{
    /**
     * Value to signal a postion of START is used, which means that the
     * wildcard is located at the start of the match text.
     */
    private static final int START = -1;

    /**
     * Value to signal a postion of END is used, which means that the
     * wildcard is located at the end of the match text.
     */
    private static final int END = 1;

    /**
     * Value to signal a postion of UNDEFINED is used, which means that the
     * pattern is either "*" alone or has no leading or trailing wildcard.
     */
    private static final int UNDEFINED = 0;

    /**
     * This is the text that is matched.  This is the sub-portion
     * of the matching pattern.  For example, given the pattern "AAA*", the
     * text that is matched against is "AAA".  <code>null</code> for the
     * pattern "*".
     */
    private String matchText;

    /**
     * Position of the wildcard.  This will be START,
     * END, or UNDEFINED.
     */
    private int wildcardPosition;

    /**
     * Create a new WildcardPattern.  The <code>*</code> wildcard character
     * is recognized only as the first or the last character of the pattern;
     * a leading wildcard takes precedence over a trailing one.
     * The pattern "*" alone matches any text.
     * If no wildcard character is present the pattern only matches text
     * that is exactly equal to it.
     *
     * @param pattern Pattern to use to determine matches and substitutions. May
     * not be <code>null</code>.
     *
     * @throws NullPointerException If the specified pattern is
     * <code>null</code>.
     */
    public WildcardPattern( String pattern )
                    throws NullPointerException
    {
        // Assert that parameters are not null:
        if ( pattern == null )
        {
            throw new NullPointerException( "The specified pattern cannot "
                       +  "be null." );
        } // end if.

        // The "*" test must come before the startsWith test. Otherwise "*" would be stored as a
        // START pattern with empty match text, and it would no longer equal or sort as the
        // match-anything pattern.
        if ( pattern.equals( "*" ))
        {
            matchText = null;
            wildcardPosition = UNDEFINED;
        } // if.
        else if ( pattern.startsWith( "*" ))
        {
            // Only the first character is removed. So "**X" keeps "*X" as literal match text, and
            // "*AB*" becomes a START pattern that matches text ending in "AB*".
            matchText = pattern.substring( 1 );
            wildcardPosition = START;
        } // else if.
        else if ( pattern.endsWith( "*" ))
        {
            // This is reached only when the pattern does not start with "*". For example, "AB*"
            // gives match text "AB".
            matchText =
                    pattern.substring( 0, pattern.length() - 1 );
            wildcardPosition = END;
        } // else if.
        else
        {
            // No wildcard character present.
            matchText = pattern;
            // The empty pattern "" also lands here and matches only the empty string.
            wildcardPosition = UNDEFINED;
        } // else.

    } // WildcardPattern().


    /**
     * Returns whether the specified text matches this WildcardPattern.
     * XYZ* matches   XYZ, XYZV, XYZVV, XYZ12345
     * *XYZ matches   XYZ, VXYZ, VVXYZ, 12345XYZ
     * * matches anything
     * others - exact match
     * @param text given string to be basis of match. May not be
     * <code>null</code>.
     * @return <code>true</code> if the specified string matches
     * the WildcardPattern defined pattern.

     * @throws NullPointerException If the specified text is
     * <code>null</code>.
     */
    public boolean matches( String text )
                    throws NullPointerException
    {
        if ( text == null )
        {
            throw new NullPointerException( "The specified text cannot be null." );
        } // end if.

        boolean result;
        // matchText is null only for "*", which is always UNDEFINED, so the START and END cases
        // can use it without a null check.
        switch( wildcardPosition )
        {
        case START:
            result = text.endsWith( matchText );
            break;

        // "*" matches anything, otherwise an exact match is needed
        case UNDEFINED:
            if ( matchText == null )
            {
                result = true;
            }
            else
            {
                result = matchText.equals( text );
            }
            break;

        case END:
            result = text.startsWith( matchText );
            break;

        default:
            // The constructor only ever assigns START, END or UNDEFINED.
            throw new IllegalStateException( "Unrecognized wildcard position.  "
                        +  "position=[ " + wildcardPosition + " ]" );

        } // end switch.

        return result;

    }

    /**
     * Return substitute text formed from the given template.  If the given
     * string matches this WildcardPattern, the first asterisk '*' or
     * exclamation point '!' in the template (whichever comes first) is
     * replaced.  An asterisk is replaced by the entire given string; an
     * exclamation point is replaced by only the portion of the given string
     * that matched the wildcard (see {@link #getMatch(String)}).  Only that
     * single character is replaced; any later '*' or '!' characters are
     * left as they are.
     *
     * <p>EXAMPLE: pattern is *XYZ, given string is ProgramXYZ.  The template
     * "prefix!-suffix" gives "prefixProgram-suffix", and the template
     * "prefix*-suffix" gives "prefixProgramXYZ-suffix".</p>
     *
     * @param toMatch String against which this WildcardPattern is compared.
     * May not be <code>null</code>.
     * @param toSubstitute Template which contains the substitution marker.
     * May not be <code>null</code>.
     * @return Substitute text formed by modifying the specified template as
     * described above.  If the given string does not match then
     * <code>null</code> is returned.  If there is neither '*' nor '!' in the
     * template, the template itself is returned when the given string matches.
     *
     * @throws NullPointerException If either the specified text or the
     * specified template is <code>null</code>.
     */
    public String substitute( String toMatch, String toSubstitute )
                    throws NullPointerException, IllegalArgumentException
    {

        // Assert that parameters are not null:
        if ( toMatch == null || toSubstitute == null )
        {
            throw new NullPointerException( "The specified parameters "
                       +  "may not be null.  text=[ " + toMatch
                       +  " ], template=[ " + toSubstitute + " ]" );
        } // end if.

        // null from getMatch means no match. An empty string is a real match (an exact pattern, or
        // an empty wildcard portion) and must not be treated as a failure.
        String toInsert = getMatch( toMatch );
        if ( toInsert == null )
        {
            // Not a match
            return ( null );
        }

        // Pick whichever of asterisk or exclamation point comes first
        // in the template as the one to replace.

        String prefix; // first part of template
        String suffix; // second part of template
        // This stays null only when the template has no marker, and the method returns before it
        // would be used.
        String substituteFor = null;

        // position of the marker to replace in the template
        int wildcardPosition;
        // The local wildcardPosition declared above shadows the field. From here on it is a marker
        // index in the template, not START, END or UNDEFINED.
        int toSubstituteLen = toSubstitute.length();

        int firstAsteriskPosition = toSubstitute.indexOf( '*' );
        int firstExclamationPosition = toSubstitute.indexOf( '!' );

        if (( firstAsteriskPosition >= 0 ) || ( firstExclamationPosition >= 0 ) )
        {
            // The asterisk wins only if it is present and either comes before the '!' or there is
            // no '!'. For example, in "a!b*c" the '!' is at 1 and the '*' at 3, so the '!' is
            // replaced.
            if (( firstAsteriskPosition >= 0 ) &&
                ( ( firstAsteriskPosition < firstExclamationPosition ) ||
                ( firstExclamationPosition < 0 )))
            {
                // asterisk is used as wildcard marker
                wildcardPosition = firstAsteriskPosition;
                substituteFor = toMatch; // use full string to substitute
            }
            else
            {
                wildcardPosition = firstExclamationPosition;
                substituteFor = toInsert; // use wildcard replacement string match
            }
        }
        else
        {
            wildcardPosition = -1;
        }

        if ( wildcardPosition  < 0 )
        {
            // no marker in the template, so it is returned unchanged
            return toSubstitute;
        }

        if ( wildcardPosition == 0 )
        {
            prefix = "";
        }
        else
        {
            prefix = toSubstitute.substring( 0, wildcardPosition );
        }

        if ( wildcardPosition == ( toSubstituteLen - 1 ) )
        {
            suffix = "";
        }
        else
        {
            suffix = toSubstitute.substring( wildcardPosition + 1 );
        }

        // Example: pattern *XYZ, text ProgramXYZ, template "<!>". The marker is at 1, so the
        // prefix is "<" and the suffix is ">", giving "<Program>".
        return ( prefix + substituteFor + suffix );

    } // substitute().

    /**
     * Returns the portion of the specified text that matches the wildcard portion of
     * this WildCard pattern.  If the text given does not match this WildCard
     * property then <code>null</code> is returned.
     *
     * @param toMatch String against which this WildcardPattern is compared.  May not be <code>null</code>.
     * @return The portion of the specified text covered by the wildcard (the whole text for the pattern "*",
     * an empty string for an exact match), or <code>null</code> if the given string does not match.
     * @throws NullPointerException If the specified text is <code>null</code>.
     */
    public String getMatch( String toMatch )
                    throws NullPointerException
    {

        String matchedText = null;

        // Assert that parameter is not null:
        if ( toMatch == null )
        {
            throw new NullPointerException( "The specified text cannot be null." );

        } // end if.

        switch( wildcardPosition )
        {
        case START:
            // For START the wildcard covers the leading part. Pattern *XYZ with ProgramXYZ gives
            // 10 - 3 = 7, so substring(0, 7) is "Program".
            if ( toMatch.endsWith( matchText ) )
            {
                int matchLen = toMatch.length();
                int matchToLen = matchText.length();
                if ( matchLen == matchToLen )
                {
                    // matches, and identical size, so matching portion is empty string
                    matchedText = "";
                }
                else
                {
                    matchedText = toMatch.substring( 0, ( matchLen - matchToLen ));
                }
            }
            break;
        // "*" matches the whole text, otherwise an exact match is needed
        case UNDEFINED:
            if ( matchText == null )
            {
                // default wildcard pattern for given string is star and matches all
                matchedText = toMatch;
            }
            else if ( matchText.equals( toMatch ) )
            {
                // matches, and identical size, so matching portion is empty string
                matchedText = "";
            }
            break;
        case END:
            // For END the wildcard covers the trailing part. Pattern XYZ* with XYZ12 gives
            // substring(3), which is "12".
            if ( toMatch.startsWith( matchText ) )
            {
                int matchLen = toMatch.length();
                int matchToLen = matchText.length();
                if ( matchLen == matchToLen )
                {
                    // matches, and identical size, so matching portion is empty string
                    matchedText = "";
                }
                else
                {
                    matchedText = toMatch.substring( matchToLen );
                }
            }
            break;
        default:
            throw new IllegalStateException( "Unrecognized wildcard position.  "
                       +  "position=[ " + wildcardPosition + " ]" );

        } // end switch.

        return ( matchedText );

    }


    /**
     * Returns whether this WildcardPattern is equivalent to the specified
     * object.
     *
     * @param object Object to be compared for equivalence.
     * @return <code>true</code> if this WildcardPattern is equivalent to the
     * specified object.
     */
    public boolean equals( Object object )
    {
        if ( object == null)
        {
            return ( false);
        } // end if.
        else if ( this == object)
        {
            return ( true);
        } // end else if.
        else if ( getClass() != object.getClass())
        {
            return ( false);
        } // end else if.

        // If we've reached this point then we know the object is the same class
        // as this WildcardPattern, so cast down to the same class:
        WildcardPattern otherWildcardPattern = ( WildcardPattern)object;

        // matchText is null only for "*", so the null-aware comparison keeps "*" distinct from the
        // exact pattern "", whose match text is the empty string.
        return ((matchText == null ? otherWildcardPattern.matchText == null
                : matchText.equals( otherWildcardPattern.matchText ))
                &&  wildcardPosition == otherWildcardPattern.wildcardPosition );

    } // equals().

    /**
     * Returns a hash code for this WildcardPattern object.
     *
     * @return Hash code for this WildcardPattern object.
     */
    public int hashCode() {
        int result = 0;

        // This uses the same two fields as equals, so equal patterns hash equally. START (-1)
        // flips every bit of the text hash. Both "*" and "" hash to 0 but are not equal, which is
        // allowed.
        result = ( matchText == null ? 0 : matchText.hashCode() )
                   ^ wildcardPosition;
        return ( result );
    } // hashCode().


    /**
     * Get the string representation of this WildcardPattern object.
     *
     * @return String representation of this WildcardPattern object.
     */
    public String toString()
    {
        String result;
        // This rebuilds the constructor's input, so creating a new WildcardPattern from toString()
        // gives an equal pattern, including for "**" and "".
        switch ( wildcardPosition)
        {
            case START:
                result = "*" + matchText;
                break;
            case UNDEFINED:
                if ( matchText == null )
                {
                    result = "*";
                }
                else
                {
                    result = matchText;
                }
                break;
            case END:
                result = matchText + "*";
                break;
            default:
                throw new IllegalStateException( "Unrecognized wildcard position.  "
                           +  "position=[ " + wildcardPosition + " ]" );

        } // end switch.

        return ( result );

    } // toString().


    /**
     * Compare this WildcardPattern with the specified WildcardPattern.
     * The ordering is:
     * <UL>
     * <LI>the pattern "*" comes before every other pattern;</LI>
     * <LI>patterns with the wildcard at the start come next, then patterns
     * with the wildcard at the end, then patterns without a wildcard;</LI>
     * <LI>patterns of the same kind are ordered by the length of their match
     * text (shorter first), then lexically.</LI>
     * </UL>
     *
     * @param pattern WildcardPattern object to be compared.  May not be
     * <code>null</code>.
     * @return A negative value, zero, or a positive value as this pattern is
     * ordered before, the same as, or after the specified pattern.
     *
     * @throws ClassCastException If the specified objects' types prevent them
     * from being compared.
     * @throws NullPointerException If the specified pattern is
     * <code>null</code>.
     */
    public int compareTo( Object pattern )
                    throws ClassCastException, NullPointerException
    {
        int result;
        int positionA;
        int positionB;
        int matchTextLenA;
        int matchTextLenB;
        String matchTextA;
        String matchTextB;

        if ( this == pattern )
        {
            return ( 0);
        } // end if.

        // The cast comes before the null check. Casting null succeeds, so a null argument still
        // reaches the NullPointerException, while any other type throws ClassCastException here.
        WildcardPattern patternObject = ( WildcardPattern)pattern;
        // Assert that parameter is not null:
        if ( patternObject == null )
        {
            throw new NullPointerException( "The specified parameter "
                       +  "cannot be null." );
        } // end if.

        positionA = this.wildcardPosition;
        positionB = patternObject.wildcardPosition;
        matchTextA = this.matchText;
        matchTextB = patternObject.matchText;

        if ( positionA == positionB && matchTextA == matchTextB )
        {
            // same pattern
            result = 0;
        }
        else if ( positionA == UNDEFINED && matchTextA == null )
        {
            // *  matches everything, must go first
            result = -1;
        }
        else if ( positionB == UNDEFINED && matchTextB == null )
        {
            // *  matches everything, must go first
            result = 1;
        }
        else if ( positionA == positionB )
        {
            // same wildcard positions but different matchText.
            matchTextLenA = matchTextA.length();
            matchTextLenB = matchTextB.length();
            if ( matchTextLenA != matchTextLenB )
            {
                // shorter matchText goes before.
                result = ( matchTextLenA - matchTextLenB );
            }
            else
            {
                // same length
                result = matchTextA.compareTo( matchTextB );
            }
        }
        // Positions different.
        else if ( positionA == START )
        {
            result = -1;
        }
        else if ( positionB == START )
        {
            result = 1;
        }
        // Neither is START, so one is END and the other UNDEFINED;
        // END goes before UNDEFINED.
        else if ( positionA == END )
        {
            result = -1;
        }
        else
        {
            result = 1;
        }

        return ( result );

    } // compareTo().


} // WildcardPattern.
