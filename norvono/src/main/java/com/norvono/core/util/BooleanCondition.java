/*
 * Defines a closed set of ten named conditions, each with a key, a numeric id and an operand
 * count, and evaluates a chosen condition over an operand array. The static block builds every
 * constant and then seals the enumeration, whose provider backs the lookup and find methods.
 * evaluate checks the array length against getOperandCount, then switches on the numeric id to a
 * branch that reads only the leading operands. The nested Constants interface re-exports the
 * comparison and null-check names, and main evaluates conditions given on the command line as a
 * key followed by integer operands.
 */
package com.norvono.core.util;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;

/**
 *  This special comparison operator class carries the number of operands
 *  each condition requires: zero for <code>TRUE</code> and <code>FALSE</code>,
 *  one for the null checks and two for the comparisons.
 *
 *  The zero operand conditions should always evaluate to either
 *  true or false.
 */
public final class BooleanCondition extends EnumeratedConstant
{
    /**
     * These fields are blank finals assigned in the static block below, where all ten are built
     * before the enumeration is sealed.
     */
    public static final BooleanCondition FALSE;
    public static final String           FALSE_KEY = "FALSE";
    /**
     * Each id is a compile-time constant, which is what lets evaluate use it as a case label; each
     * must equal the id passed when its instance is built.
     */
    public static final int              FALSE_ID = 0;

    public static final BooleanCondition TRUE;
    public static final String           TRUE_KEY = "TRUE";
    public static final int              TRUE_ID = 1;

    public static final BooleanCondition IS_NULL;
    public static final String           IS_NULL_KEY = "IS_NULL";
    public static final int              IS_NULL_ID = 2;

    public static final BooleanCondition IS_NOT_NULL;
    public static final String           IS_NOT_NULL_KEY = "IS_NOT_NULL";
    public static final int              IS_NOT_NULL_ID = 3;


    public static final BooleanCondition EQUAL_TO;
    public static final String           EQUAL_TO_KEY = "EQUAL_TO";
    public static final int              EQUAL_TO_ID = 4;

    public static final BooleanCondition NOT_EQUAL_TO;
    public static final String           NOT_EQUAL_TO_KEY = "NOT_EQUAL_TO";
    public static final int              NOT_EQUAL_TO_ID = 5;

    public static final BooleanCondition LESS_THAN;
    public static final String           LESS_THAN_KEY = "LESS_THAN";
    public static final int              LESS_THAN_ID = 6;

    public static final BooleanCondition GREATER_THAN;
    public static final String           GREATER_THAN_KEY = "GREATER_THAN";
    public static final int              GREATER_THAN_ID = 7;

    public static final BooleanCondition LESS_THAN_OR_EQUAL_TO;
    public static final String           LESS_THAN_OR_EQUAL_TO_KEY = "LESS_THAN_OR_EQUAL_TO";
    public static final int              LESS_THAN_OR_EQUAL_TO_ID = 8;

    public static final BooleanCondition GREATER_THAN_OR_EQUAL_TO;
    public static final String           GREATER_THAN_OR_EQUAL_TO_KEY = "GREATER_THAN_OR_EQUAL_TO";
    public static final int              GREATER_THAN_OR_EQUAL_TO_ID = 9;

    /**
     * Holds the sealed provider obtained after construction; every lookup and find method
     * delegates to it.
     */
    private static final EnumerationProvider PROVIDER;

    /**
     * Shared zero-length array that stands in for a null operand array, so a null array satisfies
     * only the zero-operand conditions.
     */
    private static final Object[] EMPTY_OPERAND_ARRAY = new Object[0];

    /**
     * Number of leading operands evaluate reads; set once by the private constructor to 0, 1 or 2.
     */
    private int operandCount;

    static {
        TRUE = new BooleanCondition("TRUE", TRUE_ID, 0);
        FALSE = new BooleanCondition("FALSE", FALSE_ID, 0);

        IS_NULL = new BooleanCondition("IS_NULL", IS_NULL_ID, 1);
        IS_NOT_NULL = new BooleanCondition("IS_NOT_NULL", IS_NOT_NULL_ID, 1);

        EQUAL_TO = new BooleanCondition("EQUAL_TO", EQUAL_TO_ID, 2);
        NOT_EQUAL_TO = new BooleanCondition("NOT_EQUAL_TO", NOT_EQUAL_TO_ID, 2);
        LESS_THAN = new BooleanCondition("LESS_THAN", LESS_THAN_ID, 2);
        GREATER_THAN = new BooleanCondition("GREATER_THAN", GREATER_THAN_ID, 2);
        LESS_THAN_OR_EQUAL_TO = new BooleanCondition("LESS_THAN_OR_EQUAL_TO", LESS_THAN_OR_EQUAL_TO_ID, 2);
        GREATER_THAN_OR_EQUAL_TO = new BooleanCondition("GREATER_THAN_OR_EQUAL_TO", GREATER_THAN_OR_EQUAL_TO_ID, 2);


        // Sealing comes last in the block, after all ten constructor calls, so the provider is
        // obtained once every constant exists.
        PROVIDER = EnumeratedConstant.sealEnumeration(BooleanCondition.class);
    }


    /**
     * Private, so no code outside this class can create further conditions.
     */
    private BooleanCondition(String key, int id, int operandCount)
    {
        super(key, id);

        this.operandCount = operandCount;
    }


    public static EnumerationProvider getProvider()
    {
        return PROVIDER;
    }


    public static BooleanCondition lookup(String key)
    {
        // The lookup and find pairs delegate to the sealed provider and cast its result; only the
        // find pair declares exceptions.
        return (BooleanCondition)PROVIDER.lookup(key);
    }


    public static BooleanCondition lookup(int id)
    {
        return (BooleanCondition)PROVIDER.lookup(id);
    }


    public static BooleanCondition find(String key)
        throws NullPointerException, IllegalArgumentException
    {
        return (BooleanCondition)PROVIDER.find(key);
    }


    public static BooleanCondition find(int id)
        throws IllegalArgumentException
    {
        return (BooleanCondition)PROVIDER.find(id);
    }


    public int getOperandCount()
    {
        return this.operandCount;
    }


    public boolean evaluate(Object[] operandArray)
        throws IllegalArgumentException, NullPointerException
    {
        // Passes false, so surplus operands are ignored: LESS_THAN on {1, 2, 3} compares 1 with 2
        // and returns true.
        return evaluate(operandArray, false);
    }


    /**
     *  Evaluates this condition against the leading operands of the operand array.
     *
     *  <ol>
     *    <li>A <code>null</code> operand array is treated as an empty one.</li>
     *    <li>Fewer operands than {@link #getOperandCount()} throw an illegal argument exception.</li>
     *    <li>Extra operands are ignored unless <code>rejectExtraOperands</code> is true, in which
     *        case they throw an illegal argument exception.</li>
     *    <li>Ordering comparisons require <code>Comparable</code> operands; a <code>null</code>
     *        operand is ordered before any non-null operand and two <code>null</code> operands
     *        are equal.</li>
     *  </ol>
     */
    public boolean evaluate(Object[] operandArray, boolean rejectExtraOperands)
        throws IllegalArgumentException, NullPointerException
    {
        // A null array becomes the shared empty one, so TRUE and FALSE still evaluate while any
        // condition needing operands fails the count check below.
        if (operandArray == null)
        {
            operandArray = EMPTY_OPERAND_ARRAY;
        }


        final int requiredOperandCount = getOperandCount();

        // The count check runs before the switch, so each branch may index operandArray[0] and [1]
        // without its own bounds check; for example EQUAL_TO on {7} throws here.
        if (operandArray.length < requiredOperandCount)
        {
            throw new IllegalArgumentException("Not enough operands were specified.  requiredOperandCount=[ " + getOperandCount() + " ], specifiedOperandCount=[ " + operandArray.length + " ]");
        }


        // With rejection on, IS_NULL on {null, 4} throws because two operands exceed the one
        // required.
        if (rejectExtraOperands && (operandArray.length > requiredOperandCount))
        {
            throw new IllegalArgumentException("Too many operands were specified.  requiredOperandCount=[ " + getOperandCount() + " ], specifiedOperandCount=[ " + operandArray.length + " ]");
        }


        boolean result = true;


        final Object operand1, operand2;

        operand1 = operand2 = null;



        // getNumericID, inherited, is matched against the id values; every case returns, so no
        // branch falls through to the next.
        switch (getNumericID())
        {
                case TRUE_ID:
                    {
                        return true;
                    }

                case FALSE_ID:
                    {
                        return false;
                    }


                case IS_NULL_ID:
                    {
                        // Only the first operand is tested; for example IS_NULL on {null, 3} is
                        // true.
                        result = operandArray[0] == null;

                        return result;
                    }


                case IS_NOT_NULL_ID:
                    {
                        result = operandArray[0] != null;

                        return result;
                    }


                case EQUAL_TO_ID:
                    {
                        // A null first operand is matched by reference so that no method is called
                        // on null; EQUAL_TO on {null, null} is true.
                        if (operandArray[0] == null)
                        {
                            result = operandArray[1] == null;
                        }
                        else
                        {
                            // Equality follows the first operand's equals, so EQUAL_TO on {"a",
                            // null} is false and Integer 1 against Long 1 is false.
                            result = operandArray[0].equals(operandArray[1]);
                        }

                        return result;
                    }


                case NOT_EQUAL_TO_ID:
                    {
                        // NOT_EQUAL_TO is the exact negation of EQUAL_TO for every pair, so {null,
                        // null} gives false.
                        if (operandArray[0] == null)
                        {
                            result = operandArray[1] != null;
                        }
                        else
                        {
                            result = !operandArray[0].equals(operandArray[1]);
                        }

                        return result;
                    }


                case LESS_THAN_ID:
                    {
                        // Nulls are settled before the cast, so compareTo is never called on or
                        // with null.
                        if ((operandArray[0] == null) && (operandArray[1] == null))
                        {
                            // two nulls are equal, so neither is less
                            return false;
                        }
                        else if (operandArray[0] == null)
                        {
                            // a null first operand is less than any non-null second operand
                            return true;
                        }
                        else if (operandArray[1] == null)
                        {
                            // a non-null first operand is greater than a null second operand
                            return false;
                        }


                        // Non-null operands must be mutually Comparable; for example {1, "a"}
                        // throws ClassCastException from the comparison.
                        result = ((Comparable) operandArray[0]).compareTo((Comparable) operandArray[1]) < 0;

                        return result;
                    }


                case GREATER_THAN_ID:
                    {
                        // Same null ordering as LESS_THAN with the roles swapped: {5, null} is
                        // true and {null, 5} is false.
                        if ((operandArray[0] == null) && (operandArray[1] == null))
                        {
                            // two nulls are equal, so neither is greater
                            return false;
                        }
                        else if (operandArray[0] == null)
                        {
                            // a null first operand is less than any non-null second operand
                            return false;
                        }
                        else if (operandArray[1] == null)
                        {
                            // a non-null first operand is greater than a null second operand
                            return true;
                        }


                        // Integers 5 and 3 give a positive compareTo, so GREATER_THAN on {5, 3} is
                        // true.
                        result = ((Comparable) operandArray[0]).compareTo((Comparable) operandArray[1]) > 0;

                        return result;
                    }


                case GREATER_THAN_OR_EQUAL_TO_ID:
                    {
                        // Two nulls count as equal, so both inclusive comparisons return true for
                        // {null, null} where the strict ones return false.
                        if ((operandArray[0] == null) && (operandArray[1] == null))
                        {
                            // then the condition is satisfied
                            return true;
                        }
                        else if (operandArray[0] == null)
                        {
                            // a null first operand is less than any non-null second operand
                            return false;
                        }
                        else if (operandArray[1] == null)
                        {
                            // a non-null first operand is greater than a null second operand
                            return true;
                        }


                        // For example {3, 3} gives compareTo 0, so this returns true while
                        // GREATER_THAN returns false.
                        result = ((Comparable) operandArray[0]).compareTo((Comparable) operandArray[1]) >= 0;

                        return result;
                    }


                case LESS_THAN_OR_EQUAL_TO_ID:
                    {
                        if ((operandArray[0] == null) && (operandArray[1] == null))
                        {
                            // then the condition is satisfied
                            return true;
                        }
                        else if (operandArray[0] == null)
                        {
                            // a null first operand is less than any non-null second operand
                            return true;
                        }
                        else if (operandArray[1] == null)
                        {
                            // a non-null first operand is greater than a null second operand
                            return false;
                        }


                        // For example {2, 3} gives a negative compareTo, so the result is true.
                        result = ((Comparable) operandArray[0]).compareTo((Comparable) operandArray[1]) <= 0;

                        return result;
                    }

        }

        // None of the ten constants reaches this line, since each id they are built with has its
        // own case above.
        throw new IllegalStateException("Unhandled BooleanCondition.  condition=[ " + this + " ]");
    }


    public String toString()
    {
        StringBuffer result = new StringBuffer();


        result.append(super.toString());


        // Appends the operand count after the inherited text, so EQUAL_TO ends with ",
        // operandCount=[ 2 ]".
        result.append(", ").append("operandCount=[ ").append(getOperandCount()).append(" ]");


        return result.toString();
    }


    /**
     * Re-exports eight of the conditions with their keys and ids so that implementing classes can
     * name them unqualified; TRUE and FALSE are not included.
     */
    public interface Constants
    {
        public static final BooleanCondition
            EQUAL_TO = BooleanCondition.EQUAL_TO;
            public static final String EQUAL_TO_KEY = BooleanCondition.EQUAL_TO_KEY;
            public static final int EQUAL_TO_ID = BooleanCondition.EQUAL_TO_ID;
        
        

        public static final BooleanCondition
            NOT_EQUAL_TO = BooleanCondition.NOT_EQUAL_TO;
            public static final String NOT_EQUAL_TO_KEY = BooleanCondition.NOT_EQUAL_TO_KEY;
            public static final int NOT_EQUAL_TO_ID = BooleanCondition.NOT_EQUAL_TO_ID;
        
        

        public static final BooleanCondition
            LESS_THAN = BooleanCondition.LESS_THAN;
            public static final String LESS_THAN_KEY = BooleanCondition.LESS_THAN_KEY;
            public static final int LESS_THAN_ID = BooleanCondition.LESS_THAN_ID;
        
        

        public static final BooleanCondition
            GREATER_THAN = BooleanCondition.GREATER_THAN;
            public static final String GREATER_THAN_KEY = BooleanCondition.GREATER_THAN_KEY;
            public static final int GREATER_THAN_ID = BooleanCondition.GREATER_THAN_ID;
        
        

        public static final BooleanCondition
            LESS_THAN_OR_EQUAL_TO = BooleanCondition.LESS_THAN_OR_EQUAL_TO;
            public static final String LESS_THAN_OR_EQUAL_TO_KEY = BooleanCondition.LESS_THAN_OR_EQUAL_TO_KEY;
            public static final int LESS_THAN_OR_EQUAL_TO_ID = BooleanCondition.LESS_THAN_OR_EQUAL_TO_ID;
        
        

        public static final BooleanCondition
            GREATER_THAN_OR_EQUAL_TO = BooleanCondition.GREATER_THAN_OR_EQUAL_TO;
            public static final String GREATER_THAN_OR_EQUAL_TO_KEY = BooleanCondition.GREATER_THAN_OR_EQUAL_TO_KEY;
            public static final int GREATER_THAN_OR_EQUAL_TO_ID = BooleanCondition.GREATER_THAN_OR_EQUAL_TO_ID;
        
        


        public static final BooleanCondition
            IS_NULL = BooleanCondition.IS_NULL;
            public static final String IS_NULL_KEY = BooleanCondition.IS_NULL_KEY;
            public static final int IS_NULL_ID = BooleanCondition.IS_NULL_ID;
        

        public static final BooleanCondition
            IS_NOT_NULL = BooleanCondition.IS_NOT_NULL;
            public static final String IS_NOT_NULL_KEY = BooleanCondition.IS_NOT_NULL_KEY;
            public static final int IS_NOT_NULL_ID = BooleanCondition.IS_NOT_NULL_ID;
        
    }


    /**
     * Reads the arguments as repeated groups of a condition key followed by that condition's
     * number of integer operands; "LESS_THAN 3 5 IS_NULL 4" prints "LESS_THAN( 3, 5 ) = true" and
     * then "IS_NULL( 4 ) = false".
     */
    public static void main(String[] argArray)
    {
        Integer operand = null;



        int argIndex = 0;

        while (argIndex < argArray.length)
        {
            StringBuffer buffer = new StringBuffer();

            // Each group must start with a key that find accepts; anything it rejects throws and
            // ends the run.
            BooleanCondition rule = BooleanCondition.find(argArray[argIndex++]);


            buffer.append(rule.getKey()).append("( ");



            String separator = "";

            int neededOperandCount = rule.getOperandCount();

            // The array is sized to the exact count, so evaluate's extra-operand rule never
            // applies here.
            Object[] operands = new Object[neededOperandCount];

            for (int operandIndex = 0; operandIndex < neededOperandCount; operandIndex++)
            {
                // Running out of arguments partway through a group prints a message to standard
                // error and stops without evaluating that group.
                if (argIndex >= argArray.length)
                {
                    System.err.println("The " + rule + "  condition requires " + neededOperandCount + " operands.");

                    return;
                }


                // Integer.valueOf throws NumberFormatException for a non-integer operand such as
                // "x".
                operand = Integer.valueOf(argArray[argIndex++]);

                operands[operandIndex] = operand;

                buffer.append(separator);
                buffer.append(operand);

                separator = ", ";
            }


            // TRUE and FALSE take no operands, so a lone "TRUE" group prints "TRUE(  ) = true".
            buffer.append(" ) = ").append(rule.evaluate(operands));

            System.out.println(buffer.toString());
        }


        return;
    }
}
