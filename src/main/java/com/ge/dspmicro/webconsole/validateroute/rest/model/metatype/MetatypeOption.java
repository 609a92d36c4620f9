/*
 * JAXB model of one selectable choice of an attribute definition, with label and value bound
 * directly as XML attributes; MetatypeAd's copy constructor uses the copy constructor here to
 * duplicate each option.
 */
package com.ge.dspmicro.webconsole.validateroute.rest.model.metatype;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class MetatypeOption {

    @XmlAttribute
    private String label;
    @XmlAttribute
    private String value;

    public MetatypeOption() {
    }

    /**
     * Both fields are Strings, so copying the references gives an independent option.
     */
    public MetatypeOption(final MetatypeOption source) {
        this.label = source.label;
        this.value = source.value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
