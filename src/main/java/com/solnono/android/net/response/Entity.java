/*
 * Marker type: Serializable, and Jackson ignores unknown JSON properties on implementors.
 */
package com.solnono.android.net.response;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public interface Entity extends Serializable {

}
