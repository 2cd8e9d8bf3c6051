/*
 * Marker type for the JSON models; Jackson passes ignoreUnknown on to implementing classes, so
 * extra response fields are skipped.
 */
package com.solnono.android.net.content;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public interface Entity extends Serializable {
}
