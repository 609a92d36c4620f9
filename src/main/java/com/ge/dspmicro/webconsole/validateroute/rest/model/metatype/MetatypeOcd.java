/*
 * JAXB model of an OCD element whose id, name and description are XML attributes and whose nested
 * AD elements become MetatypeAd entries, bound through the fields. The copy constructor rebuilds
 * each entry and the list setter copies its argument, but the getter returns the held list itself.
 */
package com.ge.dspmicro.webconsole.validateroute.rest.model.metatype;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="OCD")
@XmlAccessorType(XmlAccessType.FIELD)
public class MetatypeOcd {
    
    @XmlAttribute
    private String id;
    @XmlAttribute
    private String name;
    @XmlAttribute
    private String description;

    /**
     * Stays null until set or unmarshalled, and the copy constructor keeps that null instead of
     * making an empty list.
     */
    @XmlElement(name="AD")
    private List<MetatypeAd> attributeDefinitions;

    public MetatypeOcd() {
    }

    public MetatypeOcd(final MetatypeOcd source) {
        this.id = source.id;
        this.name = source.name;
        this.description = source.description;
        if (source.attributeDefinitions != null) {
            this.attributeDefinitions = new ArrayList<MetatypeAd>();
            for (MetatypeAd metatypeAd: source.attributeDefinitions) {
                // Each entry is rebuilt with MetatypeAd's copy constructor instead of being shared
                // by reference.
                this.attributeDefinitions.add(new MetatypeAd(metatypeAd));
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

    public List<MetatypeAd> getAttributeDefinitions() {
        return attributeDefinitions;
    }

    public void setAttributeDefinitions(List<MetatypeAd> attributeDefinitions) {
        // Copying into a new ArrayList means later changes to the caller's list do not show up
        // here.
        this.attributeDefinitions = new ArrayList<MetatypeAd>(attributeDefinitions);
    }
}
