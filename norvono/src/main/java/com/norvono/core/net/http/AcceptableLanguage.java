package com.norvono.core.net.http;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A suggested language category indicating to a server what might be a preferred human language to be used as
 * a response back to the client. This value is a list of one or more language components.
 */
public class AcceptableLanguage extends AbstractAcceptable
{
// ATTRIBUTES //////////////////////////////////////////////////////

   private List<String> languageRange;
   
   
// CONSTRUCTORS ////////////////////////////////////////////////////

   /**
    * Class constructor.  Instantiate and initialize a new instance with the specified list of language
    * components and a null quality factor (so the default will be used).
    * 
    * @param components A list of components in the language range.  The case of the language components will not be
    *  modified.  It is an error if the components contain anything but alphabetic characters.
    * @throws IllegalArgumentException One of the provided language components is not 1-8 alphabetic characters.
    */
   public AcceptableLanguage( Collection<String> components ) throws IllegalArgumentException
   {
      // A null quality factor selects the default.
      this( components, null );
   }
   
   
   /**
    * Class constructor.  Instantiate and initialize a new instance.
    * 
    * @param components A list of components in the language range.  The case of the language components will not be
    *  modified.  It is an error if the components contain anything but alphabetic characters.
    * @param qualityFactor The quality factor for this acceptable.  May be null to get the default.
    * @throws IllegalArgumentException One of the provided language components is not 1-8 alphabetic characters.
    */
   public AcceptableLanguage( Collection<String> components, BigDecimal qualityFactor ) throws IllegalArgumentException
   {
      // encodeComponents runs before the checks below, so the name is built from unvalidated
      // components. A null collection is named "*" but then fails at components.size() with
      // NullPointerException.
      super( encodeComponents( components ), qualityFactor );
      
      // Initialize the backing array list and verify that each component is 1-8 alphabetic characters.
      this.languageRange = new ArrayList<String>( components.size() );
      for( String comp : components )
      {
         int len = comp.length();
         // The length must be 1 to 8, e.g. "Southern" with 8 letters is the longest allowed.
         if( ( len < 1 ) || ( len > 8 ) || !HttpUtilities.ALPHA.containsAll( comp ) )
         { // The component is empty, longer than 8 characters or not alphabetic.
            throw new IllegalArgumentException( "All language components must consist of 1 to 8 alphabetic characters." + 
                  "  comp=[ " + comp + " ], languageRange=[ " + components + " ]" );
         }
         else
         { // Add the verified component.
            // Components keep their given order and case.
            this.languageRange.add( comp );
         }
      }
      
      // Make the list immutable.
      this.languageRange = Collections.unmodifiableList( this.languageRange );
   }


// INSTANCE METHODS ////////////////////////////////////////////////
   
   /**
    * The list of components that comprise the language range.  The list may only contain one component or it may
    * comprise many components depending on the client's preferences.  This list is immutable so for changes, a new
    * instance should be created.
    * 
    * @return An immutable list of language components.
    */
   public List<String> getLanguageRange()
   {
      return this.languageRange;
   }
   
   
   /**
    * Take a list of components and encode that list into a string that may be put into the name of
    * this abstraction.  The set of components will be converted into a string that is a concatenation of all
    * the components, separated by a dash character with no surrounding whitespace.  This method does not validate
    * the individual components for correct length.
    * 
    * <p>
    * Note that a null or empty list is encoded as "*".
    * </p>
    * 
    * @param comps A list of components to form into a string.
    * @return The constructed encoded string suitable for use as the name of an abstraction.
    */
   private static String encodeComponents( Collection<String> comps )
   {
      // Deal with no components first.
      if( ( comps == null ) || comps.isEmpty() )
      { // If there are no components specified, encode as with the "*".
         return "*";
      }
      
      // There are components to encode.
      String sep = "";
      // Components are joined with "-" in iteration order, e.g. [en, US] gives "en-US".
      StringBuilder encoded = new StringBuilder();
      for( String comp : comps )
      { // Add each component along with its separator.
         encoded.append( sep );
         encoded.append( comp );
         sep = "-";
      }
      return encoded.toString();
   }
   
   
   /**
    * <p>
    * Calculate a ranking indicating how well the set of languages in this acceptable match the provided set of
    * input languages. If the exact same set of languages are specified (ignoring case), then
    * {@link Integer#MAX_VALUE} is returned. If this acceptable's language range is a prefix of the input languages
    * (ignoring case), 100 is returned for each component of this acceptable.  Otherwise the value zero (0) is returned.
    * </p> 
    * <p>
    * For example, assume this acceptable's language range contains <code>[&quot;en&quot;]</code>.  In table below is
    * the returned ranking based on the input language:
    * </p>
    * <table border="1" cols="2">
    *    <caption><code>language</code> and ranking</caption>
    *    <thead>
    *       <tr><td>language range</td><td>returned ranking</td></tr>
    *    </thead>
    *    <tbody>
    *       <tr><td><code>[ &quot;en&quot; ]</code></td><td>Integer.MAX_VALUE</td></tr>
    *       <tr><td><code>[ &quot;en&quot;, &quot;US&quot; ]</code></td><td>100</td></tr>
    *       <tr><td><code>[ &quot;en&quot;, &quot;US&quot;,&quot;Southern&quot; ]</code></td><td>100</td></tr>
    *       <tr><td>&nbsp;</td><td>&nbsp;</td></tr>
    *       <tr><td colspan='2'>
    *             If the input language is &quot;EN&quot;, you can get this result:
    *          </td>
    *       </tr>
    *       <tr><td><code>[ &quot;EN&quot;, &quot;US&quot; ]</code></td><td>100</td></tr>
    *       <tr><td><code>[ &quot;EN&quot;, &quot;US&quot;,&quot;Southern&quot; ]</code></td><td>100</td></tr>
    *       <tr><td>&nbsp;</td><td>&nbsp;</td></tr>
    *       <tr><td colspan='2'>
    *             If a component differs from the corresponding acceptable component, you always get <code>0</code>.
    *          </td>
    *       </tr>
    *       <tr><td><code>[ &quot;e&quot; ]</code></td><td>0</td></tr>
    *    </tbody>
    * </table>
    *    
    * @param language The list of language components to match against this instance.  Each element is matched
    *  against elements of this acceptable in the natural iteration order of the specified input list.  It does not
    *  modify the input in any way.
    * @return Returns {@link Integer#MAX_VALUE} if the specified instance matches exactly.  Returns zero (0) if the
    *  input is shorter than this language range or any compared component differs.  Otherwise returns a matching
    *  count value.  Larger values are better.
    */
   public int matchLanguage( Collection<String> language )
   {
      List<String> lang = this.getLanguageRange();
      
      // A null input throws NullPointerException here. This test also ensures the input iterator
      // below never runs out before this range does.
      if( lang.size() > language.size() )
      { // This instance cannot be a submatch to lang.
         return 0;
      }
      
      // The loop checks every component without stopping early. An equal-size mismatch falls
      // through, and the prefix loop then returns 0.
      if( lang.size() == language.size() )
      { // Be sure to match this instance before anything else.
         boolean same = true;
         Iterator<String> iter = language.iterator();
         for( String comp : lang )
         { // Make sure each component in this instance matches exactly.
            String otherComp = iter.next();
            if( !comp.equalsIgnoreCase( otherComp ) )
            { // They don't match.
               same = false;
            }
         }
         if( same )
         { // We have a top level match.
            return Integer.MAX_VALUE;
         }
      }
      
      // Init a counter to keep track of our ranking.
      int rank = 0;
      // Each matching component adds 100, so a longer matching prefix ranks higher: [en, US]
      // against input [en, US, x] gives 200, while [en] gives 100.
      Iterator<String> iter = language.iterator();
      for( String comp : lang )
      { // Account for every comparison we make.
         String otherComp = iter.next();
         // Case is ignored. Components are paired in the input collection's own iteration order,
         // which for an unordered collection is not fixed.
         if( comp.equalsIgnoreCase( otherComp ) )
         { // These match.
            rank += 100;
         }
         else
         { // If there is any mismatch, then this is an unacceptable ranking.
            return 0;
         }
      }
      
      // Return the calculated ranking.
      return rank;
   }
}
