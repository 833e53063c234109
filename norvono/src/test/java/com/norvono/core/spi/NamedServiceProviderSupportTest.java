/*
 * Exercises NamedServiceProviderSupport, which matches a name against support and exclude
 * patterns. For a supported name it returns a result holding the substitutions; for an excluded or
 * unsupported name it returns null. The default wildcard mode and regex mode are both checked.
 */
package com.norvono.core.spi;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Properties;

import org.junit.Test;

public class NamedServiceProviderSupportTest
{
    private static NamedServiceProviderSupport support(String... settings)
    {
        Properties properties = new Properties();
        // Settings come in key and value pairs. An odd count would fail on settings[i + 1].
        for (int i = 0; i < settings.length; i += 2)
            properties.setProperty(settings[i], settings[i + 1]);
        // Only the key substitute is declared, so the substitute.N settings fill
        // getSubstitute("substitute").
        NamedServiceProviderSupport support = new NamedServiceProviderSupport(Collections.singleton("substitute"));
        support.initialize(properties);
        return support;
    }

    @Test
    public void wildcardPatternsSupportExcludeAndSubstitute()
    {
        NamedServiceProviderSupport support = support("support.1", "app.*", "support.2", "*.db",
            "exclude.1", "app.secret*", "substitute.1", "java:comp/env/!", "substitute.0", "default/*");

        // app.orders matches support.1, and the ! in substitute.1 takes the wildcard part orders.
        assertEquals("java:comp/env/orders", support.processName("app.orders").getSubstitute("substitute"));
        // sales.db matches support.2, which has no substitute.2, so substitute.0 applies. As the
        // expected value shows, its * stands for the whole name, giving default/sales.db.
        assertEquals("default/sales.db", support.processName("sales.db").getSubstitute("substitute"));
        // app.secrets matches app.* but also the exclusion app.secret*, and the exclusion wins.
        assertNull(support.processName("app.secrets"));
        assertNull(support.processName("other"));
    }

    @Test
    public void regexPatternsSupportExcludeAndSubstitute()
    {
        NamedServiceProviderSupport support = support("pattern-mode", "regex", "support.1", "(.*)\\.svc",
            "exclude.1", "internal\\..*", "substitute.1", "$1-impl");

        // $1 is the first regex group, db, so the result is db-impl.
        assertEquals("db-impl", support.processName("db.svc").getSubstitute("substitute"));
        assertNull(support.processName("internal.db.svc"));
        // db.service has no .svc ending, so no support pattern matches it.
        assertNull(support.processName("db.service"));
        // A null name is not treated as unsupported: it throws NullPointerException.
        try { support.processName(null); fail(); } catch (NullPointerException expected) { }
    }
}
