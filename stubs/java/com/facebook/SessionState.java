/*
 * Stand-in for the Facebook SDK (com.facebook): the states of a Session.
 */
package com.facebook;

public enum SessionState
{
	CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
