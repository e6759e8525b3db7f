/*
 * Holds only the numeric code of the reply to an error report.
 */
package com.quadatra.cdn.model;

/**
 * The CDN's answer to an error report: code 200 is success.
 */
public class ReportResult {
    public int code;
}
