/*
 * Holds a calculation identifier and its cost; both are boxed, so either stays null until set.
 */
package com.bririno.janus.model;

import java.io.Serializable;

public class TicketCost implements Serializable {
    private Long calculationIdentifier;
    private Double cost;

    public Long getCalculationIdentifier() {
        return calculationIdentifier;
    }

    public void setCalculationIdentifier(Long calculationIdentifier) {
        this.calculationIdentifier = calculationIdentifier;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }
}
