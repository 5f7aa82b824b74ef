package com.sdk.common;

/**
 * Game events the engine reports, by ordinal.
 */
public enum TrackEventType {
	Login,
	CreatePlayer,
	GameUpdateStart,
	GameUpdateFinished,
	/** Any int the engine sends that names no event above. */
	Unknown;

	public static TrackEventType valueOf(int ev) {
		if (ev < 0 || ev >= Unknown.ordinal()) {
			return Unknown;
		}
		return values()[ev];
	}
}
