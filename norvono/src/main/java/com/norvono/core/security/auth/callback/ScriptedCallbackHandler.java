package com.norvono.core.security.auth.callback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.LanguageCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * This class may be used as a callback handler in situations where the
 * application knows in advance the various inputs that will be necessary to
 * satisfy the callbacks.
 */
public class ScriptedCallbackHandler implements CallbackHandler
{

    /**
     * Maps each supported callback class to the handler method of this class that satisfies it,
     * and handle dispatches through this map. A new callback type needs both a handler method and
     * an entry here.
     */
    private static final Map CALLBACK_MAP;
    /**
     * Maps each callback class to its getPrompt accessor, or to null where isSupported does not
     * read the prompt. For a null entry, only the class default decides support.
     */
    private static final Map PROMPT_MAP;

    /**
     * Per-class default values, used when no prompt-specific value matches. A key present with a
     * null value still counts as scripted, and it makes the handler fall back to the callback's
     * own default.
     */
    private Map defaultMap = null;
    /**
     * Per-class maps from prompt to value, and a prompt-specific value wins over the default. The
     * inner maps are TreeMaps keyed by non-null prompts, so a prompt must match exactly.
     */
    private Map promptMap = null;

    static
    {
        Map cbMap = new HashMap();
        Map pMap = new HashMap();
        try
        {
            Method m1, m2, m3, m4, m5, m6, m7;

            Class cls = ScriptedCallbackHandler.class;

            // getDeclaredMethod finds only methods declared in this class. Renaming a handler or
            // changing its parameter type makes class initialization fail.
            m1 = cls.getDeclaredMethod("handleNameCallback", new Class[]
                                       { NameCallback.class });
            m2 = cls.getDeclaredMethod("handlePasswordCallback", new Class[]
                                       { PasswordCallback.class });
            m3 = cls.getDeclaredMethod("handleChoiceCallback", new Class[]
                                       { ChoiceCallback.class });
            m4 = cls.getDeclaredMethod("handleConfirmationCallback", new Class[]
                                       { ConfirmationCallback.class });
            m5 = cls.getDeclaredMethod("handleLanguageCallback", new Class[]
                                       { LanguageCallback.class });
            m6 = cls.getDeclaredMethod("handleTextInputCallback", new Class[]
                                       { TextInputCallback.class });
            m7 = cls.getDeclaredMethod("handleTextOutputCallback", new Class[]
                                       { TextOutputCallback.class });

            cbMap.put(NameCallback.class, m1);
            cbMap.put(PasswordCallback.class, m2);
            cbMap.put(ChoiceCallback.class, m3);
            cbMap.put(ConfirmationCallback.class, m4);
            cbMap.put(LanguageCallback.class, m5);
            cbMap.put(TextInputCallback.class, m6);
            cbMap.put(TextOutputCallback.class, m7);

            m1 = NameCallback.class.getMethod("getPrompt");
            // LanguageCallback and TextOutputCallback get no accessor, so isSupported checks only
            // their defaults.
            m2 = PasswordCallback.class.getMethod("getPrompt");
            m3 = ChoiceCallback.class.getMethod("getPrompt");
            m4 = ConfirmationCallback.class.getMethod("getPrompt");
            m5 = null;
            m6 = TextInputCallback.class.getMethod("getPrompt");
            m7 = null;

            pMap.put(NameCallback.class, m1);
            pMap.put(PasswordCallback.class, m2);
            pMap.put(ChoiceCallback.class, m3);
            pMap.put(ConfirmationCallback.class, m4);
            pMap.put(LanguageCallback.class, m5);
            pMap.put(TextInputCallback.class, m6);
            pMap.put(TextOutputCallback.class, m7);
        }
        catch (Exception e)
        {
            // Any lookup failure makes the class unusable, and the error is raised on its first
            // use.
            throw(new ExceptionInInitializerError(e));
        }
        finally
        {
            // Assigned in finally so the compiler sees both static finals assigned on every path,
            // including the one that throws. After initialization both maps are read-only and
            // shared by all instances.
            CALLBACK_MAP = Collections.unmodifiableMap(cbMap);
            PROMPT_MAP = Collections.unmodifiableMap(pMap);
        }
    }

/*******************************************************************************
 * Creates an instance of this class.
 ******************************************************************************/
public ScriptedCallbackHandler ()
    {
        // Scripts are kept per instance, so values scripted on one handler never affect another.
        this.defaultMap = new HashMap();
        this.promptMap = new HashMap();
    }

/*******************************************************************************
 * Adds the specified callback value to the internal map as a default.  This
 * callback value will be used to retrieve the user name to satisfy all
 * instances of a {@link javax.security.auth.callback.NameCallback} as long as
 * there is not a more specific callback value mapped to the NameCallback
 * prompt (see {@link #scriptNameCallback(java.lang.String, java.lang.String)}.
 *
 * @param  userName  the user name to use as the value to get when satisfying
 *                   the callback.
 ******************************************************************************/
public void scriptNameCallback (String userName)
    {
        // A null user name is accepted, and it makes handleNameCallback use the callback's default
        // name.
        this.scriptCallback(NameCallback.class, null, userName);
    }

/*******************************************************************************
 * Adds the specified callback value to the internal map as an explicit entry
 * for the callback prompt and class.  This callback value will be used to
 * retrieve the user name to satisfy all instances of a
 * {@link javax.security.auth.callback.NameCallback} with the specified prompt.
 *
 * @param  prompt    the prompt used in callbacks that should result in our
 *                   user name callback value being retrieved.  This may not be
 *                   <b>null</b>.  Use {@link
 *                   #scriptNameCallback(java.lang.String)} to configure a
 *                   default callback value rather than using a <b>null</b>
 *                   here.
 * @param  userName  the user name to use as the value to get when satisfying
 *                   a callback with the specified prompt.
 *
 * @exception  NullPointerException - if the specified prompt is <b>null</b>.
 ******************************************************************************/
public void scriptNameCallback (String prompt, String userName)
        throws NullPointerException
    {
        // Without this check, a null prompt would reach scriptCallback and silently replace the
        // default value instead.
        if (prompt == null)
        {
            throw(new NullPointerException (
                    "The specified prompt may not be null."));
        }

        this.scriptCallback(NameCallback.class, prompt, userName);
    }

/*******************************************************************************
 * Adds the specified callback value to the internal map as a default.  This
 * callback value will be used to retrieve the password to satisfy all
 * instances of a {@link javax.security.auth.callback.PasswordCallback} as long
 * as there is not a more specific callback value mapped to the PasswordCallback
 * prompt (see {@link
 * #scriptPasswordCallback(java.lang.String, java.lang.String)}.
 *
 * @param  password  the password to use as the value to get when satisfying
 *                   the callback.  This may <b>not</b> be <b>null</b>.
 *
 * @exception  NullPointerException - if the specified password is <b>null</b>.
 ******************************************************************************/
public void scriptPasswordCallback (String password)
        throws NullPointerException
    {
        // Rejected because handlePasswordCallback calls toCharArray on the scripted value. Both
        // password setters reject null, so that value is never null.
        if (password == null)
        {
            throw(new NullPointerException (
                    "The specified password may not be null."));
        }

        this.scriptCallback(PasswordCallback.class, null, password);
    }

/*******************************************************************************
 * Adds the specified callback value to the internal map as an explicit entry
 * for the callback prompt and class.  This callback value will be used to
 * retrieve the password to satisfy all instances of a
 * {@link javax.security.auth.callback.PasswordCallback} with the specified
 * prompt.
 *
 * @param  prompt    the prompt used in callbacks that should result in our
 *                   password callback value being retrieved.  This may not be
 *                   <b>null</b>.  Use {@link #scriptPasswordCallback(java.lang
 *                   .String)} to configure a default callback value rather than
 *                   using a <b>null</b> here.
 * @param  password  the password to use as the value to get when satisfying
 *                   a callback with the specified prompt.  This may not be
 *                   <b>null</b>.
 *
 * @exception  NullPointerException - if the specified prompt or password is
 *                                    <b>null</b>.
 ******************************************************************************/
public void scriptPasswordCallback (String prompt, String password)
        throws NullPointerException
    {
        if ((prompt == null) || (password == null))
        {
            // The message shows a non-null password only as a mask, so its text never appears in
            // the exception.
            throw(new NullPointerException (
                    "Neither the specified prompt, or the specified password "
                    + "may be null.  prompt=[ " + prompt + " ], " + "password"
                    + "=[ " + ((password == null) ? password : "******")
                    + " ]"));
        }

        this.scriptCallback(PasswordCallback.class, prompt, password);
    }

/*******************************************************************************
 * Adds the specified callback value to the internal map as a default.  This
 * callback value will be used to retrieve the choice for all instances of
 * a {@link javax.security.auth.callback.ChoiceCallback} as long as there
 * is not a more specific callback value mapped to the ChoiceCallback prompt
 * (see {@link #scriptChoiceCallback(java.lang.String, java.lang.String (only
 * the java.lang.String parameter)}.
 *
 * @param  choice  the choice to use as the value to get when satisfying
 *                 the callback.
 ******************************************************************************/
public void scriptChoiceCallback (String choice)
    {
        this.scriptCallback(ChoiceCallback.class, null, choice);
    }

/*******************************************************************************
 * Adds the specified callback default values to the internal map as a default.
 * This callback value will be used to retrieve the choices for all instances of
 * a {@link javax.security.auth.callback.ChoiceCallback} as long as there
 * is not a more specific callback value mapped to the ChoiceCallback prompt
 * (see {@link #scriptChoiceCallback(java.lang.String, java.lang.String (only
 * the java.lang.String parameter)}.
 *
 * @param  choices  the array of choices to use as the value to get when
 *                  satisfying the callback.
 *
 * @exception  NullPointerException - if any of the elements of the specified
 *                                    array is <b>null</b>.
 ******************************************************************************/
public void scriptChoiceCallback (String[] choices)
        throws NullPointerException
    {
        // A null array fails here with a NullPointerException when its length is read. A null
        // element could never match a callback choice, so it is rejected now rather than failing
        // later when the callback is handled.
        for (int i = 0; i < choices.length; i++)
        {
            if (choices[i] == null)
            {
                throw(new NullPointerException (
                        "The specified array of choices cannot contain a null "
                        + "element.  elementIndex=[ " + i + " ]"));
            }
        }

        // The array is stored as given, so later changes to it by the caller alter what gets
        // selected.
        this.scriptCallback(ChoiceCallback.class, null, choices);
    }

/*******************************************************************************
 * Adds the specified callback value to the internal map as an explicit entry
 * for the callback prompt and class.  This callback value will be used to
 * retrieve the choice to satisfy all instances of a
 * {@link javax.security.auth.callback.ChoiceCallback} with the specified
 * prompt.
 * <p>
 * The proper morphology of this method is <i>addChoiceCallback(prompt, choice)
 * </i>; however, to present a consistent interface and because the option list
 * can come after the prompt in the callback constructor, as well as to support
 * multi-valued choices, the methods that specify the prompt are overloaded like
 * so:
 * <pre>
 *   scriptNameCallback(&lt;prompt&gt;, &lt;label&gt;);
 *   scriptPasswordCallback(&lt;prompt&gt;, &lt;label&gt;);
 *   scriptChoiceCallback(&lt;option&gt;)
 *   scriptChoiceCallback(&lt;prompt&gt;, &lt;option&gt;)
 *   scriptChoiceCallback(&lt;prompt&gt;, &lt;options&gt;)
 *   scriptConfirmationCallback(&lt;option&gt;)
 *   scriptConfirmationCallback(&lt;prompt&gt;, &lt;option&gt;)
 *   scriptTextInputCallback(&lt;text&gt;)
 *   scriptTextInputCallback(&lt;prompt&gt;, &lt;text&gt;)
 * </pre>
 *
 * @param  prompt  the prompt used in callbacks that should result in our
 *                 choice callback value being retrieved.  This may not be
 *                 <b>null</b>.  Use {@link #scriptChoiceCallback(java.lang
 *                 .String)} to configure a default callback value rather than
 *                 using a <b>null</b> here.
 * @param  choice  the choice to use as the value to get when satisfying
 *                 a callback with the specified prompt.
 *
 * @exception  NullPointerException - if the specified prompt is <b>null</b>.
 ******************************************************************************/
public void scriptChoiceCallback (String prompt, String choice)
        throws NullPointerException
    {
        if (prompt == null)
        {
            throw(new NullPointerException (
                    "The specified prompt may not be null."));
        }

        // A null choice is accepted, and it selects the callback's default choice.
        this.scriptCallback(ChoiceCallback.class, prompt, choice);
    }

/*******************************************************************************
 * Adds the specified callback value to the internal map as an explicit entry
 * for the callback prompt and class.  This callback value will be used to
 * retrieve the choices to satisfy all instances of a
 * {@link javax.security.auth.callback.ChoiceCallback} with the specified
 * prompt.
 *
 * @param  prompt   the prompt used in callbacks that should result in our
 *                  choice callback values being retrieved.  This may not be
 *                  <b>null</b>.  Use {@link #scriptChoiceCallback(java.lang
 *                  .String)} to configure a default callback value rather than
 *                  using a <b>null</b> here.
 * @param  choices  the choices to use as the value to get when
 *                  satisfying a callback with the specified prompt.
 *
 * @exception  NullPointerException - if the specified prompt is <b>null</b> or
 *                                    if any of the elements of the specified
 *                                    array is <b>null</b>.
 ******************************************************************************/
public void scriptChoiceCallback (String prompt, String[] choices)
        throws NullPointerException
    {
        if (prompt == null)
        {
            throw(new NullPointerException (
                    "The specified prompt may not be null."));
        }
        for (int i = 0; i < choices.length; i++)
        {
            if (choices[i] == null)
            {
                throw(new NullPointerException (
                        "The specified array of choices cannot contain a null "
                        + "element.  elementIndex=[ " + i + " ]"));
            }
        }

        this.scriptCallback(ChoiceCallback.class, prompt, choices);
    }

/*******************************************************************************
 * Adds the specified callback value to the internal map as a default.  This
 * callback value will be used to retrieve the confirmation option for all
 * instances of a {@link javax.security.auth.callback.ConfirmationCallback} as
 * long as there is not a more specific callback value mapped to the
 * ConfirmationCallback prompt (see {@link #scriptConfirmationCallback(java.lang
 * .String, java.lang.String}.
 *
 * @param  option  the confirmation option to use as the value to get when
 *                 satisfying the callback.
 ******************************************************************************/
public void scriptConfirmationCallback (String option)
    {
        // A null option is accepted, and it selects the callback's default option.
        this.scriptCallback(ConfirmationCallback.class, null, option);
    }

/*******************************************************************************
 * Adds the specified callback value to the internal map as an explicit entry
 * for the callback prompt and class.  This callback value will be used to
 * retrieve the option to satisfy all instances of a
 * {@link javax.security.auth.callback.ConfirmationCallback} with the specified
 * prompt.
 *
 * @param  prompt  the prompt used in callbacks that should result in our
 *                 option callback value being retrieved.  This may not be
 *                 <b>null</b>.  Use {@link #scriptConfirmationCallback
 *                 (java.lang.String)} to configure a default callback value
 *                 rather than using a <b>null</b> here.
 * @param  option  the option to use as the value to get when satisfying
 *                 a callback with the specified prompt.
 *
 * @exception  NullPointerException - if the specified prompt is <b>null</b>.
 ******************************************************************************/
public void scriptConfirmationCallback (String prompt, String option)
        throws NullPointerException
    {
        if (prompt == null)
        {
            throw(new NullPointerException (
                    "The specified prompt may not be null."));
        }

        this.scriptCallback(ConfirmationCallback.class, prompt, option);
    }

/*******************************************************************************
 * Adds the specified callback value to the internal map as a default.  This
 * callback value will be used to retrieve the locale for all instances of a
 * {@link javax.security.auth.callback.LanguageCallback}.
 *
 * @param  locale  the locale to use as the value to get when satisfying
 *                 the callback.
 ******************************************************************************/
public void scriptLanguageCallback (Locale locale)
    {
        // A null locale is accepted and is resolved to Locale.getDefault only when the callback is
        // handled.
        this.scriptCallback(LanguageCallback.class, null, locale);
    }

/*******************************************************************************
 * Adds the specified callback value to the internal map as a default.  This
 * callback value will be used to retrieve the text for all
 * instances of a {@link javax.security.auth.callback.TextInputCallback} as long
 * as there is not a more specific callback value mapped to the TextInputCallback
 * prompt (see {@link #scriptTextInputCallback(java.lang.String, java.lang.String
 * (only the java.lang.String parameter)}.
 *
 * @param  text  the text to use as the value to get when satisfying the
 *               callback.
 ******************************************************************************/
public void scriptTextInputCallback (String text)
    {
        // Null text is accepted, and it makes the callback use its default text.
        this.scriptCallback(TextInputCallback.class, null, text);
    }

/*******************************************************************************
 * Adds the specified callback value to the internal map as an explicit entry
 * for the callback prompt and class.  This callback value will be used to
 * retrieve the input text to satisfy all instances of a
 * {@link javax.security.auth.callback.TextInputCallback} with the specified
 * prompt.
 *
 * @param  prompt  the prompt used in callbacks that should result in our
 *                 text input callback value being retrieved.  This may not be
 *                 <b>null</b>.  Use {@link #scriptTextInputCallback(java.lang
 *                 .String)} to configure a default callback value rather than
 *                 using a <b>null</b> here.
 * @param  text    the text to use as the value to get when satisfying
 *                 a callback with the specified prompt.
 *
 * @exception  NullPointerException - if the specified prompt is <b>null</b>.
 ******************************************************************************/
public void scriptTextInputCallback (String prompt, String text)
        throws NullPointerException
    {
        if (prompt == null)
        {
            throw(new NullPointerException (
                    "The specified prompt may not be null."));
        }

        this.scriptCallback(TextInputCallback.class, prompt, text);
    }

/*******************************************************************************
 * Do the actual act of adding the values to the internal maps.
 *
 * @param  callbackClass  the class of callback that should result in
 *                        callbackValue being the value returned by the
 *                        associated gets.
 * @param  prompt         the callback prompt.  Specify null if this value
 *                        should be used if there is not another more specific
 *                        callbackValue mapped to this type of callback.
 * @param  callbackValue  the callback value to be retrieved for callbacks
 *                        of the specified class and prompt.
 ******************************************************************************/
private void scriptCallback (Class callbackClass, String prompt,
                              Object callbackValue)
    {
        // A null prompt marks the value as the class default. Scripting the same class and prompt
        // again replaces the earlier value.
        if (prompt == null)
        {
            this.defaultMap.put(callbackClass, callbackValue);
        }
        else
        {
            Map callbackMap = (Map) this.promptMap.get(callbackClass);
            if (callbackMap == null)
            {
                // With natural ordering a TreeMap cannot hold a null key, and the public setters
                // ensure none arrives by rejecting null prompts.
                callbackMap = new TreeMap();
                this.promptMap.put(callbackClass, callbackMap);
            }
            callbackMap.put(prompt, callbackValue);
        }
    }

/*******************************************************************************
 * Handles an array of callbacks.
 *
 * @param  callbacks  array of callbacks to handle.
 *
 * @exception  UnsupportedCallbackException - if at least one callback in the
 *                                            specified array cannot be handled.
 ******************************************************************************/
@Override
public void handle (Callback[] callbacks)
        throws UnsupportedCallbackException
    {
        // Callbacks are handled in array order, and the loop stops at the first failure. Callbacks
        // before the failing one have already been filled in.
        for (int i = 0; i < callbacks.length; i++)
        {
            Callback callback = callbacks[i];
            // The lookup uses the callback's class or its nearest registered superclass, so
            // subclasses of the standard callbacks are handled too.
            Method m = this.getCallbackMethod(callback);
            if (m == null)
            {
                throw(new UnsupportedCallbackException (
                        callback, "At least one callback in the specified "
                                  + "array is not supported.  index=[ " + i
                                  + " ]"));
            }

            try
            {
                Object[] params = new Object[]
                                  { callback };
                try
                {
                    // Method.invoke dispatches virtually, so if a subclass overrides a handler
                    // method, its override is the one called.
                    m.invoke(this, params);
                }
                catch (InvocationTargetException ite)
                {
                    // Unwrapped so an UnsupportedCallbackException or runtime exception thrown by
                    // a handler reaches the caller unchanged, not wrapped in
                    // InvocationTargetException.
                    throw(ite.getCause());
                }
            }
            catch (UnsupportedCallbackException uce)
            {
                throw(uce);
            }
            catch (RuntimeException re)
            {
                throw(re);
            }
            catch (Error e)
            {
                throw(e);
            }
            catch (Throwable t)
            {
                // Any other checked throwable, such as a reflection access failure, is wrapped
                // because handle may declare only UnsupportedCallbackException.
                throw(new RuntimeException ("Failed to handle callback.", t));
            }
        }
    }

/*******************************************************************************
 * Returns the handler method registered for the class of the specified
 * callback or its nearest registered superclass, or <b>null</b> if none.
 ******************************************************************************/
protected Method getCallbackMethod (Callback callback)
    {
        Method m = null;
        Class cbClass = callback.getClass();
        // The walk ends when getSuperclass returns null above Object. An unregistered class yields
        // null, which handle reports as unsupported.
        while ((cbClass != null) && (m == null))
        {
            m = (Method) this.CALLBACK_MAP.get(cbClass);
            cbClass = cbClass.getSuperclass();
        }
        return(m);
    }

/*******************************************************************************
 * Works like {@link #getCallbackMethod(javax.security.auth.callback.Callback)},
 * except the Class is returned, not the associated handler Method.
 ******************************************************************************/
protected Class getSupportedClass (Callback callback)
    {
        Method m = null;
        Class cbClass = callback.getClass();
        Class supportedClass = null;
        // The class returned is the registered ancestor, which is the key used in defaultMap and
        // promptMap. A subclass callback is therefore checked against its base type's scripts.
        while ((cbClass != null) && (m == null))
        {
            m = (Method) this.CALLBACK_MAP.get(cbClass);
            if (m != null)
            {
                supportedClass = cbClass;
            }
            cbClass = cbClass.getSuperclass();
        }
        return(supportedClass);
    }

/*******************************************************************************
 * @exception  UnsupportedCallbackException - if callback cannot be handled
 *                                            because no values have been
 *                                            scripted for the callback.
 ******************************************************************************/
protected void handleNameCallback (NameCallback callback)
        throws NullPointerException, UnsupportedCallbackException
    {
        if (callback == null)
        {
            throw(new NullPointerException (
                    "The specified callback cannot be null."));
        }

        String prompt = callback.getPrompt();
        Map callbackValueMap = null;
        // A callback with a null prompt can never match a prompt entry, so it goes straight to the
        // default.
        if (prompt != null)
        {
            callbackValueMap = (Map) this.promptMap.get(NameCallback.class);
        }
        String val = null;
        // containsKey is used rather than a null check on get, so a value scripted as null still
        // counts as scripted and selects the default name below.
        if ((callbackValueMap != null) && callbackValueMap.containsKey(prompt))
        {
            val = (String) callbackValueMap.get(prompt);
        }
        else if (this.defaultMap.containsKey(NameCallback.class))
        {
            val = (String) this.defaultMap.get(NameCallback.class);
        }
        else
        {
            throw(new UnsupportedCallbackException (
                    callback, "The specified NameCallback could not be "
                              + "handled.  prompt=[ " + prompt + " ]"));
        }

        // A null scripted value falls back to the callback's default name.
        if (val != null)
        {
            callback.setName(val);
        }
        else
        {
            callback.setName(callback.getDefaultName());
        }
    }

/*******************************************************************************
 * @exception  UnsupportedCallbackException - if callback cannot be handled
 *                                            because no values have been
 *                                            scripted for the callback.
 ******************************************************************************/
protected void handlePasswordCallback (PasswordCallback callback)
        throws NullPointerException, UnsupportedCallbackException
    {
        if (callback == null)
        {
            throw(new NullPointerException (
                    "The specified callback cannot be null."));
        }

        String prompt = callback.getPrompt();
        Map callbackValueMap = null;
        if (prompt != null)
        {
            callbackValueMap = (Map) this.promptMap.get(PasswordCallback.class);
        }
        String val = null;
        if ((callbackValueMap != null) && callbackValueMap.containsKey(prompt))
        {
            val = (String) callbackValueMap.get(prompt);
        }
        else if (this.defaultMap.containsKey(PasswordCallback.class))
        {
            val = (String) this.defaultMap.get(PasswordCallback.class);
        }
        else
        {
            throw(new UnsupportedCallbackException (
                    callback, "The specified PasswordCallback could not be "
                              + "handled.  prompt=[ " + prompt + " ]"));
        }

        // val cannot be null here, because both password setters reject null values.
        callback.setPassword(val.toCharArray());
    }

/*******************************************************************************
 * @exception  UnsupportedCallbackException - if callback cannot be handled
 *                                            because no values have been
 *                                            scripted for the callback.
 ******************************************************************************/
protected void handleChoiceCallback (ChoiceCallback callback)
        throws NullPointerException, UnsupportedCallbackException
    {
        if (callback == null)
        {
            throw(new NullPointerException (
                    "The specified callback cannot be null."));
        }

        String prompt = callback.getPrompt();
        Map callbackValueMap = null;
        if (prompt != null)
        {
            callbackValueMap = (Map) this.promptMap.get(ChoiceCallback.class);
        }
        // Held as Object because a choice script may be a single String or a String array.
        Object val = null;
        if ((callbackValueMap != null) && callbackValueMap.containsKey(prompt))
        {
            val = callbackValueMap.get(prompt);
        }
        else if (this.defaultMap.containsKey(ChoiceCallback.class))
        {
            val = this.defaultMap.get(ChoiceCallback.class);
        }
        else
        {
            throw(new UnsupportedCallbackException (
                    callback, "The specified ChoiceCallback could not be "
                              + "handled.  prompt=[ " + prompt + " ]"));
        }

        // A single string selects the first callback choice equal to it. If nothing matches, this
        // is an error, not a fallback to the default choice.
        if ((val != null) && (val instanceof String))
        {
            String[] choices = callback.getChoices();
            for (int i = 0; i < choices.length; i++)
            {
                if (choices[i].equals(val))
                {
                    callback.setSelectedIndex(i);
                    return;
                }
            }
            throw(new UnsupportedCallbackException (
                    callback, "The specified ChoiceCallback did not have "
                              + "the choice that was equal to the configured "
                              + "choice.  configuredChoice=[ " + val + " ]"));
        }
        else if ((val != null) && (val instanceof String[]))
        {
            // Each scripted choice becomes the index of the first equal callback choice, kept in
            // scripted order. For callback choices {"a","b","c"} and a script of {"c","a"}, the
            // selection is {2, 0}. Duplicate scripted choices give duplicate indexes.
            String[] stringChoices = (String[]) val;
            int[] valChoices = new int[stringChoices.length];
            int valInd = 0;
            String[] choices = callback.getChoices();
            for (int i = 0; i < stringChoices.length; i++)
            {
                for (int j = 0; j < choices.length; j++)
                {
                    if (choices[j].equals(stringChoices[i]))
                    {
                        valChoices[valInd++] = j;
                        break;
                    }
                }
                // valInd advances only on a match, so if it has not passed i, the choice just
                // tried was not found.
                if (valInd <= i)
                {
                    throw(new UnsupportedCallbackException (
                            callback, "At least one of the configured "
                                      + "choices was not one of the possible "
                                      + "choices for the specified "
                                      + "ChoiceCallback.  choice=[ "
                                      + stringChoices[i] + " ]"));
                }
            }
            // ChoiceCallback throws UnsupportedOperationException here if it was created without
            // multiple selections allowed.
            callback.setSelectedIndexes(valChoices);
        }
        else
        {
            // Reached only when the scripted value is null.
            callback.setSelectedIndex(callback.getDefaultChoice());
        }
    }

/*******************************************************************************
 * @exception  UnsupportedCallbackException - if callback cannot be handled
 *                                            because no values have been
 *                                            scripted for the callback.
 ******************************************************************************/
protected void handleConfirmationCallback (ConfirmationCallback callback)
        throws NullPointerException, UnsupportedCallbackException
    {
        if (callback == null)
        {
            throw(new NullPointerException (
                    "The specified callback cannot be null."));
        }

        String prompt = callback.getPrompt();
        Map callbackValueMap = null;
        if (prompt != null)
        {
            callbackValueMap = (Map) this.promptMap.get(ConfirmationCallback.class);
        }
        String val = null;
        if ((callbackValueMap != null) && callbackValueMap.containsKey(prompt))
        {
            val = (String) callbackValueMap.get(prompt);
        }
        else if (this.defaultMap.containsKey(ConfirmationCallback.class))
        {
            val = (String) this.defaultMap.get(ConfirmationCallback.class);
        }
        else
        {
            throw(new UnsupportedCallbackException (
                    callback, "The specified ConfirmationCallback could not "
                              + "be handled.  prompt=[ " + prompt + " ]"));
        }

        // The scripted value is compared by equals against the callback's option strings, and no
        // match is an error.
        if (val != null)
        {
            String[] options = callback.getOptions();
            for (int i = 0; (options != null) && (i < options.length); i++)
            {
                if (options[i].equals(val))
                {
                    callback.setSelectedIndex(i);
                    return;
                }
            }
            throw(new UnsupportedCallbackException (
                    callback, "The specified ConfirmationCallback did not "
                              + "have the option that was equal to the "
                              + "configured option.  "
                              + "configuredConfirmation=[ " + val + " ]"));
        }
        else
        {
            // A null scripted value selects the callback's default option.
            callback.setSelectedIndex(callback.getDefaultOption());
        }
    }

/*******************************************************************************
 * @exception  UnsupportedCallbackException - if callback cannot be handled
 *                                            because no values have been
 *                                            scripted for the callback.
 ******************************************************************************/
protected void handleLanguageCallback (LanguageCallback callback)
        throws NullPointerException, UnsupportedCallbackException
    {
        if (callback == null)
        {
            throw(new NullPointerException (
                    "The specified callback cannot be null."));
        }

        Locale val = null;
        // A LanguageCallback has no prompt, so only the default entry applies.
        if (this.defaultMap.containsKey(LanguageCallback.class))
        {
            val = (Locale) this.defaultMap.get(LanguageCallback.class);
            if (val == null)
            {
                // A locale scripted as null resolves to the JVM default locale at the moment the
                // callback is handled.
                val = Locale.getDefault();
            }
            callback.setLocale(val);
        }
        else
        {
            throw(new UnsupportedCallbackException (
                    callback, "The specified LanguageCallback could not be "
                              + "handled."));
        }
    }

/*******************************************************************************
 * @exception  UnsupportedCallbackException - if callback cannot be handled
 *                                            because no values have been
 *                                            scripted for the callback.
 ******************************************************************************/
protected void handleTextInputCallback (TextInputCallback callback)
        throws NullPointerException, UnsupportedCallbackException
    {
        if (callback == null)
        {
            throw(new NullPointerException (
                    "The specified callback cannot be null."));
        }

        String prompt = callback.getPrompt();
        Map callbackValueMap = null;
        if (prompt != null)
        {
            callbackValueMap = (Map) this.promptMap.get(TextInputCallback.class);
        }
        String val = null;
        if ((callbackValueMap != null) && callbackValueMap.containsKey(prompt))
        {
            val = (String) callbackValueMap.get(prompt);
        }
        else if (this.defaultMap.containsKey(TextInputCallback.class))
        {
            val = (String) this.defaultMap.get(TextInputCallback.class);
        }
        else
        {
            throw(new UnsupportedCallbackException (
                    callback, "The specified TextInputCallback could not be "
                              + "handled.  prompt=[ " + prompt + " ]"));
        }

        if (val != null)
        {
            callback.setText(val);
        }
        else
        {
            callback.setText(callback.getDefaultText());
        }
    }

/**
 * This handler never throws UnsupportedCallbackException, so text output callbacks always pass
 * through handle without any script.
 */
protected void handleTextOutputCallback (TextOutputCallback callback)
    {
        /*
         * Since there aren't currently any valid entries that can be scripted
         * for this type, just ignore any callback of this type.
         */
        if (callback == null)
        {
            throw(new NullPointerException (
                    "The specified callback cannot be null."));
        }
    }

/*******************************************************************************
 * Returns whether this handler can handle the specified callback.
 *
 * @param  callback  the callback to test.
 *
 * @return  true if a value has been scripted for the specified callback,
 *          false otherwise.
 ******************************************************************************/
protected boolean isSupported (Callback callback)
    {
        // Returns false for callback types that have no handler, before any prompt is read.
        Class cbClass = this.getSupportedClass(callback);
        if (cbClass == null)
        {
            return(false);
        }

        /*
         * If the callback actually has a prompt, use it so that we can test
         * to see if the callback has a value mapped to the prompt.
         */
        String prompt = null;

        // The prompt is read reflectively because the static type of the callback here is only
        // Callback.
        Method m = (Method) this.PROMPT_MAP.get(cbClass);
        if (m != null)
        {
            try
            {
                try
                {
                    Object[] params = null;
                    prompt = (String) m.invoke(callback, params);
                }
                catch (InvocationTargetException ite)
                {
                    // Unwrapped so a runtime exception from the accessor reaches the caller
                    // unchanged.
                    throw(ite.getCause());
                }
            }
            catch (RuntimeException re)
            {
                throw(re);
            }
            catch (Error e)
            {
                throw(e);
            }
            catch (Throwable t)
            {
                throw(new RuntimeException ("Failed to get prompt.", t));
            }
        }

        Map callbackMap = null;
        if (prompt != null)
        {
            callbackMap = (Map) this.promptMap.get(cbClass);
        }

        // Supported when the prompt has an entry for the class or the class has a default. A key
        // scripted with a null value still counts as supported.
        return(((callbackMap != null) && callbackMap.containsKey(prompt))
               || this.defaultMap.containsKey(cbClass));
    }
}

/*** end of file ***/
