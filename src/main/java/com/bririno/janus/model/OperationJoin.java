/*
 * Plain public-field record for a join operation, carrying media type and card identifiers.
 */
package com.bririno.janus.model;

public class OperationJoin {

    public long id;
    public String managementSystemRejectionCode;
    public MediaTypeIdentifier mediaType;
    public String cardIdentifier;
    public String facilityCode;
    public Long presenceVirtualParkingId;

}
