/*
 * Empty class with no fields or methods; its instances carry no data.
 */
package com.selnovan.newplayer.model;

public class Marker {
}
