package com.ge.dspmicro.webconsole.validateroute.model;

/**
 * The PingRequest class is a POJO (plain old java object) for returning the metadata of a ping
 * request: the route pinged, when, and the uuid to follow the ping with.
 *
 */
public class PingRequest {
	private String routeName;
	private long timestamp;
	private String uuid;

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
