/*
 * Mutable holder that pairs one ping's identifier, parameter map and schema string with the list
 * of PongMsg replies gathered for it. The constructor and setters keep the given map and list
 * references as they are, so anyone else holding them sees later changes.
 */
package com.ge.dspmicro.webconsole.validateroute.model;

import java.util.List;
import java.util.Map;

public class PingStatus {
	private String pingUuid;
	private Map<String, Object> pingParams;
	private String pingSchema;
	private List<PongMsg> pongMessages;

	public PingStatus(String pingUuid, Map<String, Object> pingParams, String paramSchema, List<PongMsg> pongMessages){
		this.pingUuid = pingUuid;
		this.pingParams = pingParams;
		// The constructor's paramSchema argument fills pingSchema, the field that getPingSchema
		// and setPingSchema read and write.
		this.pingSchema = paramSchema;
		this.pongMessages = pongMessages;
	}

	public String getPingUuid() {
		return pingUuid;
	}

	public void setPingUuid(String pingUuid) {
		this.pingUuid = pingUuid;
	}

	public Map<String, Object> getPingParams() {
		return pingParams;
	}

	public void setPingParams(Map<String, Object> pingParams) {
		this.pingParams = pingParams;
	}

	public String getPingSchema() {
		return pingSchema;
	}

	public void setPingSchema(String pingSchema) {
		this.pingSchema = pingSchema;
	}

	public List<PongMsg> getPongMessages() {
		return pongMessages;
	}

	public void setPongMessages(List<PongMsg> pongMessages) {
		this.pongMessages = pongMessages;
	}
}
