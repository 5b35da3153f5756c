/*
 * Describes an AliWork group by adding group fields to the token pair it inherits from
 * AliWorkObject. Every field except groupId, notice and name starts with a default value, which
 * the setters can replace.
 */
package com.alibaba.rock.aliwork.object;

public class AliWorkGroupObject extends AliWorkObject{
	
	private String groupId;
	
	private String notice;
	
	private String name;
	
	/**
	 * Defaults to an empty string rather than null, so an unset memo still has a value.
	 */
	private String memo = "";
	
	private String attribute = "private";
	
	/**
	 * Same value as AliWorkConstants.LOGO, and the attribute default above matches
	 * AliWorkConstants.ATTRIBUTE.
	 */
	private String logo = "/img3_tbcdn_cn/tfscom/T1IHoFFopdXXccoVrX";
	
	private String gfcPostRead = "all";
	
	/**
	 * The defaults here are member for publishing and audit for joining, while AliWorkConstants
	 * holds all and direct for the same two settings.
	 */
	private String gfcPostPublish = "member";
	
	private String gfcMemberJoin = "audit";
	
	private String gfcPostSearch = "enable";
	
	
	/**
	 * Leaves name, notice and groupId null.
	 */
	public AliWorkGroupObject(){
	}
	public AliWorkGroupObject(String name){
		
		this.name = name;
	}
	
	public String getGroupId() {
		return groupId;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getGfcPostRead() {
		return gfcPostRead;
	}

	public void setGfcPostRead(String gfcPostRead) {
		this.gfcPostRead = gfcPostRead;
	}

	public String getGfcPostPublish() {
		return gfcPostPublish;
	}

	public void setGfcPostPublish(String gfcPostPublish) {
		this.gfcPostPublish = gfcPostPublish;
	}

	public String getGfcMemberJoin() {
		return gfcMemberJoin;
	}

	public void setGfcMemberJoin(String gfcMemberJoin) {
		this.gfcMemberJoin = gfcMemberJoin;
	}

	public String getGfcPostSearch() {
		return gfcPostSearch;
	}

	public void setGfcPostSearch(String gfcPostSearch) {
		this.gfcPostSearch = gfcPostSearch;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
