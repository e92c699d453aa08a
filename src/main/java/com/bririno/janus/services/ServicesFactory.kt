/*
 * Hands out service objects through read-only properties, each typed by its interface so callers
 * depend only on that interface. Every getter builds a fresh instance on each read, so no state is
 * shared between two reads of the same property. A caller that needs one instance across several
 * calls must keep the reference itself. The properties are independent of each other and can be
 * read in any order.
 */
package com.bririno.janus.services

import com.bririno.cashier.services.configuration.CashierConfigurationService
import com.bririno.cashier.services.configuration.CashierConfigurationServiceDao
import com.bririno.cashier.services.payment.CashierPaymentService
import com.bririno.cashier.services.payment.CashierPaymentServiceDao
import com.bririno.cashier.services.shift.CashierShiftService
import com.bririno.cashier.services.shift.CashierShiftServiceDao
import com.bririno.janus.services.alarm.AlarmService
import com.bririno.janus.services.alarm.AlarmServiceDao
import com.bririno.janus.services.alarmticket.AlarmTicketDAO
import com.bririno.janus.services.alarmticket.AlarmTicketService
import com.bririno.janus.services.congressticket.CongressTicketDAO
import com.bririno.janus.services.congressticket.CongressTicketService
import com.bririno.janus.services.parking.LPRService
import com.bririno.janus.services.parking.LPRServiceDao
import com.bririno.janus.services.parking.ParkingService
import com.bririno.janus.services.parking.ParkingServiceDao
import com.bririno.janus.services.report.ReportService
import com.bririno.janus.services.report.ReportServiceDao
import com.bririno.janus.services.ticket.TicketService
import com.bririno.janus.services.ticket.TicketServiceDAO
import com.bririno.janus.services.user.UserService
import com.bririno.janus.services.user.UserServiceDao

/**
 * A factory creating a new service instance on each access.
 */
class ServicesFactory {
    //CASHIER
    val cashierConfigurationService: CashierConfigurationServiceDao
        get() = CashierConfigurationService()
    /**
     * Returns a new shift service on every read, so two reads give two distinct objects.
     */
    val cashierShiftService: CashierShiftServiceDao
        get() = CashierShiftService()
    /**
     * Payment service, also constructed anew on each access.
     */
    val cashierPaymentService: CashierPaymentServiceDao
        get() = CashierPaymentService()

    //USER
    val userService: UserServiceDao
        get() = UserService()

    //PARKING
    val parkingService: ParkingServiceDao
        get() = ParkingService()
    /**
     * A read yields a new LPRService seen only through its interface.
     */
    val lPRService: LPRServiceDao
        get() = LPRService()
    /**
     * Listed under parking but built the same way, one new instance per read.
     */
    val reportService: ReportServiceDao
        get() = ReportService()

    //ALARM
    val alarmService: AlarmServiceDao
        get() = AlarmService()

    //ALARM_TICKET
    val alarmTicketService: AlarmTicketDAO
        get() = AlarmTicketService()

    //TICKETS
    val ticketService: TicketServiceDAO
        get() = TicketService()

    //Congress
    val congressTicketService: CongressTicketDAO
        get() = CongressTicketService()

}
