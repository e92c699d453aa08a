/*
 * Callback through which the output of report generation is handed back as a string.
 */
package com.bririno.janus.asynctask;

public interface AsyncResponseReportGenerated {
    void reportGeneratorResponse(String output);
}
