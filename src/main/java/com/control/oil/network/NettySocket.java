/*
 * Declares an empty public class with no fields or methods.
 */
package com.control.oil.network;

public class NettySocket {
}
