package com.norvono.core.net.http;

import com.norvono.core.text.ASCIISubset;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class implements some useful methods for working with common HTTP
 * header values.
 * </p>
 * 
 * <p>
 * This has been used to factor out some of the HTTP header value parsing
 * needs that tend to recur in web server/applications with respect to
 * "Accept-*", "Content-Type" and similar http headers.
 * </p>
 * 
 * <p>
 * Entries that carry no qvalue (qfactor) are stored with a <code>null</code>
 * quality factor; how such an entry is weighed is left to the
 * {@link QualityFactorComparator} and the caller.
 * </p>
 * 
 * <p>
 * <b>Usage</b>
 * </p>
 * 
 * <code>
 * &nbsp;&nbsp;&nbsp;
 * public void foo() {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp; .. <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <b><u>// this defines a "media type" with type, subtype and parameters</u></b><br>
 * 	   &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;ContentType base= HttpUtilities.parseContentTypeHeader(myBaseHtmlHeader);<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <b><u>// this defines a "sortable" collection of <i>acceptable</i> media types</u></b><br>  
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp; List&lt;AcceptableContentType&gt; accepted = <b>new</b> LinkedList&lt;AcceptableContentType&gt;(); <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp; HttpUtilities.parseAcceptHeader(myHtmlAcceptHeader, accepted);<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <b><u>// this sorts the acceptable items, highest quality factor first</u></b><br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp; HttpUtilities.sortByQualityFactor(accepted, false);<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp; ...<br>
 * }
 * </code>
 */
public final class HttpUtilities {

	/**
	 * Instances of this type cannot be constructed
	 */
	private HttpUtilities() {
		super();
	}

	/**
	 * There is a minimal set of "basic" values that RFC 2616 tends to refer a
	 * lot.
	 */
	public static final ASCIISubset OCTET = ASCIISubset.ASCII_8BIT;
	public static final ASCIISubset CHAR = ASCIISubset.ASCII_7BIT;
	public static final ASCIISubset UPALPHA = ASCIISubset.UPPERCASE;
	public static final ASCIISubset LOALPHA = ASCIISubset.LOWERCASE;
	public static final ASCIISubset ALPHA = ASCIISubset.ALPHA;
	public static final ASCIISubset DIGIT = ASCIISubset.DIGIT;
	public static final ASCIISubset CTL = ASCIISubset.CONTROL;
	public static final ASCIISubset HEX = ASCIISubset.HEX_DIGIT;

	// any octet except controls, but including LF, CR, SP and HT
	public static final ASCIISubset TEXT = OCTET.subtract(CTL).union("\n\r \t");

	/**
	 * A backslash stays in this set, but parseQuotedString treats an unescaped backslash as an
	 * escape before testing QDTEXT.
	 */
	public static final ASCIISubset QDTEXT = TEXT.subtract("\"");

	/**
	 * HTTP separator characters.
	 */
	public static final ASCIISubset SEPARATORS = new ASCIISubset("()<>@,;:\\\"/[]?={} \t");

	/**
	 * Static finals initialize in textual order, so this must stay declared after CHAR, CTL and
	 * SEPARATORS. TEXT and QDTEXT likewise depend on the sets declared above them.
	 */
	public static final ASCIISubset TOKEN_CHARS = CHAR.subtract(CTL).subtract(SEPARATORS);

	/**
	 * Helper that provides a {@link QualityFactorComparator}
	 * sort of {@link Qualified} instances [ e.g. acceptable language, etc. ].
	 * 
	 * @param list the list to sort
	 * @param ascending the comparison ordering
	 */
	public static void sortByQualityFactor(
			List<? extends Qualified> list, boolean ascending) {
		// Collections.sort is stable, so entries whose qualities compare equal keep their header
		// order. An unmodifiable list makes it throw UnsupportedOperationException.
		Collections.sort(list, (ascending ? QualityFactorComparator.ASCENDING_INSTANCE
				: QualityFactorComparator.DESCENDING_INSTANCE));
	}

	/**
	 * Helper that provides an extraction and parsing mechanism for 
	 * content-coding components from an HTTP "Accept-Encoding" header.
	 *
	 * <p>
	 * Eg.  Coming in we have the following "Accept-Encoding":<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;gzip, deflate; q=1.0, identity; q=0.5, *;q=0
	 * </p>
	 *
	 * <p>
	 * Would be parsed into the following:<br>
	 * <ul>
	 * <li>"gzip" ( no qvalue )</li>
	 * <li>"deflate" ( qvalue = 1.0 )</li>
	 * <li>"identity" ( qvalue = 0.5 )</li>
	 * <li>"*" ( qvalue = 0 )</li>
	 * </ul>
	 * </p>
	 *
	 * <p>
	 * <b>RFC 2616, relevant specs</b>
	 * </p>
	 *
	 * <pre>
	 *    Accept-Encoding       = "Accept-Encoding" ":"
	 *                            1#( codings [ ";" "q" "=" qvalue ] )
	 *    codings               = ( content-coding | "*" )
	 *    content-coding        = token
	 * </pre>
	 *
	 * <p>
	 * <b>Algorithm</b>
	 * </p>
	 *
	 * <ul>
	 * <li>Bump past the leading white space for a given item</li>
	 * <li>accept a codings value, either "*" or a token</li>
	 * <li>if a ';' follows, expect "q", optional spaces, '=', optional spaces
	 *     and a qvalue</li>
	 * <li>the item must then be followed by a ',' or the end of the text</li>
	 * </ul>
	 *
	 * @param text a string whose value fits the above outlined syntax
	 * @param list a mutable list to add the parsed encoding items into
	 * @throws IllegalArgumentException if the text does not fit the syntax
	 */
	public static void parseAcceptEncodingHeader(String text,
			List<? super AcceptableEncoding> list) {
		if (text == null)
			return;

		// Empty or blank text adds nothing because the loop never runs. A null text returns early,
		// leaving the list unchanged.
		int start = 0;
		int current = 0;
		int end = text.length();

		String encodingEntry = null;
		BigDecimal qvalue = null;

		// aux. instance data
		StringBuilder accumulator = new StringBuilder();

		// initialize the state
		current = eatLWS(text, eatSPHT(text, start));

		// processing
		while (current < end) {

			// finalize parse results on an entry if needed
			if (encodingEntry != null) {

				// save it
				AcceptableEncoding ac = new AcceptableEncoding(encodingEntry, qvalue);
				// Each entry is added when the next one starts, or after the loop. If a later item
				// throws, the items before it are already in the caller's list.
				list.add(ac);

				// re-initialize
				encodingEntry = null;
				qvalue = null;
			}

			// determine the step routine based on the current symbol

			// token
			if (text.charAt(current) == '*') {

				// done w/ token parsing / collection, bump character position
				encodingEntry = "*";
				++current;

			} else { // == LETTER

				// parse for a general token value
				int pos = parseToken(text, current, accumulator);

				// perform syntax check if any
				if (pos < 0)
					throwBadHeaderException("Accept-Encoding", text, current, "encoding (token)");

				// done w/ the token parsing, sync further parsing
				encodingEntry = accumulator.toString();
				// Every helper only appends to this shared accumulator, so it must be emptied
				// after each use or the next value would carry the old text.
				accumulator.delete(0, accumulator.length());
				current = pos;
			}

			// at this point the next symbol is either a "," or ";", if there is any more beyond 

			// advance over any possible white space
			if (current < end)
				current = eatSPHT(text, current);

			// qvalue
			if (current < end && text.charAt(current) == ';') {

				// bump past the ';'
				++current;

				// advance over possible white space and reverify symbol
				int pos = eatSPHT(text, current);
				if (pos >= end) {
					throwBadHeaderException("Accept-Encoding", text, pos, "q");
				} else {
					// check for a possible conforming qvalue item
					current = pos;
					// The name is read as a token, which stops at '='. It must then equal
					// lower-case "q" exactly, so "Q=0.5" or "level=1" throws.
					pos = parseToken(text, current, accumulator);

					if (pos < 0) {
						throwBadHeaderException("Accept-Encoding", text, current, "q");
					} else {
						// accumulate the literal
						String qval = accumulator.toString();
						accumulator.delete(0, accumulator.length());

						// verify it
						if (!qval.equals("q")) {
							throwBadHeaderException("Accept-Encoding", text, current, "q");
						} else {

							// bump past intervening spaces and reverify
							current = eatSPHT(text, pos);
							if (current >= end || text.charAt(current) != '=')
								throwBadHeaderException("Accept-Encoding", text, current,
										"'=' equal-sign");

							// bump past the first sym and intervening white space if any
							current = eatSPHT(text, ++current);

							// parse for it
							pos = parseQualityFactor(text, current, accumulator);

							// check if pass the sanity test 
							if (pos < 0)
								throwBadHeaderException("Accept-Encoding", text, current,
										"quality value/factor");

							// append and sync
							qvalue = new BigDecimal(accumulator.toString());
							accumulator.delete(0, accumulator.length());
							current = pos;
						}
					}
				}
			}

			// advance over possible white space and possible newline
			current = eatSPHT(text, current);
			if (current < end)
				current = eatLWS(text, current);

			// check if comma to continue with the current state machinery
			if (current < end && text.charAt(current) != ',')
				throwBadHeaderException("Accept-Encoding", text, current,
						"',' comma character");

			// bump over new delim and advance over possible leading white space
			current = eatSPHT(text, ++current);

			// A trailing comma ends the loop without error. An empty element between two commas
			// reaches parseToken at the second ',' and throws.
			if (current < end)
				current = eatLWS(text, current);
		}

		// add the potentially missed entry
		if (encodingEntry != null) {
			AcceptableEncoding ac = new AcceptableEncoding(encodingEntry, qvalue);
			list.add(ac);
		}
	}

	/**
	 * Helper that provides an extraction and parsing mechanism for 
	 * character set components from an HTTP "Accept-Charset" header.
	 *
	 * <p>
	 * Eg.  Coming in we have the following "Accept-Charset":<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;iso-8859-5, unicode-1-1;q=0.8
	 * </p>
	 *
	 * <p>
	 * Would be parsed into the following:<br>
	 * <ul>
	 * <li>"iso-8859-5" ( no qvalue )</li>
	 * <li>"unicode-1-1" ( qvalue = 0.8 )</li>
	 * </ul>
	 * </p>
	 *
	 * <p>
	 * <b>RFC 2616, relevant specs</b>
	 * </p>
	 *
	 * <pre>
	 *    Accept-Charset        = "Accept-Charset" ":"
	 *                            1#( ( charset | "*" ) [ ";" "q" "=" qvalue ] )
	 * </pre>
	 *
	 * <p>
	 * <b>Algorithm</b>
	 * </p>
	 *
	 * <ul>
	 * <li>Bump past the leading white space for a given item</li>
	 * <li>accept a charset value, either "*" or a token</li>
	 * <li>if a ';' follows, expect "q", optional spaces, '=', optional spaces
	 *     and a qvalue</li>
	 * <li>the item must then be followed by a ',' or the end of the text</li>
	 * </ul>
	 *
	 * @param text a string whose value fits the above outlined syntax
	 * @param list a mutable list to add the parsed charset items into
	 * @throws IllegalArgumentException if the text does not fit the syntax
	 */
	public static void parseAcceptCharsetHeader(String text,
			List<? super AcceptableCharset> list) {
		if (text == null)
			return;

		int start = 0;
		int current = 0;
		int end = text.length();

		String charsetEntry = null;
		BigDecimal qvalue = null;

		// aux. instance data
		StringBuilder accumulator = new StringBuilder();

		// initialize the state
		current = eatLWS(text, eatSPHT(text, start));

		// processing
		while (current < end) {

			// finalize parse results on an entry if needed
			if (charsetEntry != null) {

				// save it
				AcceptableCharset ac = new AcceptableCharset(charsetEntry, qvalue);
				list.add(ac);

				// re-initialize
				charsetEntry = null;
				qvalue = null;
			}

			// determine the step routine based on the current symbol

			// token
			if (text.charAt(current) == '*') {

				// done w/ token parsing / collection, bump character position
				charsetEntry = "*";
				++current;

			} else { // == LETTER

				// parse for a general token value
				int pos = parseToken(text, current, accumulator);

				// perform syntax check if any
				if (pos < 0)
					throwBadHeaderException("Accept-Charset", text, current, "charset (token)");

				// done w/ the token parsing, sync further parsing
				charsetEntry = accumulator.toString();
				accumulator.delete(0, accumulator.length());
				current = pos;
			}

			// at this point the next symbol is either a "," or ";", if there is any more beyond 

			// advance over any possible white space
			current = eatSPHT(text, current);
			if (current < end)
				current = eatLWS(text, current);

			// qvalue
			if (current < end && text.charAt(current) == ';') {

				// bump past the ';'
				++current;

				// advance over possible white space and reverify symbol
				int pos = eatSPHT(text, current);
				if (pos < end)
					pos = eatLWS(text, pos);

				if (pos >= end) {
					throwBadHeaderException("Accept-Charset", text, pos, "q");
				} else {
					// check for a possible conforming qvalue item
					current = pos;
					pos = parseToken(text, current, accumulator);

					if (pos < 0) {
						throwBadHeaderException("Accept-Charset", text, current, "q");
					} else {
						// accumulate the literal
						String qval = accumulator.toString();
						accumulator.delete(0, accumulator.length());

						// verify it
						if (!qval.equals("q")) {
							throwBadHeaderException("Accept-Charset", text, current, "q");
						} else {

							// bump past intervening spaces and reverify
							current = eatSPHT(text, pos);
							if (current >= end || text.charAt(current) != '=')
								throwBadHeaderException("Accept-Charset", text, current,
										"'=' equal-sign");

							// bump past the first sym and intervening white space if any
							current = eatSPHT(text, ++current);

							// parse for it
							pos = parseQualityFactor(text, current, accumulator);

							// check if pass the sanity test 
							if (pos < 0)
								throwBadHeaderException("Accept-Charset", text, current,
										"quality value/factor");

							// append and sync
							qvalue = new BigDecimal(accumulator.toString());
							accumulator.delete(0, accumulator.length());
							current = pos;
						}
					}
				}
			}

			// advance over possible white space and possible newline
			current = eatSPHT(text, current);
			if (current < end)
				current = eatLWS(text, current);

			// check if comma to continue with the current state machinery
			if (current < end && text.charAt(current) != ',')
				throwBadHeaderException("Accept-Charset", text, current,
						"',' comma character");

			// bump over new delim and advance over possible leading white space
			current = eatSPHT(text, ++current);

			if (current < end)
				current = eatLWS(text, current);
		}

		// add the potentially missed entry
		if (charsetEntry != null) {
			AcceptableCharset ac = new AcceptableCharset(charsetEntry, qvalue);
			list.add(ac);
		}
	}

	/**
	 * Helper that provides an extraction and parsing mechanism for 
	 * language components from an HTTP "Accept-Language" header.
	 *
	 * <p>
	 * Eg.  Coming in we have the following "Accept-Language":<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;da, en-gb;q=0.8, *;q=0.1
	 * </p>
	 *
	 * <p>
	 * Would be parsed into the following:<br>
	 * <ul>
	 * <li>[ "da" ] ( no qvalue )</li>
	 * <li>[ "en", "gb" ] ( qvalue = 0.8 )</li>
	 * <li>[ ] ( the "*" wildcard, qvalue = 0.1 )</li>
	 * </ul>
	 * </p>
	 *
	 * <p>
	 * <b>RFC 2616, relevant specs</b>
	 * </p>
	 *
	 * <pre>
	 *    Accept-Language = "Accept-Language" ":"
	 *                      1#( language-range [ ";" "q" "=" qvalue ] )
	 *    language-range  = ( ( 1*8ALPHA *( "-" 1*8ALPHA ) ) | "*" )
	 *
	 *    qvalue          = ("0" [ "." 0*3DIGIT ] )
	 *                    | ("1" [ "." 0*3("0") ] )
	 * </pre>
	 *
	 * <p>
	 * <b>Algorithm</b>
	 * </p>
	 *
	 * <ul>
	 * <li>Bump past the leading white space for a given item</li>
	 * <li>accept a language-range value, either "*" [ stored as an empty list ]
	 *     or a '-' separated series of 1-8 alphabetic components</li>
	 * <li>if a ';' follows, expect "q", optional spaces, '=', optional spaces
	 *     and a qvalue</li>
	 * <li>the item must then be followed by a ',' or the end of the text</li>
	 * </ul>
	 *
	 * @param text a string whose value fits the above outlined syntax
	 * @param list a mutable list to add the parsed language items into
	 * @throws IllegalArgumentException if the text does not fit the syntax
	 */
	public static void parseAcceptLanguageHeader(String text,
			List<? super AcceptableLanguage> list) {
		if (text == null)
			return;

		int start = 0;
		int current = 0;
		int end = text.length();

		List<String> languageEntry = null;
		BigDecimal qvalue = null;

		// aux. instance data
		StringBuilder accumulator = new StringBuilder();

		// initialize the state
		current = eatLWS(text, eatSPHT(text, start));

		// processing
		while (current < end) {

			// finalize parse results on an entry if needed
			if (languageEntry != null) {

				// save it
				AcceptableLanguage ac = new AcceptableLanguage(languageEntry, qvalue);
				list.add(ac);

				// re-initialize
				languageEntry = null;
				qvalue = null;
			}

			// determine the step routine based on the current symbol

			// token
			if (text.charAt(current) != '*') { // { == LETTER } ( parse )

				// for each sub-component of the language range, enforce 8 char max
				// and just do a standard parse, and add to collection for each valid case
				languageEntry = null;

				// collect matches while
				while (true) {
					// check for proper alpha-component
					int pos = parseAlpha(text, current, accumulator);

					// check the legitimate length for each match
					if (pos < (current + 1) || pos > (current + 8)) {
						// Reached when parseAlpha returned -1, which is always below current + 1,
						// or when it read more than 8 letters. For example, "abcdefghi" gives pos
						// = current + 9.
						throwBadHeaderException("Accept-Language", text, current,
								"1-8 alphabetic characters as language component");
					}

					// push the match and reset accumulation and bump the position
					String match = accumulator.toString();
					accumulator.delete(0, accumulator.length());
					current = pos;

					// add the current match to the collection
					if (languageEntry == null)
						languageEntry = new LinkedList<String>();
					languageEntry.add(match);

					// A '-' asks for another component. A '-' at the very end of the text throws.
					if (current < end && text.charAt(current) == '-') {
						current++;
						if (current >= end)
							throwBadHeaderException("Accept-Language", text, current,
									"1-8 alphabetic characters as language component");
					} else {
						// no more components to process, exit
						break;
					}

					// Another pass runs only when a letter follows the '-'. Anything else after
					// the '-' throws.
					if (!(current < end && ALPHA.contains(text.charAt(current))))
						throwBadHeaderException("Accept-Language", text, current,
								"1-8 alphabetic characters as language component");
				}
			} else { // == '*'
				// The wildcard is the shared immutable empty list. A parsed range always holds at
				// least one component, so the two cannot be confused.
				languageEntry = Collections.emptyList();
				++current;
			}

			// at this point the next symbol is either a "," or ";", if there is any more beyond

			// advance over any possible white space
			current = eatSPHT(text, current);
			if (current < end)
				current = eatLWS(text, current);

			// qvalue
			if (current < end && text.charAt(current) == ';') {

				// bump past the ';'
				++current;

				// advance over possible white space and reverify symbol
				int pos = eatSPHT(text, current);

				if (pos >= end) {
					throwBadHeaderException("Accept-Language", text, pos, "q");
				} else {
					// check for a possible conforming qvalue item
					current = pos;
					pos = parseToken(text, current, accumulator);

					if (pos < 0) {
						throwBadHeaderException("Accept-Language", text, current, "q");
					} else {
						// accumulate the literal
						String qval = accumulator.toString();
						accumulator.delete(0, accumulator.length());

						// verify it
						if (!qval.equals("q")) {
							throwBadHeaderException("Accept-Language", text, current, "q");
						} else {

							// bump past intervening spaces and reverify
							current = eatSPHT(text, pos);

							if (current >= end || text.charAt(current) != '=')
								throwBadHeaderException("Accept-Language", text, current,
										"'=' equal-sign");

							// bump past the first sym and intervening white space if any
							current = eatSPHT(text, ++current);

							// parse for it
							pos = parseQualityFactor(text, current, accumulator);

							// check if pass the sanity test
							if (pos < 0)
								throwBadHeaderException("Accept-Language", text, current,
										"quality value/factor");

							// append and sync
							qvalue = new BigDecimal(accumulator.toString());
							accumulator.delete(0, accumulator.length());
							current = pos;
						}
					}
				}
			}

			// advance over possible white space and possible newline
			current = eatSPHT(text, current);
			if (current < end)
				current = eatLWS(text, current);

			// check if comma to continue with the current state machinery
			if (current < end && text.charAt(current) != ',')
				throwBadHeaderException("Accept-Language", text, current,
						"',' comma character");

			// bump over new delim and advance over possible leading white space
			current = eatSPHT(text, ++current);

			if (current < end)
				current = eatLWS(text, current);
		}

		// add the potentially missed entry
		if (languageEntry != null) {
			AcceptableLanguage ac = new AcceptableLanguage(languageEntry, qvalue);
			list.add(ac);
		}
	}

	/**
	 * Helper that provides an extraction and parsing mechanism for 
	 * media type components from an HTTP "Accept" header.
	 *
	 * <p>
	 * Eg.  Coming in we have the following:<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;text/html; level=1; q=0.9; ext=x, *&frasl;*; q=0.1
	 * </p>
	 *
	 * <p>
	 * Each entry is "*&frasl;*", "type&frasl;*" or "type&frasl;subtype" followed by
	 * ';' separated parameters.  Parameters before the "q" parameter are the
	 * media parameters, parameters after it are the accept-extension parameters.
	 * </p>
	 *
	 * @param text the header value
	 * @param list a mutable list to add the parsed content type items into
	 * @throws IllegalArgumentException if the text does not fit the syntax
	 */
	public static void parseAcceptHeader(String text,
			List<? super AcceptableContentType> list)
	{
		if (text == null)
			return;

		int start = 0;
		int current = 0;
		int end = text.length();

		String type = null, subType = null;
		Map<String, String> parameters = null, qualities = null;
		BigDecimal qvalue = null;

		// aux. instance data
		StringBuilder accumulator = new StringBuilder();

		// initialize the state
		current = eatLWS(text, eatSPHT(text, start));

		// processing
		while (current < end) {

			// save the calculated result if any and cleanup/reinitialize
			if (type != null) {

				// save it
				AcceptableContentType ac = new AcceptableContentType(type, subType,
						parameters, qvalue, qualities);
				// As in the other parsers, the previous entry is stored only once the next one
				// begins.
				list.add(ac);

				// re-initialize
				type = subType = null;
				parameters = qualities = null;
				qvalue = null;
			}

			// determine the step routine based on the current symbol

			// there must be room for at least three characters
			if ((current + 2) >= end)
				throwBadHeaderException("Accept", text, current,
						"*/* or type/subtype or type/*");

			// token
			if (text.charAt(current) == '*') {

				if (text.charAt(current + 1) == '/' && text.charAt(current + 2) == '*') {

					type = subType = "*";

				} else {
					throwBadHeaderException("Accept", text, current,
							"*/* or type/subtype or type/*");
				}

				current += 3;

			} else { // == LETTER

				// parse for a general token value
				int pos = parseToken(text, current, accumulator);
				if (pos < 0)
					throwBadHeaderException("Accept", text, current, "media type (token)");

				// at this point we have a first entry, need to validate try to process sub-type
				type = accumulator.toString(); // sync
				accumulator.delete(0, accumulator.length());
				current = pos;

				// should be a "/"
				if ((current + 1) >= end || text.charAt(current) != '/')
					throwBadHeaderException("Accept", text, current,
							"/* or /subtype");

				// char expected next or err
				if (text.charAt(current + 1) == '*') {

					subType = "*";
					current += 2;

				} else { // std process it

					// The check above ensured at least one character follows the '/'.
					pos = parseToken(text, current + 1, accumulator);
					if (pos < 0)
						throwBadHeaderException("Accept", text, current + 1,
								"media subtype (token)");

					subType = accumulator.toString(); // sync
					accumulator.delete(0, accumulator.length());
					current = pos;
				}
			}

			// at this point the next symbol is either a "," or ";", if there is any more beyond 

			// advance over any possible white space
			current = eatSPHT(text, current);
			if (current < end)
				current = eatLWS(text, current);

			// start params processing loop
			while (current < end && text.charAt(current) == ';') {
				// bump past the ';'
				current++;

				// advance over possible white space and reverify symbol
				int pos = eatSPHT(text, current);
				if (pos < end)
					pos = eatLWS(text, pos);

				// if we are unable to advance, there is a problem
				if (pos >= end)
					throwBadHeaderException("Accept", text, pos,
							"media parameters or qvalue");

				// we got something potentially usable, try to parse the param name
				current = pos;
				pos = parseToken(text, current, accumulator);
				if (pos < 0)
					throwBadHeaderException("Accept", text, current,
							"parameter name (token)");

				// at this point we have a name extracted, 
				String paramName = accumulator.toString(); // sync
				accumulator.delete(0, accumulator.length());
				String paramValue = null;
				current = pos;

				// skip spaces to next "expected char" and reverify if still present
				current = eatSPHT(text, current);
				if (current >= end || text.charAt(current) != '=')
					throwBadHeaderException("Accept", text, current, "'=' sign");

				// advance and bump over spaces, followed by value pos
				current++;
				current = eatSPHT(text, current);

				// determine if there is a q= or some other param
				if (paramName.equals("q")) {

					// qvalue parsing
					pos = parseQualityFactor(text, current, accumulator);
					// A second "q" parameter replaces the first value. The parameters after the
					// first one go to qualities either way.
					if (pos < 0)
						throwBadHeaderException("Accept", text, current,
								"quality value/factor");

					// The accumulator holds only the qvalue text here, such as "0.5". BigDecimal
					// keeps the scale, so "1.000" and "1" are not equal by equals, though
					// compareTo returns 0.
					qvalue = new BigDecimal(accumulator.toString());
					accumulator.delete(0, accumulator.length());
					current = pos;

				} else {

					// media parameters come before the qvalue, extension parameters after it
					if (qvalue == null && parameters == null) {
						// A "q" parameter splits the list. Names before it go to parameters and
						// names after it go to qualities. "text/html; level=1; q=0.9; ext=x" gives
						// parameters {level=1}, qvalue 0.9 and qualities {ext=x}. Either map stays
						// null when it gets no entries.
						parameters = new LinkedHashMap<String, String>();
					}
					if (qvalue != null && qualities == null) {
						qualities = new LinkedHashMap<String, String>();
					}

					// An '=' at the very end gives an empty value. An '=' followed by ';' or ','
					// fails both the token and the quoted-string parse, and throws.
					if (current < end) {
						pos = parseToken(text, current, accumulator);

						// if fails, try a quoted string with escapes as a follow on
						if (pos < 0)
							pos = parseQuotedString(text, current, accumulator);

						// neither a token nor a quoted string
						if (pos < 0)
							throwBadHeaderException("Accept", text, current,
									"parameter value (token or quoted string)");

						paramValue = accumulator.toString();
						accumulator.delete(0, accumulator.length());
						current = pos;
					} else
						paramValue = "";

					// The map used here was created above under the same qvalue test, so neither
					// put sees null. LinkedHashMap keeps header order, and a repeated name keeps
					// its first slot but takes the last value.
					if (qvalue == null) {
						parameters.put(paramName, paramValue);
					} else {
						qualities.put(paramName, paramValue);
					}
				}

				// advance over possible white space and possible newline
				current = eatSPHT(text, current);
				if (current < end)
					current = eatLWS(text, current);

			} // end while loop

			// advance over possible white space and possible newline
			current = eatSPHT(text, current);
			if (current < end)
				current = eatLWS(text, current);

			// check if comma to continue with the current state machinery
			if (current < end && text.charAt(current) == ',') {

				// bump over new delim and advance over possible leading white space
				current = eatSPHT(text, ++current);

				if (current < end)
					current = eatLWS(text, current);

			} else if (current < end) {
				throwBadHeaderException("Accept", text, current, "',' comma character");
			}
		}

		// add the potentially missed entry
		if (type != null) {
			AcceptableContentType ac = new AcceptableContentType(type, subType,
					parameters, qvalue, qualities);
			list.add(ac);
		}
	}

	/**
	 * <p>
	 * Helper that provides an extraction and parsing mechanism for 
	 * media type components from an HTTP "Content-Type" header.
	 * </p>
	 *
	 * <p>
	 * This method expects the text (header) to have a singular value
	 * prototypical "content type" (type / subtype * parameters)
	 * </p>
	 *
	 * <p>
	 * Eg.  Coming in we have the following:<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;multipart/byteranges; boundary=THIS_STRING_SEPARATES
	 * </p>
	 *
	 * @param text the header value
	 * @return the parsed content type, or null if the text is null
	 * @throws IllegalArgumentException if the text does not fit the syntax
	 */
	public static ContentType parseContentTypeHeader(String text)
	{
		if (text == null)
			return null;

		int start = 0;
		int current = 0;
		int end = text.length();

		String typeName = null, subTypeName = null;
		Map<String, String> parameters = null;

		// aux. instance data
		StringBuilder accumulator = new StringBuilder();

		// initialize the state
		current = eatLWS(text, eatSPHT(text, start));

		// token
		if (!((current + 2) < end)) {
			// Fewer than three characters left cannot hold "a/b".
			throwBadHeaderException("Content-Type", text, current, "media-type/sub-type");
		}

		// parse for a general token value
		int pos = parseToken(text, current, accumulator);
		if (pos < 0)
			throwBadHeaderException("Content-Type", text, current, "media type (token)");

		// at this point we have a first entry, need to validate try to process sub-type
		typeName = accumulator.toString(); // sync
		accumulator.delete(0, accumulator.length());
		current = pos;

		// should be a "/"
		if ((current + 1) >= end || text.charAt(current) != '/')
			throwBadHeaderException("Content-Type", text, current, "/subtype");

		// char expected next or err
		pos = parseToken(text, current + 1, accumulator);
		if (pos < 0)
			throwBadHeaderException("Content-Type", text, current + 1,
					"media subtype (token)");

		subTypeName = accumulator.toString(); // sync
		accumulator.delete(0, accumulator.length());
		current = pos;

		// at this point the next symbol is either a ";" or the end, if there is any more beyond 

		// advance over any possible white space
		current = eatSPHT(text, current);
		if (current < end)
			current = eatLWS(text, current);

		// start params processing loop
		while (current < end && text.charAt(current) == ';') {

			// bump past the ';'
			current++;

			// advance over possible white space and reverify symbol
			pos = eatSPHT(text, current);
			if (pos < end)
				pos = eatLWS(text, pos);

			// if we are unable to advance, there is a problem
			if (pos >= end)
				throwBadHeaderException("Content-Type", text, pos, "media parameters");

			// we got something potentially usable, try to parse the param name
			current = pos;
			pos = parseToken(text, current, accumulator);
			if (pos < 0)
				throwBadHeaderException("Content-Type", text, current,
						"parameter name (token)");

			// at this point we have a name extracted,
			String paramName = accumulator.toString(); // sync
			accumulator.delete(0, accumulator.length());
			String paramValue = null;
			current = pos;

			// skip spaces to next "expected char" and reverify if still present
			current = eatSPHT(text, current);
			if (current >= end || text.charAt(current) != '=')
				throwBadHeaderException("Content-Type", text, current, "'=' sign");

			// advance and bump over spaces, followed by value pos
			current++;
			current = eatSPHT(text, current);

			// The map is created on the first parameter only. With no parameters the ContentType
			// receives null.
			if (parameters == null) {
				parameters = new LinkedHashMap<String, String>();
			}

			if (current < end) {
				pos = parseToken(text, current, accumulator);

				// if fails, try a quoted string with escapes as a follow on
				if (pos < 0)
					pos = parseQuotedString(text, current, accumulator);
				// neither a token nor a quoted string
				if (pos < 0)
					throwBadHeaderException("Content-Type", text, current,
							"parameter value (token or quoted string)");

				paramValue = accumulator.toString();
				accumulator.delete(0, accumulator.length());
				current = pos;
			} else
				paramValue = "";

			parameters.put(paramName, paramValue);

			// advance over possible white space and possible newline
			current = eatSPHT(text, current);
			if (current < end)
				current = eatLWS(text, current);
		}

		// anything left after the parameters is an error
		current = eatSPHT(text, current);
		if (current < end)
			current = eatLWS(text, current);

		// Only one media type is allowed, so a ',' or any other leftover text throws.
		if (current < end) {
			throwBadHeaderException("Content-Type", text, current, "end-of-header");
		}

		return new ContentType(typeName, subTypeName, parameters);
	}

	/**
	 * Helper to parse a "q-value/qfactor": a "0" or "1", optionally followed
	 * by a "." and digits [ only zeros after a "1" ].
	 *
	 * @param text the text serving as the source
	 * @param start position in the text where the qvalue should begin
	 * @param accumulator need not be cleared, appending done
	 * @return -1 if no qvalue starts at the position, else the first position past it
	 */
	public static int parseQualityFactor(CharSequence text, int start,
			StringBuilder accumulator) {
		int current = start;
		int end = text.length();

		char sym = 0;

		// -1 means nothing was consumed and nothing was appended. Callers report the original
		// position in the error.
		if (current >= end)
			return -1;

		sym = text.charAt(current);

		// must begin with a "0" or "1"
		if (sym != '0' && sym != '1')
			return -1;

		// check for the easiest case: just a "0" or "1" at the end
		if (++current >= end) {
			accumulator.append(sym);
			return current;
		}

		// without a trailing "." the qvalue is complete
		if (text.charAt(current) != '.') {
			// Anything other than '.' ends the qvalue. For "0;q" the position of the ';' is
			// returned with "0" accumulated.
			accumulator.append(sym);
			return current;
		}

		accumulator.append(sym);

		// flags
		boolean decimal = false, expectZero = (sym == '1');

		// parse the fraction digits, the "." is only kept if a digit follows it
		for (current = current + 1; current < end; current++) {

			sym = text.charAt(current);

			// only zeros may follow "1.", any digit may follow "0."
			if (expectZero && sym != '0' || !expectZero && !DIGIT.contains(sym)) {
				return current;
			}

			// The '.' is appended only once a fraction digit follows it. So "0." yields "0" with
			// the dot consumed, and BigDecimal never receives a trailing dot. "0.85" yields "0.85"
			// and "1.000" yields "1.000".
			if (!decimal) {
				decimal = true;
				accumulator.append('.');
			}

			accumulator.append(sym);
		}

		return current;
	}

	/**
	 * <p>
	 * Helper that throws an IllegalArgumentException when parsing goes bad.
	 * </p>
	 *
	 * <p>
	 * Keeping code clean &amp; focused on processing ...
	 * </p>
	 */
	private static void throwBadHeaderException(CharSequence headerKey,
			CharSequence headerText, int symbolPosition, CharSequence expectation)
			throws IllegalArgumentException {
		// simple, small wrapping of a simple exception construction
		CharSequence position = null;

		// A position at or past the end, such as a missing value at the end of the text, shows as
		// empty text.
		if (symbolPosition < headerText.length()) {
			position = headerText.subSequence(symbolPosition, headerText.length());
		} else
			position = "";

		// Always throws. The compiler cannot know that, so the statements after each call in the
		// parsers still compile as reachable, but they never run after a failed check.
		throw new IllegalArgumentException("Bad '" + headerKey + "' header.  position=[ "
				+ symbolPosition + " ], textAtPosition=[ " + position + " ], fullHeaderText=[ "
				+ headerText + " ]" + ((expectation != null) ? (", expected=[ " + expectation + " ]") : ""));
	}

	/**
	 * This performs a basic lexical check.  This method does not perform
	 * any check for line-folding and as such applies whether or not there
	 * is a preceding CRLF.
	 *
	 * @return the first position at or after the given one that is not a
	 * space or horizontal tab
	 */
	public static int eatSPHT(CharSequence buffer, int position) {
		char sym = 0;
		int current = position;
		int end = buffer.length();

		// processing
		for (; current < end; current++) {

			sym = buffer.charAt(current);

			// tests for a simple white space char
			if (sym == ' ' || sym == '\t') {
				// keep going
			} else
				break;
		}

		// Returns the buffer length when only spaces and tabs remain. Returns the position itself
		// when it is already at or past the end.
		return current;
	}

	/**
	 * This eats a line-folding: an optional CR, a LF and at least one space
	 * or horizontal tab, followed by any further spaces or tabs.
	 *
	 * NOTE: if no complete line-folding is found, the given position is
	 * returned unchanged.
	 */
	public static int eatLWS(CharSequence buffer, int position) {
		char sym = 0;
		int current = position;
		int end = buffer.length();

		// nothing left to look at
		if (current >= end)
			return position;

		// condition on first char
		sym = buffer.charAt(current++);

		// probe the first phase of the CRLF sequence
		if (sym == '\r') {

			// if we ran out of user-provided input just return position as if nothing else provided
			if (current >= end)
				return position;

			// Only a LF may follow the CR. Anything else means no fold, and the original position
			// comes back.
			sym = buffer.charAt(current++);
		}

		// probe second char
		if (sym != '\n') {

			// didn't have a crlf, proceed no further
			return position;

		} else {

			// we have a crlf, but it must be followed by white space
			if (current >= end)
				return position;

			// A fold needs a space or tab right after the LF. "\r\n x" from 0 returns 3, while
			// "\r\nx" or a bare "\r" returns 0.
			sym = buffer.charAt(current++);

			// tests for a simple white space char
			if (sym != ' ' && sym != '\t') {
				// required white space after the new line not present
				return position;
			}

			// advance if no more chars
			if (current >= end)
				return current;
			else {
				// eat the remaining spaces and tabs
				return eatSPHT(buffer, current);
			}
		}
	}

	/**
	 * Simple function to parse some alphabetic character(s) (e.g. 1*8ALPHA).
	 * 
	 * <p>
	 * @param text the text serving as the source
	 * @param fromPos position in input text where processing should start
	 * @param accumulator helper that provides a place to stick the text hit
	 * @return -1 on err, else first position past the alphabetic characters
	 */
	public static final int parseAlpha(CharSequence text, int fromPos, StringBuilder accumulator) {

		int current = fromPos;
		int length = text.length();
		int originalPos = current;
		char sym = 0;

		// collect alphabetic characters
		for (; current < length; current++) {

			sym = text.charAt(current);

			// No length limit is applied here. The 1-8 letter rule for language components is
			// checked by the caller.
			if (ALPHA.contains(sym)) {
				accumulator.append(sym);

			} else
				break; // next char AFTER alphabetic text
		}

		// nothing result
		if (current == originalPos)
			return -1;
		else
			return current;
	}

	/**
	 * Simple function to parse an HTTP token.
	 * 
	 * <p>
	 * @param text the text serving as the source
	 * @param fromPos position in input text where processing should start
	 * @param accumulator helper that provides a place to stick the text hit
	 * @return -1 on err, else first position past the token
	 */
	public static final int parseToken(CharSequence text, int fromPos, StringBuilder accumulator) {

		int current = fromPos;
		int length = text.length();
		int originalPos = current;
		char sym = 0;

		// collect token characters
		for (; current < length; current++) {

			sym = text.charAt(current);

			// Characters are appended as they are read, but -1 comes back only when none were
			// read. So a failed call leaves the accumulator unchanged, and the quoted-string
			// fallback for parameter values relies on this.
			if (TOKEN_CHARS.contains(sym)) {
				accumulator.append(sym);

			} else
				break; // next char AFTER token text
		}

		// nothing result
		if (current == originalPos)
			return -1;
		else
			return current;
	}

	/**
	 * Simple function to parse a quoted string.
	 * 
	 * <p>
	 * @param text the text serving as the source
	 * @param fromPos position in input text of the opening quote
	 * @param accumulator helper that provides a place to stick the unquoted text
	 * @return -1 on err, else first position past the closing quote
	 */
	public static final int parseQuotedString(CharSequence text, int fromPos, StringBuilder accumulator) {

		int current = fromPos;
		int length = text.length();
		char sym = 0;

		// Text is collected here, apart from the accumulator. A failed parse, whether from a bad
		// character or a missing closing quote, then leaves the accumulator untouched.
		StringBuilder finalParse = new StringBuilder();
		boolean qtdAppended = false, prevSlash = false;

		// valid start, open quote must occur first
		if (text.charAt(current) != '"')
			return -1;

		// walk the quoted text, handling backslash escapes
		for (++current; current < length; current++) {

			sym = text.charAt(current);

			// check for ending quote
			if (prevSlash == false && sym == '"') {

				// closing quote found
				qtdAppended = true;
				break;

			} else if (prevSlash == false && sym == '\\') {

				// flag and wait
				prevSlash = true;

			} else if (!(prevSlash == false && !QDTEXT.contains(sym))) {
				// escaped or legit text, take it
				prevSlash = false;

				finalParse.append(sym);
			} else {
				// not allowed in quoted text
				return -1;
			}
		}

		// sync and report error if an expected trailing quote was not encountered
		if (!qtdAppended)
			return -1;
		else {
			accumulator.append(finalParse.toString());
			return current + 1;
		}
	}

	/**
	 * Simple test driver.
	 */
	public static void main(String[] args) {

		// An exception from any argument ends the whole run, including the sorted summary.
		try {

			// list of "acceptable" items
			List<AcceptableContentType> acceptable = new LinkedList<AcceptableContentType>();
			List<AcceptableCharset> acceptableCharsets = new LinkedList<AcceptableCharset>();
			List<AcceptableEncoding> acceptableEncodings = new LinkedList<AcceptableEncoding>();
			List<AcceptableLanguage> acceptableLanguageLists = new LinkedList<AcceptableLanguage>();

			// accept an arbitrary size list of arguments
			for (int i = 0; i < args.length; i++) {
				String fullEntry = args[i];
				// Each argument is "Name:value", split at the first ':'. An argument with no name
				// or with nothing after that ':' is skipped.
				int pos = fullEntry.indexOf(':');

				// verify it
				if (!(pos > 0 && pos != (fullEntry.length() - 1))) {
					System.out.println();
					System.out.println("===================================");
					System.out.println("IGNORING ARG: " + fullEntry);
				} else {
					String argHeaderName = fullEntry.substring(0, pos);
					String argHeaderValue = fullEntry.substring(pos + 1);

					List toPrint = null;

					// invocation
					if (argHeaderName.equalsIgnoreCase("Accept")) {
						// The lists persist across arguments, so repeated headers of one kind
						// merge, and each print shows everything parsed so far for that kind.
						parseAcceptHeader(argHeaderValue, acceptable);
						toPrint = acceptable;
					} else if (argHeaderName.equalsIgnoreCase("Accept-Charset")) {
						parseAcceptCharsetHeader(argHeaderValue, acceptableCharsets);
						toPrint = acceptableCharsets;
					} else if (argHeaderName.equalsIgnoreCase("Accept-Encoding")) {
						parseAcceptEncodingHeader(argHeaderValue, acceptableEncodings);
						toPrint = acceptableEncodings;
					} else if (argHeaderName.equalsIgnoreCase("Accept-Language")) {
						parseAcceptLanguageHeader(argHeaderValue, acceptableLanguageLists);
						toPrint = acceptableLanguageLists;
					} else if (argHeaderName.equalsIgnoreCase("Content-Type")) {
						// A Content-Type value is printed alone and is not kept for the summary.
						toPrint = Collections.singletonList(parseContentTypeHeader(argHeaderValue));
					} else {
						System.out.println();
						System.out.println("===================================");
						System.out.println("IGNORING ARG: " + fullEntry);
						continue;
					}

					System.out.println();
					System.out.println("===================================");
					System.out.println("ARG " + i + " : " + toPrint);
				}
			}

			System.out.println();
			System.out.println("===================================");
			System.out.println("Accept (Pre-Sorted): " + acceptable);
			System.out.println();
			sortByQualityFactor(acceptable, false);
			System.out.println("Accept (Sorted): " + acceptable);
			System.out.println();
			System.out.println("===================================");
			System.out.println("Accept-Charset (Pre-Sorted): " + acceptableCharsets);
			System.out.println();
			sortByQualityFactor(acceptableCharsets, false);
			System.out.println("Accept-Charset (Sorted): " + acceptableCharsets);
			System.out.println();
			System.out.println("===================================");
			System.out.println("Accept-Encoding (Pre-Sorted): " + acceptableEncodings);
			System.out.println();
			sortByQualityFactor(acceptableEncodings, false);
			System.out.println("Accept-Encoding (Sorted): " + acceptableEncodings);
			System.out.println();
			System.out.println("===================================");
			System.out.println("Accept-Language (Pre-Sorted): " + acceptableLanguageLists);
			System.out.println();
			sortByQualityFactor(acceptableLanguageLists, false);
			System.out.println("Accept-Language (Sorted): " + acceptableLanguageLists);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
