/*
 * Holder for a user string and a message string, both public and mutable.
 */
package com.lantavio.apps.watermonitor;

public class Message{
	public String user;
	public String msg;
	
}
