/*
 * Wraps one CashierConfigurationDTO; nothing here assigns it, so it stays null unless set
 * externally.
 */
package com.bririno.cashier.services.configuration.response;

public class HandheldCashierDeviceDTO {
    private CashierConfigurationDTO handheldCashierDevice;

    public CashierConfigurationDTO getHandheldCashierDevice() { return  handheldCashierDevice; }
}
