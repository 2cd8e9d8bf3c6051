package com.solnono.android.net.content;

import java.io.Serializable;

import unnamed.JsonConfig;

/**
 * Common supertype for every content class; extending Serializable makes each one Serializable.
 */
@JsonConfig(ignoreUnknown = true)
public interface Entity extends Serializable {
}
