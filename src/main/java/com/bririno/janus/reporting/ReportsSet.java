/*
 * Holds Report objects as a plain HashSet with no added behaviour.
 */
package com.bririno.janus.reporting;

import com.bririno.janus.model.Report;

import java.util.HashSet;

public class ReportsSet extends HashSet<Report> {
}
