package com.ge.dspmicro.webconsole.validateroute.model;

/**
 * The PongMsg class is a POJO (plain old java object) for returning pong messages when
 * pinging a route.
 *
 */
public class PongMsg {
	private String hopName;
	private String pongStatus;
	private String pongMessage;

	public PongMsg(String hopName,String pongStatus, String pongMessage) {
		this.hopName = hopName;
		this.pongStatus = pongStatus;
		this.pongMessage = pongMessage;
	}

	public String getHopName() {
		return hopName;
	}

	public void setHopName(String currentHopName) {
		hopName = currentHopName;
	}

	public String getPongStatus() {
		return pongStatus;
	}

	public void setPongStatus(String pongStatus) {
		this.pongStatus = pongStatus;
	}

	public String getPongMessage() {
		return pongMessage;
	}

	public void setPongMessage(String pongMessage) {
		this.pongMessage = pongMessage;
	}
}
