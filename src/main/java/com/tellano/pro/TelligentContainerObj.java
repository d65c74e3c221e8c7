/*
 * Holds five string fields describing a container, each with a getter and setter, and generateStr
 * joins them into one delimited string.
 */
package com.tellano.pro;

public class TelligentContainerObj {

	/**
	 * Fields start empty, so unset values give empty segments in generateStr rather than the text
	 * null.
	 */
	String profileId = "";
	String groupId = "";
	String containerId = "";
	String containerType = "";
	String containerName = "";

	public final String getProfileId() {
		return profileId;
	}

	public final void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public final String getGroupId() {
		return groupId;
	}

	public final void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public final String getContainerId() {
		return containerId;
	}

	public final void setContainerId(String containerId) {
		this.containerId = containerId;
	}

	public final String getContainerType() {
		return containerType;
	}

	public final void setContainerType(String containerType) {
		this.containerType = containerType;
	}

	public final String getContainerName() {
		return containerName;
	}

	public final void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	public String generateStr() {

		String res;

		// Each field in fixed order is followed by the ****HFN**HFN separator, then a constant 1
		// and a closing terminator are added. With all fields empty, the separator appears five
		// times, followed by 1**HFN******HFN.
		res = profileId + "****HFN**HFN" + groupId + "****HFN**HFN" + containerId + "****HFN**HFN"
				+ containerType + "****HFN**HFN" + containerName + "****HFN**HFN" + "1"
				+ "**HFN******HFN";

		return res;
	}

}
