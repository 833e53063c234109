/*
 * Holds a media type as a type, a subtype and an ordered, read-only parameter map, and turns it
 * back into header text. The constructor checks the type, the subtype and every parameter key
 * against HttpUtilities.TOKEN_CHARS and throws IllegalArgumentException at the first one that
 * fails. Parameter values are kept as given. toString rebuilds the header form through
 * encodeParams, and parse hands header text to HttpUtilities. equals compares type and subtype
 * case-sensitively, while matches ignores case and accepts a subtype wildcard.
 */
package com.norvono.core.net.http;

import com.norvono.core.text.TextUtilities;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContentType implements Serializable {

    /**
     * Main type, such as text in text/html. It is set once by the constructor and kept in the case
     * it was given.
     */
    private String mediaType;

    private String mediaSubtype;

    /**
     * Never null after construction. It is either an unmodifiable copy of the caller's entries in
     * their iteration order, or the shared empty map.
     */
    private Map<String, String> mediaParams;

    public ContentType(final String type, final String subType) throws IllegalArgumentException {
        this(type, subType, null);
    }

    public ContentType(final String type, final String subType, final Map<String, String> params)
            throws IllegalArgumentException {

        // The type is checked before the subtype, so when both are bad the message names the type.
        if (!HttpUtilities.TOKEN_CHARS.containsAll(type)) {
            throw new IllegalArgumentException(
                    "The media type must be a valid HTTP 'token'.  type=[ " //$NON-NLS-1$
                            + type + " ]"); //$NON-NLS-1$
        }

        if (!HttpUtilities.TOKEN_CHARS.containsAll(subType)) {
            throw new IllegalArgumentException(
                    "The media sub-type must be a valid HTTP 'token'.  type=[ " //$NON-NLS-1$
                            + subType + " ]"); //$NON-NLS-1$
        }

        mediaType = type;

        mediaSubtype = subType;

        if (params != null && !params.isEmpty()) {

            mediaParams = new LinkedHashMap<String, String>(); // preserve ordering

            for (Map.Entry<String, String> entry : params.entrySet()) {

                String key = entry.getKey();

                String value = entry.getValue();

                // Only keys are checked here. A value with non-token characters is accepted and
                // quoted later by encodeParams. A bad key aborts construction, so no partly filled
                // object is returned.
                if (!HttpUtilities.TOKEN_CHARS.containsAll(key)) {
                    throw new IllegalArgumentException(
                            "At least one of the media parameters has an illegal key.  key=[ " //$NON-NLS-1$
                                    + key + " ], type=[ " //$NON-NLS-1$
                                    + type + " ], subtype=[ " //$NON-NLS-1$
                                    + subType + " ], params=[ " //$NON-NLS-1$
                                    + params + " ]"); //$NON-NLS-1$
                }

                mediaParams.put(key, value);
            }

            // The caller's map is not kept. Later changes to it don't reach this object, and
            // getMediaParameters hands out a view that callers can't change.
            mediaParams = Collections.unmodifiableMap(mediaParams);
        } else {
            mediaParams = Collections.emptyMap();
        }
    }

    /**
     * Returns the parameter tail of the header, each entry as "; key=value" with nothing after the
     * last one. A null or empty map gives an empty string. For example, the map {a=b, c=d} gives
     * "; a=b; c=d".
     */
    private static String encodeParams(final Map<String, String> params) {

        if (params == null) {
            return ""; //$NON-NLS-1$
        }

        if (params.isEmpty()) {
            return ""; //$NON-NLS-1$
        }

        final StringBuilder sb = new StringBuilder(params.size() * 20);

        for (Map.Entry<String, String> entry : params.entrySet()) {

            String key = entry.getKey();

            String value = entry.getValue();

            sb.append("; "); //$NON-NLS-1$

            sb.append(key);

            sb.append("="); //$NON-NLS-1$

            // A value made only of token characters is written bare. Any other value is wrapped in
            // double quotes, with TextUtilities.escape given the quote and the backslash as its
            // characters.
            if (HttpUtilities.TOKEN_CHARS.containsAll(value)) {
                sb.append(value);
            } else {

                sb.append("\""); //$NON-NLS-1$

                sb.append(TextUtilities.escape(value, '"', '\\'));

                sb.append("\""); //$NON-NLS-1$
            }
        }

        return sb.toString();
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaSubtype() {
        return mediaSubtype;
    }

    /**
     * The type is compared ignoring case. The subtype is also compared ignoring case, unless
     * subType is "*", which accepts any subtype. A "*" type gets no special treatment, and
     * parameters are ignored. For text/HTML, matches("TEXT", "*") and matches("text", "html") are
     * true, but matches("*", "html") is false.
     */
    public boolean matches(final String type, final String subType) {

        String thisType = getMediaType();

        String thisSubtype = getMediaSubtype();

        if (!thisType.equalsIgnoreCase(type)) {
            return false;
        }

        if (subType.equals("*")) { //$NON-NLS-1$
            return true;
        }

        return thisSubtype.equalsIgnoreCase(subType);
    }

    public Map<String, String> getMediaParameters() {
        return mediaParams;
    }

    @Override
    public boolean equals(final Object that) {

        if (that == null) {
            return false;
        }

        if (this == that) {
            return true;
        }

        if (this.getClass() != that.getClass()) {
            return false;
        }

        ContentType otherContentType = (ContentType) that;

        // Unlike matches, type and subtype compare case-sensitively here. Parameter order doesn't
        // matter, because map equality ignores it.
        if (!this.getMediaType().equals(otherContentType.getMediaType())) {
            return false;
        }

        if (!this.getMediaSubtype().equals(otherContentType.getMediaSubtype())) {
            return false;
        }

        return this.getMediaParameters().equals(otherContentType.getMediaParameters());
    }

    @Override
    public int hashCode() {
        String type = getMediaType();
        String subtype = getMediaSubtype();
        Map<String, String> params = getMediaParameters();

        // The XOR uses exactly the three values that equals compares, so equal objects get equal
        // hashes.
        return (type == null ? 0 : type.hashCode()) ^ (subtype == null ? 0 : subtype.hashCode())
                ^ (params == null ? 0 : params.hashCode());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getMediaType());
        sb.append("/"); //$NON-NLS-1$
        sb.append(getMediaSubtype());
        // Appends nothing when there are no parameters, so a bare type renders as just
        // type/subtype.
        sb.append(encodeParams(getMediaParameters()));
        return sb.toString();
    }

    // The Content-Type : header corresponds to text/html; charset=UTF-8;param2="quoted!"

    public static ContentType parse(final String value) {
        // Validation and error handling for malformed header text come from
        // HttpUtilities.parseContentTypeHeader.
        return HttpUtilities.parseContentTypeHeader(value);
    }
}
