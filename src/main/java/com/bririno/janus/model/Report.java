/*
 * Describes a generated report file: its names, content type, extension, URL and size, added to
 * the timestamp inherited from Time. Identity rests on the URL alone, because equals and hashCode
 * both use it, so two reports with the same URL count as one.
 */
package com.bririno.janus.model;

import android.support.annotation.NonNull;

public class Report extends Time implements Comparable{
    private long id;
    private String scheduleName;
    private String reportName;
    private String fileName;
    private String contentType;
    private String fileExtension;
    private String url;
    private Long size;

    public long getId() {
        return id;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public String getReportName() {
        return reportName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getUrl() {
        return url;
    }

    public Long getSize() {
        return size;
    }


    /**
     * Needs a non-null url on this object, as does equals, or a NullPointerException is thrown.
     */
    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Report && url.equals(((Report) obj).getUrl());
    }

    /**
     * A non-Report argument returns -1, so this report sorts before it. Example: this at 100 and
     * the other at 200 gives 1, placing this one after the newer report.
     */
    @Override
    public int compareTo(@NonNull Object arg0) {
        if (!(arg0 instanceof Report)) {
            return -1;
        }
        // The other report's timestamp compared against this one's, so later timestamps sort first.
        long otherTime = ((Report) arg0).getTimestamp();
        long thisTime = getTimestamp();
        return otherTime > thisTime ? 1 : (otherTime < thisTime ? -1 : 0);
    }
}
