/*
 * Wraps one voucher DTO as a voucher response's item.
 */
package com.bririno.cashier.services.payment.response

open class CashierVoucherDetails(var CashierPaymentVoucherInfo: VoucherDTO)
