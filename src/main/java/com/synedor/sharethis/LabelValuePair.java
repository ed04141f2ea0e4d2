/*
 * Read-only holder of a label string and a value string.
 */
package com.synedor.sharethis;

public class LabelValuePair {

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

}
