// Stand-in for the gateway container's route validation API, which cannot be had here:
// only the members that the plug-in calls.
package com.ge.dspmicro.validateroute.api;

import aQute.bnd.annotation.metatype.Meta;

import java.util.List;

/**
 * Describes one parameter that a route's ping takes.
 */
public class ParameterDescription {
    private final String key;
    private final String caption;
    private final Meta.Type type;
    private final boolean required;
    private final String description;
    private final List<Object> possibleValues;

    public ParameterDescription(String key, String caption, Meta.Type type, boolean required, String description,
        List<Object> possibleValues) {
        this.key = key;
        this.caption = caption;
        this.type = type;
        this.required = required;
        this.description = description;
        this.possibleValues = possibleValues;
    }

    public String getKey() {
        return key;
    }

    public String getCaption() {
        return caption;
    }

    public Meta.Type getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public String getDescription() {
        return description;
    }

    public List<Object> getPossibleValues() {
        return possibleValues;
    }
}
