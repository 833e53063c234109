/*
 * Tests the web service security layer in two ways. The access-restriction filter is run directly
 * on dynamic-proxy doubles of the servlet objects. Authentication, authorization and an
 * authenticator loaded from an extension jar are tested end to end: each test starts a
 * WebAppTestServer with its own Properties and calls it over HTTP, and the server is stopped after
 * each test. Helper methods build the proxies, Basic credentials and temporary password and policy
 * files that the tests feed in.
 */
package com.norvono.app.webservice;

import static com.norvono.app.webservice.WebAppTestServer.body;
import static com.norvono.app.webservice.WebAppTestServer.call;
import static com.norvono.app.webservice.WebAppTestServer.envelope;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvono.app.webservice.security.Authenticator;
import com.norvono.app.webservice.security.RequestContext;
import com.norvono.app.webservice.security.UserAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebServiceSecurityTest
{
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so password, policy
     * and extension files never leak between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Runs after every test, even a failing one, so the next test can start the server with its
     * own properties.
     */
    @After
    public void stop() throws Exception { WebAppTestServer.stop(); }

    /** A test double answering each call with answer(method name, args). */
    interface Answer { Object of(String method, Object[] args); }

    /**
     * Every call on the proxy goes to the Answer by method name and arguments, and the Answer's
     * result is returned as is. For example, an Answer returning null for a method with a
     * primitive return type makes that call throw NullPointerException.
     */
    static <T> T fake(Class<T> type, Answer answer)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
            (proxy, m, args) -> answer.of(m.getName(), args)));
    }

    static String basic(String user, String password)
    {
        // The header value is "Basic " followed by the Base64 of the UTF-8 bytes of
        // "user:password".
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes the text, UTF-8 encoded, into a new temporary file and returns it; the tests use it
     * for password and policy files.
     */
    File file(String text) throws Exception
    {
        File f = temp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Runs WebServiceUtilitiesFilter on a request double; true if it let the request through. */
    static boolean filterPasses(String restriction, String scheme, String localAddr) throws Exception
    {
        Properties p = new Properties();
        p.setProperty("pipelineURL", "http://127.0.0.1:1/");
        p.setProperty("accessRestriction", restriction);
        WebServiceUtilities utilities = new WebServiceUtilities(p);
        // getAttribute returns the utilities whatever attribute name is asked for, so the filter
        // finds its WebServiceUtilities through the context; every other method returns null.
        ServletContext context = fake(ServletContext.class, (m, a) -> m.equals("getAttribute") ? utilities : null);
        WebServiceUtilitiesFilter filter = new WebServiceUtilitiesFilter();
        // Every FilterConfig method returns the context, so getServletContext yields the double
        // above.
        filter.init(fake(FilterConfig.class, (m, a) -> context));
        // One-element arrays let the lambdas record the sendError status and whether the chain
        // ran, since captured locals must be effectively final.
        int[] status = { 0 };
        boolean[] passed = { false };
        // The request double answers only getScheme and getLocalAddr; every other request method
        // returns null.
        filter.doFilter(
            fake(HttpServletRequest.class, (m, a) -> m.equals("getScheme") ? scheme : m.equals("getLocalAddr") ? localAddr : null),
            fake(HttpServletResponse.class, (m, a) -> { if (m.equals("sendError")) status[0] = (Integer)a[0]; return null; }),
            (request, response) -> passed[0] = true);
        assertEquals(passed[0] ? 0 : 403, status[0]);
        return passed[0];
    }

    @Test
    public void accessRestrictions() throws Exception
    {
        // NONE passes plain http. SECURE needs https unless the local address is 127.0.0.1. LOCAL
        // refuses a non-loopback address even over https, and it accepts the IPv6 loopback.
        assertTrue(filterPasses("NONE", "http", "192.0.2.7"));
        assertFalse(filterPasses("SECURE", "http", "192.0.2.7"));
        assertTrue(filterPasses("SECURE", "https", "192.0.2.7"));
        assertTrue(filterPasses("SECURE", "http", "127.0.0.1"));
        assertFalse(filterPasses("LOCAL", "https", "192.0.2.7"));
        assertTrue(filterPasses("LOCAL", "http", "0:0:0:0:0:0:0:1"));
    }

    @Test
    public void authenticationChallengesRejectsAndKeepsTheAccountInTheSession() throws Exception
    {
        Properties p = new Properties();
        p.setProperty("authenticate", "ALWAYS");
        p.setProperty("authorize", "NEVER");
        String url = WebAppTestServer.start(p) + "/soap/SRDWebService";
        HttpURLConnection c = call("GET", url, null);
        // With authentication always on, a request without credentials gets a 401 and a Basic
        // challenge for the realm checked below.
        assertEquals(401, c.getResponseCode());
        assertEquals("Basic realm=\"EAS-WS\"", c.getHeaderField("WWW-Authenticate"));
        // Wrong credentials get 403 rather than a second challenge; no password file is configured
        // here, and demo/demo is the pair that is accepted.
        assertEquals(403, call("GET", url, null, "Authorization", basic("demo", "wrong")).getResponseCode());
        c = call("GET", url, null, "Authorization", basic("demo", "demo"));
        assertEquals(200, c.getResponseCode());
        // Keeps only the cookie's name=value part, dropping attributes such as Path.
        String session = c.getHeaderField("Set-Cookie").split(";")[0];
        // The replayed session cookie alone, with no Authorization header, is enough, which shows
        // the account is kept in the session.
        assertEquals(200, call("GET", url, null, "Cookie", session).getResponseCode());
    }

    @Test
    public void authorizationFollowsThePolicyPerOperation() throws Exception
    {
        Properties p = new Properties();
        p.setProperty("authenticate", "ALWAYS");
        p.setProperty("authorize", "ALWAYS");
        // Each line in the password file holds user, password and group, separated by colons; here
        // ann is in the loaders group.
        p.setProperty("authenticator.passwordFile", file("ann:pw:loaders\n").getPath());
        // The policy names only the loadRecord operation, granted to the loaders group.
        p.setProperty("authorizer.policyFile", file("SOAPWS.SRDWebService.SRDWebService.loadRecord=loaders\n").getPath());
        String url = WebAppTestServer.start(p) + "/soap/SRDWebService";
        String ann = basic("ann", "pw");
        HttpURLConnection c = call("POST", url, envelope("<UMF_ENTITY><NAME>Ann</NAME></UMF_ENTITY>"), "Authorization", ann);
        // The entity envelope reaches loadRecord, which ann may call, and the reply carries the
        // new entity's id.
        assertTrue(body(c).contains("<entityID>1</entityID>"));
        // The search envelope maps to another operation that no policy rule grants, so ann is
        // refused with 403.
        assertEquals(403, call("POST", url, envelope("<ns:process><UMF_SEARCH/></ns:process>"), "Authorization", ann).getResponseCode());
    }

    @Test
    public void policyRules() throws Exception
    {
        PolicyFileAuthorizer authorizer = new PolicyFileAuthorizer();
        Properties p = new Properties();
        // The rules are: a prefix rule for users, a longer prefix granted to nobody (empty right
        // side), an exact name for admins, and a catch-all granting anyone.
        p.setProperty("policyFile", file("SOAPWS.S.*=users\nSOAPWS.S.P.*=\nSOAPWS.S.Q.op=admins\n*=*\n").getPath());
        authorizer.initialize(p);
        // Every RequestContext method returns the account, so the authorizer sees user u in group
        // users; the nobody double returns null everywhere.
        RequestContext user = fake(RequestContext.class, (m, a) -> new UserAccount("u", Collections.singleton("users")));
        RequestContext nobody = fake(RequestContext.class, (m, a) -> null);
        // SOAPWS.S.Q.other matches only the SOAPWS.S.* prefix, which grants users.
        assertTrue(authorizer.authorize(user, "SOAPWS.S.Q.other"));
        assertFalse(authorizer.authorize(user, "SOAPWS.S.Q.op"));       // an exact name beats the prefixes
        assertFalse(authorizer.authorize(user, "SOAPWS.S.P.op"));       // the longest prefix wins; empty = nobody
        assertFalse(authorizer.authorize(nobody, "SOAPWS.S.Q.other"));  // groups need an account
        assertTrue(authorizer.authorize(nobody, "OTHER.x"));            // * = anyone
        p.setProperty("policyFile", file("SOAPWS.*.op=users\n").getPath());
        // A wildcard in the middle of a name is rejected when the policy is loaded, not when a
        // request is checked.
        try { authorizer.initialize(p); fail(); } catch (IllegalArgumentException expected) { }
    }

    @Test
    public void authenticatorFromAnExtensionJar() throws Exception
    {
        File src = temp.newFolder("src"), ext = temp.newFolder("ext");
        File java = new File(src, "HeaderAuthenticator.java");
        Files.write(java.toPath(), ("package ext; import com.norvono.app.webservice.security.*;"
            + "public class HeaderAuthenticator implements Authenticator {"
            + " public void initialize(java.util.Properties p) { }"
            + " public boolean isChallengingClient() { return false; }"
            + " public UserAccount authenticate(RequestContext c) { String u = c.getHeaderValue(\"X-User\"); return u == null ? null : new UserAccount(u); }"
            + " public void destroy() { } }").getBytes(StandardCharsets.UTF_8));
        // The classpath entry (directory or jar) that holds Authenticator, so the generated source
        // can compile against the security interfaces.
        String cp = new File(Authenticator.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // This needs a JDK: getSystemJavaCompiler returns null on a bare JRE. A return value of 0
        // means the compilation succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp, "-d", src.getPath(), java.getPath()));
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(ext, "auth.jar"))))
        {
            // The entry path must follow the class's package, ext, for the class to load from the
            // jar.
            jar.putNextEntry(new ZipEntry("ext/HeaderAuthenticator.class"));
            jar.write(Files.readAllBytes(new File(src, "ext/HeaderAuthenticator.class").toPath()));
        }
        Properties p = new Properties();
        p.setProperty("extensionDir", ext.getPath());
        p.setProperty("authenticate", "ALWAYS");
        p.setProperty("authenticator", "ext.HeaderAuthenticator");
        String url = WebAppTestServer.start(p) + "/soap/SRDWebService";
        // Without the X-User header the authenticator returns null and does not challenge, and the
        // request gets 403.
        assertEquals(403, call("GET", url, null).getResponseCode());
        assertEquals(200, call("GET", url, null, "X-User", "carl").getResponseCode());
    }
}
