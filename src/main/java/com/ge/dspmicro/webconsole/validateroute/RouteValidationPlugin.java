/*
 * Registers a Felix web console page under the gatewayvalidation label in the Predix category,
 * with three linked stylesheets. Its body is read from /res/body.html once per instance, when the
 * field initializes after the super constructor call, so every render prints that same string.
 */
package com.ge.dspmicro.webconsole.validateroute;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.felix.webconsole.SimpleWebConsolePlugin;

@SuppressWarnings("serial")
public class RouteValidationPlugin extends SimpleWebConsolePlugin {
	private static final String CATEGORY = "Predix";
	private static final long serialVersionUID = 6616444879517733819L;
	/**
	 * The leading percent sign makes the console look up the title as a localization key rather
	 * than show it literally.
	 */
	private static final String TITLE = "%plugin.title";
	private static final String LABEL = "gatewayvalidation";
	private static final String[] CSS_REFS = { "/gatewayvalidation/res/css/bootstrap.min.css",
			"/gatewayvalidation/res/css/bootstrap-theme.min.css", "/gatewayvalidation/res/css/app.css" };

	// Body contents.
	private final String TEMPLATE = readTemplateFile("/res/body.html");

	public RouteValidationPlugin() {
		super(LABEL, TITLE, CSS_REFS);
	}

	@Override
	protected void renderContent(HttpServletRequest req, HttpServletResponse response)
			throws ServletException, IOException {
		// The template is written unchanged, followed by a line separator from println.
		response.getWriter().println(TEMPLATE);
	}

	/**
	 * @return CATEGORY
	 */
	@Override
	public String getCategory() {
		return CATEGORY;
	}

}
