/*
 * Holds a string literal whose SQL text is built once, in the constructor, by escaping the raw
 * text with SQLUtilities.escapeString and wrapping the result in single quotes. getSQLText and
 * appendSQLText both return that stored text, so the output does not depend on the translator.
 * equals and hashCode compare the escaped form.
 */
package com.norvono.core.sql.literal;

import com.norvono.core.sql.SQLTextFragment;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.translate.SQLTranslator;

@SuppressWarnings("serial")
public class SQLStringLiteral extends SQLLiteral implements SQLTextFragment
	{
	private String rawText;
	private String escapedText;

    public SQLStringLiteral(final String rawText) throws NullPointerException
        {
        super();

        if (rawText == null)
            {
            throw new NullPointerException("The specified text may not be null.");
            }

        this.rawText = rawText;
        // Built once here, so every later rendering reuses the same quoted string.
        this.escapedText = "'" + SQLUtilities.escapeString(rawText) + "'";
        }

    public String getRawText()
		{
		return rawText;
		}

	public String getEscapedText()
		{
		return escapedText;
		}

	@Override
	public String getSQLText(final SQLTranslator translator) throws NullPointerException
		{
		// The translator argument is not used, so any translator, including null, yields the same
		// text.
		return getEscapedText();
		}

	@Override
	public StringBuffer appendSQLText(final StringBuffer stringBuffer, final SQLTranslator translator) throws NullPointerException
		{
        // Unlike getSQLText, this method rejects a null translator even though it does not use it.
        if ((stringBuffer == null) || (translator == null))
            {
            throw new NullPointerException("Neither of the specified parameters may be null.  stringBuffer=[ " + stringBuffer + " ], translator=[ " + translator + " ]");
            }

		stringBuffer.append(getEscapedText());

		return stringBuffer;
		}

    @Override
    public boolean equals(final Object object)
        {
        if (object == null)
            {
            return false;
            }

        if (this == object)
            {
            return true;
            }

        if (getClass() != object.getClass())
            {
            return false;
            }

        final SQLStringLiteral other = (SQLStringLiteral)object;

        // Compares the escaped text, so two raw strings that escape to the same form are equal.
        final String thisEscapedText = getEscapedText();
        final String otherEscapedText = other.getEscapedText();

        return thisEscapedText == null ? otherEscapedText == null : thisEscapedText.equals(otherEscapedText);
        }

    @Override
    public int hashCode()
        {
        final String text = getEscapedText();

        return text == null ? 0 : text.hashCode();
        }

	@Override
	public String toString()
		{
		return "class=[ " + getClass().getName() + " ], rawText=[ " + getRawText() + " ], escapedText=[ " + getEscapedText() + " ]";
		}
	}
