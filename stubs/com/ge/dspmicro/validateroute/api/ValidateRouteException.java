// Stand-in for the gateway container's route validation API, which cannot be had here:
// only the members that the plug-in calls.
package com.ge.dspmicro.validateroute.api;

/**
 * Thrown when a route cannot be validated.
 */
@SuppressWarnings("serial")
public class ValidateRouteException extends RuntimeException {
    public ValidateRouteException(String message) {
        super(message);
    }
}
