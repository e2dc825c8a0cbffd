/*
 * Empty base type that push message classes extend; it holds no state.
 */
package com.pelratix.YCNetCarPassenger.push;

public class ClientPushMessage {

}
