/*
 * Has no fields, so any JSON read into it keeps nothing.
 */
package com.solnono.android.net.response;

public class EmptyContent implements Entity {

}
