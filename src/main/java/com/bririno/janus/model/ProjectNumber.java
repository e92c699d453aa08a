/*
 * Wraps a single string value in a public field.
 */
package com.bririno.janus.model;

public class ProjectNumber {
    public String value;
}
