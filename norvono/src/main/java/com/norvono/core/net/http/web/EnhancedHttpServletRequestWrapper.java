/*
 * Wraps a servlet request and parses its Content-Type and Accept-family headers on demand. Each
 * result is kept in a field so later calls reuse it. Each Accept getter reads every occurrence of
 * its header, skips blank ones, and lets HttpUtilities append the parsed entries to one list. That
 * list is then sorted highest quality first and stored read-only. getBestSupportedCharset builds
 * on getAcceptableCharsets to pick a charset the running JVM can encode.
 */
package com.norvono.core.net.http.web;

import com.norvono.core.CoreUtilities;
import com.norvono.core.net.http.AcceptableCharset;
import com.norvono.core.net.http.AcceptableContentType;
import com.norvono.core.net.http.AcceptableEncoding;
import com.norvono.core.net.http.AcceptableLanguage;
import com.norvono.core.net.http.ContentType;
import com.norvono.core.net.http.HttpUtilities;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class EnhancedHttpServletRequestWrapper extends HttpServletRequestWrapper implements
        EnhancedHttpServletRequest {

    private static final Logger LOGGER =
            CoreUtilities.getLogger(EnhancedHttpServletRequestWrapper.class);

    /**
     * Null until a Content-Type header has been parsed. With no such header it stays null, and the
     * header is looked up again on each call.
     */
    private ContentType contentType = null;

    /**
     * Each of these four lists is null until its getter first runs. After that it holds a
     * read-only sorted result, which is empty when the header is absent.
     */
    private List<AcceptableCharset> acceptCharsets = null;

    private List<AcceptableEncoding> acceptEncodings = null;

    private List<AcceptableLanguage> acceptLanguages = null;

    private List<AcceptableContentType> acceptContentTypes = null;

    public EnhancedHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public ContentType getParsedContentType() {

        if (contentType == null) {

            String type = getContentType();

            // A missing or blank header leaves contentType null, so the method returns null rather
            // than throwing.
            if (type != null && type.trim().length() > 0) {
                contentType = HttpUtilities.parseContentTypeHeader(type);
            }
        }

        return contentType;
    }

    @SuppressWarnings("unchecked")//$NON-NLS-1$
    @Override
    public List<AcceptableCharset> getAcceptableCharsets() {

        if (acceptCharsets == null) {

            List<AcceptableCharset> tempCharsets = new LinkedList<AcceptableCharset>();

            // getHeaders yields each occurrence separately, so a client that sends Accept-Charset
            // twice has both lines merged into one list.
            Enumeration<String> headers =
                    ((HttpServletRequest) getRequest()).getHeaders("Accept-Charset"); //$NON-NLS-1$

            while (headers.hasMoreElements()) {

                String header = headers.nextElement();

                if (header.trim().length() == 0) {
                    continue;
                }

                HttpUtilities.parseAcceptCharsetHeader(header, tempCharsets);
            }

            // The false flag gives highest-quality-first order, and the early exit in
            // getBestSupportedCharset depends on that order.
            HttpUtilities.sortByQualityFactor(tempCharsets, false);

            // The list is read-only so that no caller can alter the cached result that later calls
            // share.
            acceptCharsets = Collections.unmodifiableList(tempCharsets);
        }

        return acceptCharsets;
    }

    /**
     * Walks the sorted client list. Among entries at the quality of the first usable charset, the
     * last usable one wins. A wildcard seen before any usable charset fixes that quality, so a
     * charset ranked below it returns defaultCharset, as do an empty list and a list with no
     * usable entry. Trace: an unknown charset at q=1, then * at 0.5, then UTF-8 at 0.5. The first
     * is skipped, * sets 0.5, UTF-8 matches it and is returned, and any entry below 0.5 ends the
     * loop.
     */
    @Override
    public String getBestSupportedCharset(final String defaultCharset) {

        final List<AcceptableCharset> clientAcceptSet = getAcceptableCharsets();

        if (clientAcceptSet.size() == 0) {
            return defaultCharset;
        }

        String bestCharset = null;

        BigDecimal bestQualityFactor = null;

        for (AcceptableCharset acceptableCharset : clientAcceptSet) {

            // The client charsets are sorted by quality factor (highest first), so once a
            // candidate falls below the current best quality factor no better match can follow
            if (bestQualityFactor != null
                    && bestQualityFactor.compareTo(acceptableCharset.getQualityFactor()) > 0) {
                break;
            }

            // The wildcard only sets the quality threshold; it never becomes the result
            if ("*".equals(acceptableCharset.getName())) { //$NON-NLS-1$
                // Only a wildcard seen before any charset is chosen sets the threshold. Later ones
                // change nothing.
                if (bestQualityFactor == null) {
                    bestQualityFactor = acceptableCharset.getQualityFactor();
                }
                continue;
            }

            String name = acceptableCharset.getName();

            try {

                // Charset.isSupported throws for a syntactically illegal name instead of returning
                // false, which is why these checks sit inside the try.
                if (!Charset.isSupported(name)) {
                    continue;
                }

                Charset charset = Charset.forName(name);

                // Some charsets can decode but not encode, and a response can't be written in
                // them.
                if (!charset.canEncode()) {
                    continue;
                }

            } catch (Exception e) {
                LOGGER.warning("Ignoring illegal/unsupported charset name specified by client: " //$NON-NLS-1$
                        + name);
                continue;
            }

            // A later usable charset at the same quality replaces this one, because the break
            // fires only on a strictly lower factor.
            bestCharset = name;
            bestQualityFactor = acceptableCharset.getQualityFactor();
        }

        return (bestCharset == null) ? defaultCharset : bestCharset;
    }

    @SuppressWarnings("unchecked")//$NON-NLS-1$
    @Override
    public List<AcceptableLanguage> getAcceptableLanguages() {

        // These are the same lazy steps as in getAcceptableCharsets (gather, skip blanks, parse,
        // sort, cache read-only), applied here to Accept-Language.
        if (acceptLanguages == null) {

            List<AcceptableLanguage> tempLanguages = new LinkedList<AcceptableLanguage>();

            Enumeration<String> headers =
                    ((HttpServletRequest) getRequest()).getHeaders("Accept-Language"); //$NON-NLS-1$

            while (headers.hasMoreElements()) {

                String header = headers.nextElement();

                if (header.trim().length() == 0) {
                    continue;
                }

                HttpUtilities.parseAcceptLanguageHeader(header, tempLanguages);
            }

            HttpUtilities.sortByQualityFactor(tempLanguages, false);

            acceptLanguages = Collections.unmodifiableList(tempLanguages);
        }

        return acceptLanguages;
    }

    @SuppressWarnings("unchecked")//$NON-NLS-1$
    @Override
    public List<AcceptableEncoding> getAcceptableEncodings() {

        // These are the same lazy steps, applied to Accept-Encoding.
        if (acceptEncodings == null) {

            List<AcceptableEncoding> tempEncodings = new LinkedList<AcceptableEncoding>();

            Enumeration<String> headers =
                    ((HttpServletRequest) getRequest()).getHeaders("Accept-Encoding"); //$NON-NLS-1$

            while (headers.hasMoreElements()) {

                String header = headers.nextElement();

                if (header.trim().length() == 0) {
                    continue;
                }

                HttpUtilities.parseAcceptEncodingHeader(header, tempEncodings);
            }

            HttpUtilities.sortByQualityFactor(tempEncodings, false);

            acceptEncodings = Collections.unmodifiableList(tempEncodings);
        }

        return acceptEncodings;
    }

    @SuppressWarnings("unchecked")//$NON-NLS-1$
    @Override
    public List<AcceptableContentType> getAcceptableContentTypes() {

        // These are the same lazy steps, applied to Accept. Each parsed entry becomes an
        // AcceptableContentType.
        if (acceptContentTypes == null) {

            List<AcceptableContentType> tempContentTypes = new LinkedList<AcceptableContentType>();

            Enumeration<String> headers =
                    ((HttpServletRequest) getRequest()).getHeaders("Accept"); //$NON-NLS-1$

            while (headers.hasMoreElements()) {

                String header = headers.nextElement();

                if (header.trim().length() == 0) {
                    continue;
                }

                HttpUtilities.parseAcceptHeader(header, tempContentTypes);
            }

            HttpUtilities.sortByQualityFactor(tempContentTypes, false);

            acceptContentTypes = Collections.unmodifiableList(tempContentTypes);
        }

        return acceptContentTypes;
    }
}
