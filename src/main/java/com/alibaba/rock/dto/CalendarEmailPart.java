/*
 * Email part describing a calendar invitation: required and optional attendees, organizer, sender,
 * start and end, location, summary and description. The time fields are plain strings, so the
 * formats given in the class comment are not enforced here.
 */
package com.alibaba.rock.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历邀请，时间格式为yyyy-MM-dd HH:mm:ss或yyyy-MM-dd
 */
public class CalendarEmailPart implements EmailPart {

    /**
     * Both attendee lists start empty rather than null, so callers can add to them directly. A
     * setter call replaces the list with the one passed, even null, and stores that list itself.
     */
    private List<String> requiredEmails = new ArrayList<String>();

    private List<String> optionalEmails = new ArrayList<String>();

    private String organizer;

    private String fromEmail;

    /**
     * startTime and endTime are never compared here, so nothing ensures the end comes after the
     * start.
     */
    private String startTime;

    private String endTime;

    private String location;

    private String summary;

    private String description;

    public List<String> getRequiredEmails() {
        return requiredEmails;
    }

    public void setRequiredEmails(List<String> requiredEmails) {
        this.requiredEmails = requiredEmails;
    }

    public List<String> getOptionalEmails() {
        return optionalEmails;
    }

    public void setOptionalEmails(List<String> optionalEmails) {
        this.optionalEmails = optionalEmails;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
