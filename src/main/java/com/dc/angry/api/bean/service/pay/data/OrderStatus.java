/*
 * The state of an order as the pay centre reports it; no caller reads a field of it.
 */
package com.dc.angry.api.bean.service.pay.data;

public class OrderStatus {
}
