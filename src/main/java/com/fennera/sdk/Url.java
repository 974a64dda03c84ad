/*
 * Holds the scheme prefix that URL builders such as SciptSource put before each host and path.
 */
package com.fennera.sdk;

/**
 * The prefix of every URL the SDK builds. Assignable, so a run can point the SDK at another
 * server, e.g. "http://127.0.0.1:8080/"; the host name then stands in the path.
 */
public class Url {
    public static String DOMAIN_PROTOCOL = "https://";
}
