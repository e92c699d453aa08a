/*
 * Concrete ResponseItem type over HandheldCashierDeviceDTO for the single-device configuration
 * calls.
 */
package com.bririno.cashier.services.configuration.response;

import com.bririno.janus.services.ResponseItem;

public class CashierConfigurationResponse extends ResponseItem<HandheldCashierDeviceDTO> {

}
