/*
 * Holds one session-replay record's identity: uuid, start time, partial id and a mutable status,
 * compared by value and printed in a readable form.
 */
package com.instabug.library.sessionreplay

internal class SessionMetadata(
    val uuid: String,
    val startTime: Long,
    val partialId: UInt,
    var status: String
) {
    /**
     * Equality and hash both cover all four fields, status included, so changing status on an
     * instance changes its hash; do not mutate it while it sits in a hash-based set or map.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionMetadata) return false

        if (uuid != other.uuid) return false
        if (startTime != other.startTime) return false
        if (partialId != other.partialId) return false
        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + partialId.hashCode()
        result = 31 * result + status.hashCode()
        return result
    }

    override fun toString(): String {
        return "SRSessionMetadata(" +
                "uuid=$uuid, " +
                "startTime=$startTime, " +
                "partialId=$partialId, " +
                "status=$status)"
    }
}
