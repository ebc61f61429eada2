package com.dradatro.android.interfaces;

/**
 * Facebook's answer about the signed-in user (graph path "me").
 */
public class FacebookMeResponse
{
}
