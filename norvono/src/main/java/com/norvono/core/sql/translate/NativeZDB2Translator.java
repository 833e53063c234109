/*
 * Reuses every translation of its parent DB2 translator except cotangent, which it renders as the
 * reciprocal of TAN; INSTANCE is its shared stateless object.
 */
package com.norvono.core.sql.translate;

/**
 * Java class for representing native DB2 SQL code.
 *
 */
@SuppressWarnings({"StandardVariableNames","ClassWithoutLogger"})
public class NativeZDB2Translator
    extends NativeDB2Translator
    implements SQLTranslator
  {
    public static final NativeZDB2Translator INSTANCE =
        new NativeZDB2Translator();

    @Override
    public String cot( String arc )
        throws UnsupportedOperationException
      {
        return "(1/TAN(" + arc + "))";
      }
  }
