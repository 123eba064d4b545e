/*
 * Holds an immutable dropped-event count with its reason; instances come from Builder, whose unset
 * fields default to 0 and REASON_UNKNOWN, and DropReason supplies fixed numbers for protobuf
 * encoding through ProtoEnum.
 */
package app.metrics;

import com.google.firebase.encoders.proto.ProtoEnum;

public final class DropRecord {
	/**
	 * Built from the builder defaults, so it holds count 0 and REASON_UNKNOWN.
	 */
	private static final DropRecord DEFAULT = builder().build();
	private final long eventCount;
	private final DropReason reason;

	public enum DropReason implements ProtoEnum {
		REASON_UNKNOWN(0),
		MESSAGE_TOO_OLD(1),
		CACHE_FULL(2),
		PAYLOAD_TOO_BIG(3),
		MAX_RETRIES_REACHED(4),
		INVALID_PAYLOD(5),
		SERVER_ERROR(6);

		private final int code;

		private DropReason(int code) {
			this.code = code;
		}

		/**
		 * Returns the number fixed in each constant's declaration, not its ordinal, so moving
		 * constants leaves encoded values unchanged.
		 */
		@Override
		public final int getNumber() {
			return this.code;
		}
	}

	public static final class Builder {
		private long eventCount = 0;
		private DropReason reason = DropReason.REASON_UNKNOWN;

		Builder() {
		}

		public final DropRecord build() {
			return new DropRecord(this.eventCount, this.reason);
		}

		public final Builder setEventCount(long eventCount) {
			this.eventCount = eventCount;
			return this;
		}

		public final Builder setReason(DropReason dropReason) {
			this.reason = dropReason;
			return this;
		}
	}

	DropRecord(long eventCount, DropReason dropReason) {
		this.eventCount = eventCount;
		this.reason = dropReason;
	}

	public static Builder builder() {
		return new Builder();
	}

	public long getEventCount() {
		return this.eventCount;
	}

	public DropReason getReason() {
		return this.reason;
	}
}
