package com.solnono.android.net.response;

import java.io.Serializable;

import unnamed.EntityConfig;

/**
 * Marker type for network models. Extending Serializable lets every implementation pass through
 * Java serialization.
 */
@EntityConfig(enabled = true)
public interface Entity extends Serializable {

}
