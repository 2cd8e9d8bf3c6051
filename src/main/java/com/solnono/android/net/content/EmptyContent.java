/*
 * Entity with no fields; because unknown properties are ignored, any JSON object can be read into
 * it.
 */
package com.solnono.android.net.content;

public class EmptyContent implements Entity {
}
