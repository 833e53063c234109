/*
 * Builds a read-only snapshot of one categorization's categories, indexed three ways: a map by
 * key, a set and a list, both in the order the given set iterates. Categorization's constructor
 * builds one from categories ranked 10, 20, 30 in key order and stores it in the shared reference,
 * where lookups and the set and list views read it.
 */
package com.norvono.core.category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CategorizationBody
    {
    //************************************************************************
    //* Instance Data
    //************************************************************************

    // State -----------------------------------------------------------------

    private Categorization categorization;

    /**
     * Keyed by Category.getKey(); a later category with the same key replaces the earlier entry
     * here.
     */
    private Map categoryMap;

    private Set categorySet;

    private List categoryList;

    //************************************************************************
    //* Constructors
    //************************************************************************

    CategorizationBody(Categorization categorization, Set categories)
        throws NullPointerException, ClassCastException
        {
        if (    (categorization == null)
             || (categories == null))
            {
            throw(
                new NullPointerException(
                    "Neither of the specified parameters may be null.  "
                  + "categorization=[ " + categorization + " ], "
                  + "categories=[ " + categories + " ]"
                  ));
            }  //  end if()

        this.categorization = categorization;
        this.categoryMap    = new HashMap();
        // A LinkedHashSet keeps the caller's iteration order, so the views follow rank order, not
        // compareTo.
        this.categorySet    = new LinkedHashSet();

        Category category;

        for (   Iterator i = categories.iterator();
                i.hasNext();           )
            {
            // Force a ClassCastException if the set contains objects
            // other than Category objects.
            category = (Category)i.next();

            this.categoryMap.put(category.getKey(), category);

            this.categorySet.add(category);

            }  //  end for()

        // Each collection is wrapped only after it is filled, so the getters return read-only
        // views.
        this.categoryMap = Collections.unmodifiableMap(this.categoryMap);

        this.categorySet = Collections.unmodifiableSet(this.categorySet);

        // Copied from the finished set, so the list has the same elements in the same order; keys
        // a, b, c give [a, b, c].
        this.categoryList = new ArrayList(this.categorySet.size());

        this.categoryList.addAll(this.categorySet);

        this.categoryList = Collections.unmodifiableList(this.categoryList);

        // Done.
        return;
        }

    //************************************************************************
    //* Public Methods
    //************************************************************************

    Categorization getCategorization()
        {
        return (this.categorization);
        }

    Map getCategoryMap()
        {
        return (this.categoryMap);
        }

    Set getCategorySet()
        {
        return (this.categorySet);
        }

    List getCategoryList()
        {
        return (this.categoryList);
        }

    }  //  end class
