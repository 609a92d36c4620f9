package com.ge.dspmicro.webconsole.validateroute.model;

/**
 * The Route class is a POJO (plain old java object) for returning the name and id of a
 * validate route.
 *
 */
public class Route {
	private String name;
	private String id;

	public Route(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
