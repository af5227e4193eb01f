package com.beltelin.agecalc.events;

/**
 * Posted on the EventBus; the type tells what happened, e.g. 105 asks to set up the ad networks and
 * 101 to play an ad.
 */
public class AgeCalcEvent {

	private final int eventType;

	public AgeCalcEvent(int eventType) {
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
