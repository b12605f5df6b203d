/*
 * Names the kinds of ad, with NONE meaning no ad.
 */
package app.util;

public enum AdType
{
	NONE, TRANSFER_AD, DISCONNECTION_AD
}
