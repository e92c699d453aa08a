/*
 * Enumerates entry, exit and passage event kinds, which Gson reads from JSON through
 * @SerializedName keys, and maps a position index back to a constant.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum JoinType {
	@SerializedName("successful_entry")
	SUCCESSFUL_ENTRY,

	@SerializedName("successful_exit")
	SUCCESSFUL_EXIT,

	@SerializedName("unsuccessful_entry")
	UNSUCCESSFUL_ENTRY,

	@SerializedName("unsuccessful_exit")
	UNSUCCESSFUL_EXIT,

	@SerializedName("successful_passage")
	SUCCESSFUL_PASSAGE,

	@SerializedName("unsuccessful_passage")
	UNSUCCESSFUL_PASSAGE,

	@SerializedName("card_validation")
	CARD_VALIDATION,

	@SerializedName("moving_back")
	MOVING_BACK,

	@SerializedName("lost_ticket_issued")
	LOST_TICKET_ISSUED,

	@SerializedName("breach")
	BREACH,

	@SerializedName("manual_date_time_ticket_issued")
	MANUAL_DATE_TIME_TICKET_ISSUED,

	@SerializedName("force_entry")
	FORCE_ENTRY,

	@SerializedName("force_exit")
	FORCE_EXIT,

	@SerializedName("pedestrian_successful_entry")
	PEDESTRIAN_SUCCESSFUL_ENTRY,

	@SerializedName("pedestrian_successful_exit")
	PEDESTRIAN_SUCCESSFUL_EXIT,

	@SerializedName("vehicular_successful_entry")
	VEHICULAR_SUCCESSFUL_ENTRY,

	@SerializedName("vehicular_successful_exit")
	VEHICULAR_SUCCESSFUL_EXIT,

	@SerializedName("force_passage")
	FORCE_PASSAGE,

	@SerializedName("void_entry")
	VOID_ENTRY,

	@SerializedName("passage_with_open_barrier")
	PASSAGE_WITH_OPEN_BARRIER,

	@SerializedName("entry_with_open_barrier")
	ENTRY_WITH_OPEN_BARRIER,

	@SerializedName("exit_with_open_barrier")
	EXIT_WITH_OPEN_BARRIER,

	@SerializedName("move_barrier")
	MOVE_BARRIER,

	@SerializedName("c_loop")
	C_LOOP,

	@SerializedName("plate_correction")
	PLATE_CORRECTION;

	/**
	 * values() returns a fresh array on every call, so it is cached once here for fromOrdinal.
	 */
	private static final JoinType[] allValues = JoinType.values();

	/**
	 * Unlike DeviceTypeEnum, this method does go by Java ordinal, that is, declaration order, so
	 * reordering the constants changes its results.
	 */
	public static JoinType fromOrdinal(int n) {
		// Out-of-range input, for example -1 or 25, is clamped to 0 and yields SUCCESSFUL_ENTRY
		// rather than throwing, while 24 gives PLATE_CORRECTION.
		if (n < 0 || n >= allValues.length) {
			n = 0;
		}
		return allValues[n];
	}
}
