/*
 * A process-wide slot for the bearer token, read by every API request.
 */
package com.veltaren.android.client.helper;

public class UdemyAPIConstants {

    public static String bearerToken;
}
