/*
 * Concrete ResponseItems type over HandheldCashierDeviceDTO, used as the getAll result.
 */
package com.bririno.cashier.services.configuration.response;

import com.bririno.janus.services.ResponseItems;

public class CashierConfigurationItemsResponse extends ResponseItems<HandheldCashierDeviceDTO> {}
