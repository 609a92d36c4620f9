/*
 * Reads one metatype OCD from inline XML through JAXB. It checks the bound attribute definitions
 * and shows that the copy constructor copies deeply. It then runs ValidateRouteSchemaConverter on
 * the OCD, checks the JSON schema properties produced for each AD type and cardinality, and checks
 * the typed values the converter gives afterwards for keys of that same OCD.
 */
package com.ge.dspmicro.webconsole.validateroute.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ge.dspmicro.webconsole.validateroute.rest.json.ValidateRouteSchemaConverter;
import com.ge.dspmicro.webconsole.validateroute.rest.model.metatype.MetatypeAd;
import com.ge.dspmicro.webconsole.validateroute.rest.model.metatype.MetatypeOcd;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

/**
 * The metatype XML binding, and the conversion of a metatype OCD to a JSON schema.
 */
public class MetatypeSchemaTest {
    /**
     * Nine ADs in a fixed order that the tests index by position: 0 flag, 1 port, 5 ports, 7 mode.
     * They cover each type, an unparseable default, min and max, negative and positive
     * cardinality, and options.
     */
    private static final String OCD = "<OCD id='test.ocd' name='Test' description='A test OCD'>"
        + "<AD id='flag' name='Flag' type='Boolean' default='true'/>"
        + "<AD id='port' name='Port' type='Integer' required='true' default='80'/>"
        + "<AD id='big' type='Long' default='x'/>"
        + "<AD id='ratio' type='Double' min='0.5' max='10' default='2.5'/>"
        + "<AD id='secret' type='Password'/>"
        + "<AD id='ports' type='Integer' cardinality='-3' default=' 1 | 2|3 '/>"
        + "<AD id='names' type='String' cardinality='2'/>"
        + "<AD id='mode' type='String' default='slow'><Option label='Fast' value='fast'/><Option label='Slow' value='slow'/></AD>"
        + "<AD id='count' type='Integer' min='1' max='9'/>"
        + "</OCD>";

    private static MetatypeOcd read() throws Exception {
        // Each call unmarshals a new MetatypeOcd, so one test's changes cannot leak into another.
        return (MetatypeOcd)JAXBContext.newInstance(MetatypeOcd.class).createUnmarshaller()
            .unmarshal(new StringReader(OCD));
    }

    @Test
    public void ocdBindsFromXmlAndCopiesDeeply() throws Exception {
        MetatypeOcd ocd = read();
        assertEquals("test.ocd", ocd.getId());
        assertEquals("A test OCD", ocd.getDescription());
        MetatypeAd ports = ocd.getAttributeDefinitions().get(5);
        assertEquals(-3, ports.getCardinality());
        // The default " 1 | 2|3 " is split on "|" and every piece is trimmed, giving "1", "2" and
        // "3".
        assertArrayEquals(new String[] { "1", "2", "3" }, ports.getDefaultValue());
        MetatypeAd mode = ocd.getAttributeDefinitions().get(7);
        assertEquals("Slow", mode.getOptions().get(1).getLabel());
        assertTrue(ocd.getAttributeDefinitions().get(1).isRequired());
        // An AD with no required attribute reads as not required.
        assertFalse(ocd.getAttributeDefinitions().get(0).isRequired());

        MetatypeOcd copy = new MetatypeOcd(ocd);
        // Changing the copy's default array, option label and name must leave the original's
        // values as they were.
        copy.getAttributeDefinitions().get(5).getDefaultValue()[0] = "9";
        copy.getAttributeDefinitions().get(7).getOptions().get(1).setLabel("Other");
        copy.getAttributeDefinitions().get(0).setName("Other");
        assertEquals("1", ports.getDefaultValue()[0]);
        assertEquals("Slow", mode.getOptions().get(1).getLabel());
        assertEquals("Flag", ocd.getAttributeDefinitions().get(0).getName());
    }

    @Test
    public void ocdConvertsToJsonSchema() throws Exception {
        JsonNode schema = ValidateRouteSchemaConverter.getInstance().convertMetatypeConfig(read());
        assertEquals("object", schema.get("type").getTextValue());
        assertEquals("Test", schema.get("title").getTextValue());
        assertEquals("A test OCD", schema.get("description").getTextValue());
        // Only port has required='true', so it is the only entry in "required".
        assertEquals("[\"port\"]", schema.get("required").toString());

        JsonNode properties = schema.get("properties");
        // title comes from the AD name, an absent description is written as an explicit null, and
        // the default "true" becomes a JSON boolean.
        assertEquals("{\"type\":\"boolean\",\"title\":\"Flag\",\"description\":null,\"default\":true}",
            properties.get("flag").toString());
        assertEquals(80, properties.get("port").get("default").getIntValue());
        assertEquals("integer", properties.get("port").get("type").getTextValue());
        // A Long AD is mapped to "number", and the default 'x', which cannot be parsed, is dropped
        // instead of failing the conversion.
        assertEquals("number", properties.get("big").get("type").getTextValue());
        assertNull(properties.get("big").get("default"));
        // min '0.5' and max '10' become JSON numbers, so 10 is written as 10.0.
        assertEquals("{\"type\":\"number\",\"title\":null,\"description\":null,\"default\":2.5,\"minimum\":0.5,\"maximum\":10.0}",
            properties.get("ratio").toString());
        // count has no default, so no "default" key is written at all.
        assertEquals("{\"type\":\"integer\",\"title\":null,\"description\":null,\"minimum\":1,\"maximum\":9}",
            properties.get("count").toString());
        assertEquals("string", properties.get("secret").get("type").getTextValue());
        // Cardinality -3 becomes an array with maxItems 3 and minItems 1, and each default piece
        // is converted to an integer, giving [1,2,3].
        assertEquals("{\"type\":\"array\",\"title\":null,\"description\":null,\"items\":{\"type\":\"integer\"},"
            + "\"maxItems\":3,\"minItems\":1,\"default\":[1,2,3]}", properties.get("ports").toString());
        // With cardinality 2 and no default, the array default is empty rather than absent.
        assertEquals("[]", properties.get("names").get("default").toString());
        assertEquals("{\"type\":\"string\"}", properties.get("names").get("items").toString());
        // The enum holds the option values, not their labels.
        assertEquals("[\"fast\",\"slow\"]", properties.get("mode").get("enum").toString());
        assertEquals("slow", properties.get("mode").get("default").getTextValue());

        ValidateRouteSchemaConverter converter = ValidateRouteSchemaConverter.getInstance();
        // getInstance keeps what the earlier conversion loaded, so the OCD stays known by its id
        // after convertMetatypeConfig.
        assertTrue(converter.isSchemaLoaded("test.ocd"));
        assertEquals(Boolean.TRUE, converter.convertPropertyValue("flag", "true"));
        assertEquals(Integer.valueOf(8080), converter.convertPropertyValue("port", "8080"));
        assertEquals(Double.valueOf(0.75), converter.convertPropertyValue("ratio", "0.75"));
        // A value that does not parse for the AD's type gives null; a key of no loaded AD gives
        // the string back unchanged, as with "unknown".
        assertNull(converter.convertPropertyValue("big", "many"));
        assertEquals("fast", converter.convertPropertyValue("mode", "fast"));
        assertEquals("7", converter.convertPropertyValue("unknown", "7"));
    }
}
