/*
 * Callback that receives the id of a newly created template as an Integer.
 */
package com.bririno.janus.asynctask;

public interface AsyncResponseTemplateId {
    void setTemplateId(Integer idTemplateCreated);
}
