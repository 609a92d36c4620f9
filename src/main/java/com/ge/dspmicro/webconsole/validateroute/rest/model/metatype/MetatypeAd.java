/*
 * Holds one attribute definition that JAXB reads from or writes to XML. Its scalar settings are
 * XML attributes, its defaults are a String array converted by DefaultValueAdapter, and its Option
 * child elements become MetatypeOption objects. The copy constructor duplicates the default array
 * and every option, so a copy can be edited without changing its source.
 */
package com.ge.dspmicro.webconsole.validateroute.rest.model.metatype;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * FIELD access binds the private fields directly, so cardinality, min and max are still filled
 * from XML even though they have no setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MetatypeAd {

    @XmlAttribute
    private String id;
    @XmlAttribute
    private String name;
    @XmlAttribute
    private String description;
    @XmlAttribute
    private String type;
    @XmlAttribute
    private int cardinality;
    @XmlAttribute
    private String min;
    @XmlAttribute
    private String max;
    /**
     * The XML attribute is named "default" because that word cannot be a Java field name.
     */
    @XmlAttribute(name="default")
    @XmlJavaTypeAdapter(DefaultValueAdapter.class)
    private String[] defaultValue;
    @XmlAttribute
    private boolean required;

    @XmlElement(name="Option")
    private List<MetatypeOption> options;

    public MetatypeAd() {
    }

    /**
     * A null default array or option list in the source stays null here rather than becoming
     * empty.
     */
    public MetatypeAd(final MetatypeAd source) {
        this.id = source.id;
        this.name = source.name;
        this.description = source.description;
        this.type = source.type;
        this.cardinality = source.cardinality;
        this.min = source.min;
        this.max = source.max;
        if (source.defaultValue != null) {
            // The clone is a new array, so replacing an entry in one object's defaults leaves the
            // other object's defaults unchanged.
            this.defaultValue = source.defaultValue.clone();
        }
        this.required = source.required;
        if (source.options != null) {
            this.options = new ArrayList<MetatypeOption>();
            for (MetatypeOption metatypeOption: source.options) {
                this.options.add(new MetatypeOption(metatypeOption));
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCardinality() {
        return cardinality;
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    public String[] getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String[] defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public List<MetatypeOption> getOptions() {
        return options;
    }

    public void setOptions(List<MetatypeOption> options) {
        // Copies the given list, so later changes to the caller's list do not reach this object; a
        // null argument throws NullPointerException.
        this.options = new ArrayList<MetatypeOption>(options);
    }
}
