/*
 * Two-value enumerated constant marking a range bound as inclusive or exclusive, with key and
 * numeric-id lookups served by a provider that is sealed once both instances exist.
 */
package com.norvono.core.util;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;

/**
 * This class differentiates between range bounds that are inclusive
 * and exclusive.
 */
public final class BoundType extends EnumeratedConstant
{
    /**
     * The literal key and id passed here must stay equal to EXCLUSIVE_KEY and EXCLUSIVE_ID, which
     * are declared separately and not derived from the instance; the same holds for INCLUSIVE.
     */
    public static final BoundType EXCLUSIVE = new BoundType("EXCLUSIVE", 0);
    public static final int       EXCLUSIVE_ID = 0;
    public static final String    EXCLUSIVE_KEY = "EXCLUSIVE";

    public static final BoundType INCLUSIVE = new BoundType("INCLUSIVE", 1);
    public static final int       INCLUSIVE_ID = 1;
    public static final String    INCLUSIVE_KEY = "INCLUSIVE";

    /**
     * Static initializers run in text order, so this seal runs only after EXCLUSIVE and INCLUSIVE
     * are constructed; it must stay below them.
     */
    private static final EnumerationProvider PROVIDER =  EnumeratedConstant.sealEnumeration(BoundType.class);




     private BoundType(String key, int id)
    {
        super(key,id);
    }

    /**
     *
     * @return EnumerationProvider
     */
   
    public static EnumerationProvider getProvider()
    {
        return PROVIDER;
    }

    /**
     *
     * @param key String
     * @return BoundType
     */
    
    public static BoundType lookup(String key)
    {
        // The lookup and find pairs differ in what they declare: the find methods list
        // IllegalArgumentException, plus NullPointerException for keys, while the lookup methods
        // list nothing.
        return (BoundType)PROVIDER.lookup(key);
    }

    /**
     *
     * @param id int
     * @return BoundType
     */
    
    public static BoundType lookup(int id)
    {
        return (BoundType)PROVIDER.lookup(id);
    }

    /**
     *
     * @param key String
     * @return BoundType
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    
    public static BoundType find(String key)
        throws NullPointerException,IllegalArgumentException
    {
        return (BoundType)PROVIDER.find(key);
    }

    /**
     *
     * @param id int
     * @return BoundType
     * @throws IllegalArgumentException
     */
    
    public static BoundType find(int id)
        throws IllegalArgumentException
    {
        return (BoundType)PROVIDER.find(id);
    }




    //  ============================================================================
    //  BoundType.Constants
    //  ============================================================================

    public interface Constants
    {
        
        /**
         * Classes that implement Constants can use these names unqualified; each field only
         * aliases the matching BoundType field.
         */
        public static final BoundType EXCLUSIVE = BoundType.EXCLUSIVE;
        public static final BoundType INCLUSIVE = BoundType.INCLUSIVE;


        public static final int EXCLUSIVE_ID = BoundType.EXCLUSIVE_ID;
        public static final int INCLUSIVE_ID = BoundType.INCLUSIVE_ID;


        public static final String EXCLUSIVE_KEY = BoundType.EXCLUSIVE_KEY;
        public static final String INCLUSIVE_KEY = BoundType.INCLUSIVE_KEY;

    }

}
