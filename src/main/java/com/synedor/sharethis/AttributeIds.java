/*
 * Holds one public array of twelve attribute resource ids as plain int constants.
 */
package com.synedor.sharethis;

public final class AttributeIds {
    // Attribute resource ids
    public static final int[] attributeIds = {2130903211, 2130903212, 2130903213, 2130903218, 2130903219,
            2130903220, 2130903221, 2130903222, 2130903223, 2130903224, 2130903225, 2130903226};
}
