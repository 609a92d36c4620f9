package com.ge.dspmicro.webconsole.validateroute.rest.json;

import aQute.bnd.annotation.metatype.Meta;
import aQute.bnd.annotation.metatype.Meta.Type;

import com.ge.dspmicro.webconsole.validateroute.ValidateRouteResources;
import com.ge.dspmicro.webconsole.validateroute.rest.model.metatype.MetatypeAd;
import com.ge.dspmicro.webconsole.validateroute.rest.model.metatype.MetatypeOcd;
import com.ge.dspmicro.webconsole.validateroute.rest.model.metatype.MetatypeOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


/**
 * Singleton that turns metatype Object Class Definitions into draft-04 JSON schemas. It keeps
 * state across conversions: which OCD ids were converted, and a property-id-to-AD map that later
 * drives convertPropertyValue.
 */
public class ValidateRouteSchemaConverter {
	private static Logger _logger = LoggerFactory.getLogger(ValidateRouteSchemaConverter.class);
	private static ValidateRouteResources _resources = ValidateRouteResources.getInstance();

    private static final String DEFAULT_KEY = "default";
    private static final String OBJECT_TYPE = "object";
    private static final String ARRAY_TYPE = "array";
    private static final String STRING_TYPE = "string";
    private static final String INTEGER_TYPE = "integer";
    private static final String NUMBER_TYPE = "number";
    private static final String BOOLEAN_TYPE = "boolean";



    private ObjectMapper mapper = new ObjectMapper();

    /*
     * Keep a mapping of schema property IDs to their corresponding Attribute Definitions
     * across all Object Class Definitions to support path params and others that might
     * appear in many places.
     */
    private Map<String, MetatypeAd> propertyIdToAdMap = Collections.synchronizedMap(new HashMap<String, MetatypeAd>());

    private List<String> loadedSchemas = new ArrayList<String>();



    private static ValidateRouteSchemaConverter instance = new ValidateRouteSchemaConverter();

    private ValidateRouteSchemaConverter() {
    }

    public static ValidateRouteSchemaConverter getInstance() {
        return instance;
    }



    /**
     * Return true if the schema has already been loaded and false if not.
     * 
     * @param schemaId
     *            the schema id to search for
     * @return true if the schema has been loaded and false if not
     */
    public boolean isSchemaLoaded(String schemaId) {
        // Matches exact OCD ids recorded by convertProperties. Ids are recorded once each, and
        // only after a conversion.
        return loadedSchemas.contains(schemaId);
    }

    /**
     * Create an empty JSON ObjectNode.
     * 
     * @return an empty JSON ObjectNode
     */
    public ObjectNode createEmptyObjectNode() {
        return mapper.createObjectNode();
    }

    /**
     * Convert a metatype Object Class Definition to a JSON schema.
     * 
     * @param ocd
     *            the MetatypeOcd to convert
     * @return the JSON Object schema as a JsonNode
     */
    public JsonNode convertMetatypeConfig(MetatypeOcd ocd) {
        ObjectNode schemaNode = createSchemaNode();
        convertOcd(schemaNode, ocd);
        return schemaNode;
    }

    /**
     * Convert a property String value to a value that is type-correct.
     * 
     * @param propertyName
     *            the property name
     * @param stringValue
     *            the String value to convert
     * @return the converted value
     */
    public Object convertPropertyValue(String propertyName, String stringValue) {
        Object convertedValue = stringValue;

        // Lookup is by property id alone. An id never seen in a converted OCD comes back as the
        // unchanged String. A shared id resolves to the first AD registered for it.
        MetatypeAd ad = propertyIdToAdMap.get(propertyName);
        if (ad != null) {
            convertedValue = convertPropertyValue(stringValue, ad);
        }

        return convertedValue;
    }

    /**
     * Convert a property String value to a value that is type-correct.
     * 
     * @param stringValue
     *            the String value to convert
     * @param ad
     *            the MetatypeAd to use during conversion
     * @return the converted value
     */
    private Object convertPropertyValue(String stringValue, MetatypeAd ad) {
        // The enum check runs before type conversion, so an Integer attribute with options stays a
        // String here.
        if (hasEnum(ad)) {
            return EnumDefaultValueConverter.getEnumValue(stringValue);
        }

        Object convertedValue = stringValue;

        /*
         * If type is not String, convert to the corresponding object.
         */
        String adType = ad.getType();
        Type metaType = getMetaType(adType);
        
        // A null or unrecognised type name leaves the value as the original String.
        if (metaType != null) {

            try {
                switch (metaType) {
                    case Boolean:
                        convertedValue = Boolean.valueOf(stringValue);
                        break;
                    case Integer:
                        convertedValue = Integer.valueOf(stringValue);
                        break;
                    case Byte:
                        convertedValue = Byte.valueOf(stringValue);
                        break;
                    case Short:
                        convertedValue = Short.valueOf(stringValue);
                        break;
                    case Long:
                        convertedValue = Long.valueOf(stringValue);
                        break;
                    case Float:
                        convertedValue = Float.valueOf(stringValue);
                        break;
                    case Double:
                        convertedValue = Double.valueOf(stringValue);
                        break;
                    default:
                        // already a string
                        break;
                }
            } catch (NumberFormatException nfe) {
                // An unparseable or out-of-range number yields null, not the original string. For
                // example, "300" for a Byte attribute or "abc" for Integer. Boolean never lands
                // here: any text other than "true" (ignoring case) becomes false.
                convertedValue = null;
            }
        }

        return convertedValue;
    }

    private void convertOcd(ObjectNode schemaNode, MetatypeOcd ocd) {
        // add the OCD-level title
        if (ocd.getName() != null) {
            putTitle(schemaNode, ocd.getName());
        }

        // add the OCD-level description
        if (ocd.getDescription() != null) {
            putDescription(schemaNode, ocd.getDescription());
        }

        // add properties
        convertProperties(schemaNode, ocd);
    }

    private ObjectNode createSchemaNode() {
        // create the object node for type object
        ObjectNode objNode = createObjectNode(OBJECT_TYPE);
        // Marks the root as draft-04 so validators apply that draft's keywords, including the
        // non-empty "required" rule.
        objNode.put("$schema", "http://json-schema.org/draft-04/schema#");

        return objNode;
    }

    private void convertProperties(ObjectNode schemaNode, MetatypeOcd ocd) {
        // create the object node for the properties
        ObjectNode propertiesNode = createEmptyObjectNode();

        // create the array for collecting required properties
        List<String> requiredProperties = new ArrayList<String>();


        // add properties from the Object Class Definition itself
        if (ocd.getAttributeDefinitions() != null) {
            for (MetatypeAd ad : ocd.getAttributeDefinitions()) {
                // create the object node for this attribute definition
                ObjectNode objNode = createAdNode(ad);

                String propertyName = ad.getId();

                // put this object node in the properties node
                propertiesNode.put(propertyName, objNode);

                // if this is a required property, add it to the array
                if (ad.isRequired()) {
                    requiredProperties.add(propertyName);
                }

                /*
                 * Add a property to an AD mapping for convenience. If there are
                 * two properties with the same ID across different schemas,
                 * only one will be mapped and the other schema will not work
                 * properly.
                 */
                if (!propertyIdToAdMap.containsKey(propertyName)) {
                    propertyIdToAdMap.put(propertyName, ad);
                }
            }
        }

        // add this schema the loaded schemas
        if (!loadedSchemas.contains(ocd.getId())) {
            loadedSchemas.add(ocd.getId());
        }

        // add the properties node to the schema
        putProperties(schemaNode, propertiesNode);

        // add the required properties node to the schema
        putRequired(schemaNode, requiredProperties);
    }

    /**
     * Builds one property schema. Any nonzero cardinality, negative or positive, makes the
     * property an array, and its defaults then go under "default" as a list.
     */
    private ObjectNode createAdNode(MetatypeAd attributeDefinition) {
        String propertyType = getSchemaPropertyType(attributeDefinition);
        ObjectNode propertyNode = createObjectNode(propertyType);
        // add title
        putTitle(propertyNode, attributeDefinition.getName());

        // add description
        putDescription(propertyNode, attributeDefinition.getDescription());

        // handle arrays differently
        if (ARRAY_TYPE.equals(propertyType)) {
            handleArrayPropertyNode(propertyNode, attributeDefinition);
        } else {
            // handle enum values
            putEnum(propertyNode, attributeDefinition);

            // add default value(s)
            putDefault(propertyNode, attributeDefinition.getDefaultValue(), attributeDefinition.getType(), false, hasEnum(attributeDefinition));

            // handle number differently
            if (NUMBER_TYPE.equals(propertyType) || INTEGER_TYPE.equals(propertyType)) {
                handleNumberPropertyNode(propertyNode, attributeDefinition);
            }

        }

        return propertyNode;
    }

    private void handleNumberPropertyNode(ObjectNode propertyNode, MetatypeAd attributeDefinition) {
        Type type = getMetaType(attributeDefinition.getType());

        // add minimum value
        if (attributeDefinition.getMin() != null) {
            String[] min = new String[] { attributeDefinition.getMin() };
            // The bound is passed as a one-element array with no ArrayNode, so a single scalar
            // "minimum" is written. An unparseable bound is logged and omitted.
            putNumbers(min, type, propertyNode, null, "minimum");
        }

        // add maximum value
        if (attributeDefinition.getMax() != null) {
            String[] max = new String[] { attributeDefinition.getMax() };
            putNumbers(max, type, propertyNode, null, "maximum");
        }
    }

    private void handleArrayPropertyNode(ObjectNode propertyNode, MetatypeAd attributeDefinition) {
        // put the items object in the array
        putItems(propertyNode, attributeDefinition);

        // add max/min
        putMinMaxItems(propertyNode, attributeDefinition);

        // add default as array
        putDefault(propertyNode, attributeDefinition.getDefaultValue(), attributeDefinition.getType(), true, hasEnum(attributeDefinition));
    }

    private ObjectNode createObjectNode(String type) {
        ObjectNode objNode = mapper.createObjectNode();

        if (type != null) {
            objNode.put("type", type);
        }

        return objNode;
    }

    /**
     * Return the metatype for a type name, or null if the name is null or names no metatype.
     */
    private Type getMetaType(String metaTypeString) {
        try {
            return metaTypeString == null ? null : Meta.Type.valueOf(metaTypeString);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private boolean hasEnum(MetatypeAd metatypeAd) {
        return (metatypeAd.getOptions() != null && !metatypeAd.getOptions().isEmpty());
    }



    private void putRequired(ObjectNode objNode, List<String> requiredProps) {
        // "required" is left out entirely when no property is required, because a draft-04
        // "required" array must not be empty.
        if (requiredProps != null && !requiredProps.isEmpty()) {
            ArrayNode arrayNode = objNode.putArray("required");
            for (String propName : requiredProps) {
                arrayNode.add(propName);
            }
        }
    }

    private void putTitle(ObjectNode objNode, String title) {
        objNode.put("title", title);
    }

    private void putDescription(ObjectNode objNode, String description) {
        objNode.put("description", description);
    }

    private void putProperties(ObjectNode objNode, ObjectNode propertiesNode) {
        objNode.put("properties", propertiesNode);
    }

    private void putMaxItems(ObjectNode objNode, int maxItems) {
        objNode.put("maxItems", maxItems);
    }

    private void putMinItems(ObjectNode objNode, int minItems) {
        objNode.put("minItems", minItems);
    }

    private void putEnum(ObjectNode objNode, MetatypeAd metatypeAd) {
        if (hasEnum(metatypeAd)) {
            ArrayNode arrayNode = objNode.putArray("enum");
            for (MetatypeOption option : metatypeAd.getOptions()) {
                arrayNode.add(option.getValue());
            }
        }
    }

    private void putItems(ObjectNode objNode, MetatypeAd ad) {
        // fill the items node
        ObjectNode itemsNode = createObjectNode(metaDataTypeToSchemaType(ad.getType()));

        // put enum values for items
        putEnum(itemsNode, ad);

        // add items to object node
        objNode.put("items", itemsNode);
    }

    private void putMinMaxItems(ObjectNode objNode, MetatypeAd ad) {
        int cardinality = ad.getCardinality();

        if (cardinality != 0) {
            // Negative cardinality gives the same limit as positive, e.g. -3 gives maxItems 3.
            putMaxItems(objNode, Math.abs(cardinality));
        }

        // Every array property needs at least one element, so an empty list fails validation even
        // when no default exists.
        putMinItems(objNode, 1);
    }

    private void putDefault(ObjectNode propertyNode, String[] metatypeDefaults, String metaTypeString, boolean isArray, boolean isEnum) {
        ArrayNode arrayNode = null;

        // The array default is created before the empty check. Array properties therefore always
        // carry "default": [], even without metatype defaults or with an unknown type.
        if (isArray) {
            // declare the default key as an array
            arrayNode = propertyNode.putArray(DEFAULT_KEY);
        }

        // stop here if no values
        if (metatypeDefaults == null || metatypeDefaults.length <= 0) {
            // no default to add
            return;
        }

        Type metaType = getMetaType(metaTypeString);
        // An unknown type writes no scalar default. For arrays, the empty list created above
        // stays.
        if (metaType == null) {
            return;
        }
        switch (metaType) {
            case Boolean:
                putBooleans(metatypeDefaults, propertyNode, arrayNode, DEFAULT_KEY);
                break;
            case Integer:
            case Byte:
            case Short:
            case Long:
            case Float:
            case Double:
                // Byte and Short defaults are written as Integer values by putNumbers.
                putNumbers(metatypeDefaults, metaType, propertyNode, arrayNode, DEFAULT_KEY);
                break;
            default:
                // used for String, Character, and Password metatypes (or default if no match is found)
                putStrings(metatypeDefaults, propertyNode, arrayNode, DEFAULT_KEY, isEnum);
                break;
        }
    }

    private String getSchemaPropertyType(MetatypeAd ad) {
        int cardinality = ad.getCardinality();
        // Cardinality 0 means a single value. Any other value, with either sign, means an array.
        return cardinality == 0 ? metaDataTypeToSchemaType(ad.getType()) : ARRAY_TYPE;
    }

    /**
     * Returns null for a null or unrecognised type, and createObjectNode then writes no "type" at
     * all. Only Integer maps to "integer". Byte, Short and Long map to "number".
     */
    private String metaDataTypeToSchemaType(String metaDataType) {
        String type = null;

        if (metaDataType == null) {
            return type;
        }

        Type metaType = getMetaType(metaDataType);
        if (metaType != null) {

            switch (metaType) {
                case Boolean:
                    type = BOOLEAN_TYPE;
                    break;
                case Integer:
                    type = INTEGER_TYPE;
                    break;
                case Byte:
                case Short:
                case Long:
                case Float:
                case Double:
                    type = NUMBER_TYPE;
                    break;
                case Character:
                case Password:
                case String:
                    type = STRING_TYPE;
                    break;
            }
        }

        return type;
    }

    /**
     * In array mode every value is added. In scalar mode (arrayNode null) only the first value is
     * written and the rest are ignored.
     */
    private void putStrings(String[] strings, ObjectNode propertyNode, ArrayNode arrayNode, String stringPropKey, boolean isEnum) {
        for (int i = 0; i < strings.length; i++) {
            String stringValue = strings[i];

            // put the string into the array node
            if (arrayNode != null) {
                if (isEnum) {
                    arrayNode.add(EnumDefaultValueConverter.getEnumValue(stringValue));
                } else {
                    arrayNode.add(stringValue);
                }
            } else {
                // put just this one
                if (isEnum) {
                    stringValue = EnumDefaultValueConverter.getEnumValue(stringValue);
                }
                propertyNode.put(stringPropKey, stringValue);
                // break out of loop
                break;
            }
        }
    }

    /**
     * Same first-value rule as putStrings. Values other than "true" (ignoring case) become false,
     * so "yes" gives false.
     */
    private void putBooleans(String[] strings, ObjectNode propertyNode, ArrayNode arrayNode, String booleanPropKey) {
        for (int i = 0; i < strings.length; i++) {
            if (arrayNode != null) {
                arrayNode.add(Boolean.valueOf(strings[i]));
            } else {
                // put just this one
                propertyNode.put(booleanPropKey, Boolean.valueOf(strings[i]));
                // break out of loop
                break;
            }
        }
    }

    /**
     * In scalar mode this writes the first value that parses and returns. Values that fail are
     * logged and skipped, so {"x", "7"} writes 7. In array mode each failing value is dropped from
     * the list. A null type writes nothing.
     */
    private void putNumbers(String[] strings, Type type, ObjectNode propertyNode, ArrayNode arrayNode, String numberPropKey) {
        if (type == null) {
            return;
        }

        for (int i = 0; i < strings.length; i++) {
            String stringValue = strings[i];

            try {
                switch (type) {
                    case Integer:
                    case Byte:
                    case Short:
                        if (arrayNode != null) {
                            // Byte and Short go through Integer.valueOf, so no range check for the
                            // narrower type happens here: "300" for a Byte is written as 300.
                            arrayNode.add(Integer.valueOf(stringValue));
                        } else {
                            propertyNode.put(numberPropKey, Integer.valueOf(stringValue));
                            return;
                        }
                        break;
                    case Long:
                        if (arrayNode != null) {
                            arrayNode.add(Long.valueOf(stringValue));
                        } else {
                            propertyNode.put(numberPropKey, Long.valueOf(stringValue));
                            return;
                        }
                        break;
                    case Float:
                        if (arrayNode != null) {
                            arrayNode.add(Float.valueOf(stringValue));
                        } else {
                            propertyNode.put(numberPropKey, Float.valueOf(stringValue));
                            return;
                        }
                        break;
                    case Double:
                        if (arrayNode != null) {
                            arrayNode.add(Double.valueOf(stringValue));
                        } else {
                            propertyNode.put(numberPropKey, Double.valueOf(stringValue));
                            return;
                        }
                        break;
                    default:
                        // used for String, Boolean, Character, and Password metatypes (or default if no match is found)

                        // break out of loop
                        return;
                }
            } catch (NumberFormatException error) {
            	// The warning is keyed by numberPropKey ("default", "minimum" or "maximum"), not
            	// by the property id.
            	String msg = _resources.getString("ValidateRouteCheck.metatype_number_convertion_warning",numberPropKey);
                _logger.warn(msg, error);
            }
        }
    }
}
