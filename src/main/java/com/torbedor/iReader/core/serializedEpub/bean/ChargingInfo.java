/*
 * A plain holder of one order's price, kept as a float.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

/** The price of an order; 0 for a free chapter. */
public class ChargingInfo {
    public float price;
}
