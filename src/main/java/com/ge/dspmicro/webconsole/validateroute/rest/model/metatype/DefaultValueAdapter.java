/*
 * Lets JAXB map a string array to one pipe-separated text value: unmarshal splits the text and
 * marshal joins the items back.
 */
package com.ge.dspmicro.webconsole.validateroute.rest.model.metatype;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DefaultValueAdapter extends XmlAdapter<String, String[]> {

    private static final String DEFAULT_VALUE_PATTERN = "\\s*\\|\\s*";
    
    @Override
    public String[] unmarshal(final String defaultValueString) throws Exception {
        if (defaultValueString == null) {
            return null;
        }
        // Trimming first keeps outer spaces off the end items, and the pattern also eats spaces
        // around each pipe, so " a | b|c " gives [a, b, c].
        return defaultValueString.trim().split(DEFAULT_VALUE_PATTERN);
    }

    @Override
    public String marshal(final String[] defaultValues) throws Exception {
        StringBuffer result = new StringBuffer();
        for (String defaultValue : defaultValues) {
            if (result.length() > 0) {
                result.append('|');
            }
            result.append(defaultValue);            
        }
        return result.toString();
    }
}
