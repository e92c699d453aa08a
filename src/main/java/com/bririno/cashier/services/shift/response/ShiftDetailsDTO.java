/*
 * Holds a cashier shift's totals, counters, status history and ticket-template data, and turns
 * them into printer lines. toShiftDataPrint builds the shift report: localized labels aligned
 * against values through ShiftToPrinterDataKt helpers, grouped into identity, timing, ticket
 * counts, payments, discounts and a grand total. toLostTicketPrint builds a lost ticket from the
 * template's header and advice placeholders, a scannable code and the template image. Both return
 * new GenericLine lists and leave the object's fields unchanged. Timestamps come from the history
 * map and are formatted by getFormatDate.
 */
package com.bririno.cashier.services.shift.response;

import android.content.Context;
import android.text.format.DateFormat;

import com.bririno.cashier.presenter.shift.ShiftToPrinterDataKt;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.model.User;
import com.faac.jms.R;
import com.google.gson.annotations.SerializedName;
import com.jalvovan.model.GenericLine;
import com.jalvovan.model.LineType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ShiftDetailsDTO implements Serializable {
    /**
     * Printed with toString in the report, so it must be non-null before toShiftDataPrint runs.
     */
    public ShiftStatus status;
    public double cashAmountCollected;
    public double ccAmountCollected;
    public double totalAmountCollected;
    public double totalAmountDiscounted;
    public double transientTicketPaidAmountCollected;
    public double currentVatAmount;
    public int entryTicketIssued;
    public int lostTicketIssued;
    public int manualDiscountUsed;
    public int voucherUsed;
    public int transientPaid;
    public int currentPaymentTimeToExit;
    /**
     * Boxed and printed with toString, so the report needs both shiftId and deviceId non-null.
     */
    public Long shiftId;
    public Long deviceId;
    /**
     * Timestamps per status, treated as epoch milliseconds by getFormatDate; the report needs an
     * OPEN entry and either a CLOSED or a FORCED_CLOSED entry.
     */
    public Map<ShiftStatus, Long> history;
    public String username;
    public TicketTemplateTypeDTO ticketTemplateType;
    /**
     * Only the lost-ticket path reads these two private fields, and nothing in this class assigns
     * them; toLostTicketPrint dereferences both, so each must be non-null there.
     */
    private TicketTemplateImageDTO ticketTemplateImage;
    private Map<TicketTemplatePlaceholderDTO, String> ticketTemplateMap;
    public int localGmt;
    /**
     * The JSON keys differ from the field names: totalCashPaid fills nrCashPayment, and the same
     * holds for the two annotated fields below.
     */
    @SerializedName("totalCashPaid")
    public int nrCashPayment;
    @SerializedName("totalCcPaid")
    public int nrCCPayment;
    @SerializedName("prepayedTicket")
    public int prepayedTicketIssued;

    /**
     * currency is printed as given, both inside each amount block and as the label of the final
     * total line; the operator falls back to User.getInstance()'s username when username is null.
     */
    public List<GenericLine> toShiftDataPrint(Context context, String currency) {
        List<GenericLine> genericLines = new ArrayList<>();
        // Argument-less lines open the report and separate each group of rows; two more close it.
        genericLines.add(new GenericLine());
        genericLines.add(new GenericLine());
        genericLines.add(ShiftToPrinterDataKt.alignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_currentTime), getCurrentTime()));
        genericLines.add(ShiftToPrinterDataKt.alignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_shiftId), shiftId.toString()));
        genericLines.add(ShiftToPrinterDataKt.alignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_deviceId), deviceId.toString()));
        genericLines.add(ShiftToPrinterDataKt.alignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_operator), username != null ? username : User.getInstance().username));
        genericLines.add(new GenericLine());
        // Both times unbox values from history, so the report can only be built when history holds
        // OPEN and a CLOSED or FORCED_CLOSED time; otherwise a null is unboxed and a
        // NullPointerException is thrown.
        genericLines.add(ShiftToPrinterDataKt.alignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_startDateTime), getOpeningTime()));
        genericLines.add(ShiftToPrinterDataKt.alignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_endDateTime), getClosingTime()));
        genericLines.add(ShiftToPrinterDataKt.alignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_status), status.toString()));
        genericLines.add(new GenericLine());
        genericLines.add(ShiftToPrinterDataKt.alignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_nrEntryTicketsIssued), "" + entryTicketIssued));
        genericLines.add(ShiftToPrinterDataKt.alignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_nrPrepayedTicketIssued), "" + prepayedTicketIssued));
        genericLines.add(ShiftToPrinterDataKt.alignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_nrLostTicketsIssued), "" + lostTicketIssued));
        genericLines.add(new GenericLine());
        // amountAlignSides returns a collection of lines for a count, a sub-label and an amount,
        // hence addAll; transient payments use the discount-excluded label, while the cash and
        // card blocks below use the discount-included one.
        genericLines.addAll(ShiftToPrinterDataKt.amountAlignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_nrTransientTicketPiad),
                transientPaid,
                LocalizationManager.getLocalizedValue(context, R.string.receipt_discountAmountExcluded),
                currency,
                transientTicketPaidAmountCollected));
        genericLines.add(new GenericLine());
        genericLines.addAll(ShiftToPrinterDataKt.amountAlignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_nrOfCashPayments),
                nrCashPayment,
                LocalizationManager.getLocalizedValue(context, R.string.receipt_discountAmountIncluded),
                currency,
                cashAmountCollected));
        genericLines.addAll(ShiftToPrinterDataKt.amountAlignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_nrOfCCPayments),
                nrCCPayment,
                LocalizationManager.getLocalizedValue(context, R.string.receipt_discountAmountIncluded),
                currency,
                ccAmountCollected));
        genericLines.add(new GenericLine());
        // Manual discounts appear only as a count; the discounted amount is paired with the
        // voucher count below.
        genericLines.add(ShiftToPrinterDataKt.alignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_nrManualDiscountUsed), "" + manualDiscountUsed));
        genericLines.addAll(ShiftToPrinterDataKt.amountAlignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_nrVoucherUsed),
                voucherUsed,
                LocalizationManager.getLocalizedValue(context, R.string.receipt_discountAmountApplied),
                currency,
                totalAmountDiscounted));
        genericLines.add(new GenericLine());
        // The total label has an empty value side, and the amount goes on the next line against
        // the currency; String.valueOf prints 12.5 as "12.5" and 10 as "10.0", with no rounding to
        // two decimals.
        genericLines.add(ShiftToPrinterDataKt.alignSides(LocalizationManager.getLocalizedValue(context, R.string.receipt_total), ""));
        genericLines.add(ShiftToPrinterDataKt.alignSides(currency, String.valueOf(totalAmountCollected)));
        genericLines.add(new GenericLine());
        genericLines.add(new GenericLine());
        return genericLines;
    }

    /**
     * When data is non-null it is what gets encoded; otherwise the ticket number is encoded, and
     * the ticket number is printed as text under the code either way.
     */
    public List<GenericLine> toLostTicketPrint(String ticketNumber, String data) {
        List<GenericLine> genericLine = new ArrayList<>();
        // A missing placeholder in ticketTemplateMap becomes an empty text line, so the layout
        // keeps four header rows and five advice rows.
        genericLine.add(getPlaceholderLine(TicketTemplatePlaceholderDTO.HEADER_1));
        genericLine.add(getPlaceholderLine(TicketTemplatePlaceholderDTO.HEADER_2));
        genericLine.add(getPlaceholderLine(TicketTemplatePlaceholderDTO.HEADER_3));
        genericLine.add(getPlaceholderLine(TicketTemplatePlaceholderDTO.HEADER_4));
        genericLine.add(new GenericLine());
        // TICKET_PQ templates get a DataMatrix code; any other type, including a null
        // ticketTemplateType, gets a QR code.
        genericLine.add(getBitmap(data == null ? ticketNumber : data, ticketTemplateType == TicketTemplateTypeDTO.TICKET_PQ ? LineType.DATAMATRIX : LineType.QR_CODE));
        genericLine.add(getGenericLine(ticketNumber));
        genericLine.add(new GenericLine());
        genericLine.add(getPlaceholderLine(TicketTemplatePlaceholderDTO.ADVISE_1));
        genericLine.add(getPlaceholderLine(TicketTemplatePlaceholderDTO.ADVISE_2));
        genericLine.add(getPlaceholderLine(TicketTemplatePlaceholderDTO.ADVISE_3));
        genericLine.add(getPlaceholderLine(TicketTemplatePlaceholderDTO.ADVISE_4));
        genericLine.add(getPlaceholderLine(TicketTemplatePlaceholderDTO.ADVISE_5));
        // The template image travels as a Base64 string inside an IMAGE line; a null string
        // becomes empty through checkIfNotNull.
        genericLine.add(getBitmap(ticketTemplateImage.getBase64String(), LineType.IMAGE));
        return genericLine;
    }

    /**
     * Shared by the code and image lines; the kind of content comes from lineType, and a null
     * value becomes an empty string.
     */
    private GenericLine getBitmap(String value, LineType lineType) {
        return new GenericLine(checkIfNotNull(value), 1, ShiftToPrinterDataKt.FONT_SIZE, lineType);
    }

    /**
     * Looks up one template placeholder; a missing key or a null value yields an empty text line.
     */
    private GenericLine getPlaceholderLine(TicketTemplatePlaceholderDTO place) {
        return getGenericLine(checkIfNotNull(ticketTemplateMap.get(place)));
    }

    /**
     * A TEXT line with the same size arguments as getBitmap; no null replacement happens here.
     */
    private GenericLine getGenericLine(String value) {
        return new GenericLine(value, 1, ShiftToPrinterDataKt.FONT_SIZE, LineType.TEXT);
    }

    private String getFormatDate(Long date) {
        // The date is unboxed, so it must be non-null. HH is the 24-hour clock, so 14:05 prints
        // as "14:05".
        return DateFormat.format("HH:mm dd-MM-yyyy", date).toString();
    }

    /**
     * Uses the device clock at print time, not any timestamp from the shift.
     */
    private String getCurrentTime() {
        return getFormatDate(Calendar.getInstance().getTime().getTime());
    }

    /**
     * Requires an OPEN entry in history; a missing one unboxes null and throws.
     */
    private String getOpeningTime() {
        return getFormatDate(history.get(ShiftStatus.OPEN));
    }

    /**
     * Prefers the CLOSED time and falls back to FORCED_CLOSED; for example, history {OPEN=t0,
     * FORCED_CLOSED=t1} prints t1.
     */
    private String getClosingTime() {
        return getFormatDate((history.get(ShiftStatus.CLOSED) != null) ? history.get(ShiftStatus.CLOSED) : history.get(ShiftStatus.FORCED_CLOSED));
    }

    /**
     * Maps null to an empty string, so the template and image paths never hand GenericLine a null.
     */
    private String checkIfNotNull(String value) {
        return value != null ? value : "";
    }
}
