/*
 * Stand-in for Google Play Billing, which no registry here serves: only the members the app calls.
 */
package com.android.billingclient.api;

/** The details of one product id that the store offers; the app hands them back to the purchase flow. */
public class SkuDetails {
}
