package com.ge.dspmicro.webconsole.validateroute.rest.json;

/**
 * The EnumDefaultValueConverter class is used to convert a metatype attribute
 * default value so that it is a supported value for an Enum type.
 */
public class EnumDefaultValueConverter {

    /**
     * Returns a metatype attribute default value that is supported by
     * the Enum type. The value is currently returned unchanged.
     * 
     * @param metatypeAttributeDefaultValue
     *            the metatype attribute default value
     * @return the metatype attribute default value to use
     */
    public static String getEnumValue(String metatypeAttributeDefaultValue) {
        // The value is returned as given, null included, so callers get back exactly the string
        // they passed in.
        return metatypeAttributeDefaultValue;
    }
}
