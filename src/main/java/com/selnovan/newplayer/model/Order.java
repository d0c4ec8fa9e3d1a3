/*
 * Plain holder of an order's id, price and time as strings, plus status and paid flag.
 */
package com.selnovan.newplayer.model;

public class Order {
    public String orderId;
    public String price;
    public String createTime;
    public String status;
    public boolean paid;
}
