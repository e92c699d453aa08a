package com.bririno.janus.model;

/**
 * A tariff weekly distribution offered for a lost ticket.
 */
public class WeeklyDistribution {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
