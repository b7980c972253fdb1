/*
 * Common Serializable base for the data classes; it adds no fields.
 */
package com.lordevan.app.api.vo;

import java.io.Serializable;

public class BaseVO implements Serializable {
}
