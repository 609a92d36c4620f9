package com.ge.dspmicro.webconsole.validateroute;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a singleton that loads the Translatable Messages from ResourceBundle into ResourceBundle object
 * 
 */
public class ValidateRouteResources {

    /** The Messages ResourceBundle */
    private static final String BUNDLE = "ValidateRouteResources";

    private static Logger _logger = LoggerFactory.getLogger(ValidateRouteResources.class);

    /** The instance of ValidateRouteResources */
    private static ValidateRouteResources _resource;

    private ResourceBundle resources;

    /**
     * Singleton constructor
     */
    protected ValidateRouteResources() {
        try {
            resources = ResourceBundle.getBundle(BUNDLE);
        } catch (MissingResourceException ee) {
            _logger.error("Missing Resource Bundle ValidateRouteResources", ee); //$NON-NLS-1
        }
    }

    /**
     * @return instances of ValidateRouteResources ResourceBundle
     */
    public static ValidateRouteResources getInstance() {
        if (_resource == null) {
            _resource = new ValidateRouteResources();
        }
        return _resource;
    }

    /**
     * @return {@link ResourceBundle}
     */
    public ResourceBundle getResourceBundle() {
        return resources;
    }

    /**
     * Return message using key
     * 
     * @param key
     * @return message.
     */
    public String getString(String key) {
        if (resources == null) {
            _logger.error("Missing Resource Bundle ValidateRouteResources");
            return key;
        }
        try {
            return resources.getString(key);
        } catch (MissingResourceException ee) {
            _logger.warn("Missing resource key=" + key);
            return key;
        }
    }

    /**
     * Return and format a message using key.
     * 
     * @param key
     * @param args
     * @see java.text.MessageFormat
     * @return format message.
     */
    public String getString(String key, Object... args) {
        MessageFormat formatter = new MessageFormat(getString(key));

        return formatter.format(args);
    }

}
