package com.belrivia.web.data

import triage.TriageLevels
import com.belrivia.util.EntityType
import com.belrivia.web.buildInterTraxSvcUrl
import com.google.gson.annotations.SerializedName
import app.values.StringUtils
import app.immutable.ImmutableList
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

/**
 * Sends a PUT to the service URL built from methodName and reads back a list of ResponseContent.
 */
abstract class AbstractHistoryRequest(
    methodName: String,
    content: RequestContent,
) : JsonRequest<AbstractHistoryRequest.RequestContent, ImmutableList<AbstractHistoryRequest.ResponseContent>, AbstractHistoryRequest.Response>(buildInterTraxSvcUrl(methodName), content, Response::class.java) {

    override val httpMethod: String
        get() = "PUT"

    class RequestContent(
        incidentUuid: UUID,
        actions: Iterable<Event>,
    ) : EntityRequestContent(incidentUuid) {
        /**
         * Throws IllegalArgumentException when there are no actions, so a request always carries
         * at least one event.
         */
        val actions: ImmutableList<Event> = ImmutableList.copyOf(actions).apply {
            require(!isEmpty()) { "actions is empty" }
        }
    }

    class Response : JsonResponse<ImmutableList<ResponseContent>>(ImmutableList.of())

    sealed class AbstractEvent(
        builder: Builder<*>? = null,
    ) {
        /**
         * [HistoryEventType] of the event.
         */
        val action: HistoryEventType

        /**
         * The event text.
         */
        val actionText: String

        /**
         * Latitude.
         */
        val latitude: BigDecimal?

        /**
         * Longitude.
         */
        val longitude: BigDecimal?

        /**
         * Parent [NodeReference] of the event.
         */
        val parent: NodeReference?

        /**
         * [Instant].
         */
        @SerializedName("TimeStamp")
        val timestamp: Instant?

        /**
         * Triage level.
         */
        var triage: Int? = null
            private set

        /**
         * The action source.
         */
        val source: Int
            get() = action.eventSource


        /**
         * Returns the event text.
         */
        val text: String
            get() = actionText

        /**
         * The triage level (0 = black, 1 = red, 2 = yellow, 3 = green, 4 = white).
         *
         * @throws IllegalStateException The triage level has not been set.
         */
        fun getTriageLevel(): Int {
            // The property is copied to a local so the null check smart-casts it. An unset level
            // throws IllegalStateException, and a set level still goes through
            // TriageLevels.validate before it is returned.
            val level = triage
            check(level != null) { "The triage level has not been set." }
            TriageLevels.validate(level)

            return level
        }

        /**
         * Returns the type of the [HistoryEventType] of the event.
         */
        val type: Int
            get() = action.historyType

        /**
         * The builder path enforces the required fields. A NONE action or a null timestamp throws
         * IllegalArgumentException. With no builder, every field starts blank: action NONE, empty
         * text, and null location, parent and timestamp.
         */
        init {
            if (builder != null) {
                action = builder.action.takeUnless { it == HistoryEventType.NONE }
                    ?: throw IllegalArgumentException("The action has not been set.")
                actionText = StringUtils.trim(builder.actionText)
                latitude = builder.latitude
                longitude = builder.longitude
                parent = builder.parent
                timestamp = builder.timestamp ?: throw IllegalArgumentException("The timestamp has not been set.")
            } else {
                action = HistoryEventType.NONE
                actionText = ""
                latitude = null
                longitude = null
                parent = null
                timestamp = null
            }
        }

        /**
         * Builder for an [AbstractEvent] object.
         */
        sealed class Builder<T : AbstractEvent?> {
            /**
             * [HistoryEventType] of the event.
             */
            var action: HistoryEventType = HistoryEventType.NONE
                set(value) {
                    field = value
                }

            /**
             * The event text.
             */
            var actionText: String = ""
                set(value) {
                    field = value
                }

            /**
             * Latitude.
             */
            var latitude: BigDecimal? = null

            /**
             * Longitude.
             */
            var longitude: BigDecimal? = null

            /**
             * Parent [NodeReference] of the event.
             */
            var parent: NodeReference? = null

            /**
             * [Instant].
             */
            var timestamp: Instant? = null

            /**
             * Build the [AbstractEvent] for immutable use.
             */
            abstract fun build(): T

            /**
             * Set the action from its composite parts.
             * @param eventSource [HistoryEventType.getEventSource]
             * @param historyType [HistoryEventType.getHistoryType]
             * @param entityType the [EntityType]
             */
            fun setAction(eventSource: Int, historyType: Int, entityType: EntityType?) {
                // The three parts are combined into one HistoryEventType, replacing any action set
                // earlier.
                action = HistoryEventType.getCompositeType(eventSource, historyType, entityType)
            }
        }

    }

    class Event(builder: Builder? = null) : AbstractEvent(builder) {
        /**
         * The entity is read from the builder once, at construction. It is null when there is no
         * builder.
         */
        val entity: EntityWrapper? = builder?.entity

        val entityKey: NodeReference?
            get() = entity?.key

        /**
         * Builder for an [Event] object.
         */
        class Builder(entity: EntityWrapper? = null) : AbstractEvent.Builder<Event>() {
            var entity: EntityWrapper? = entity

            /**
             * Build the [Event] for immutable use.
             *
             * @return [Event]
             */
            override fun build(): Event {
                // Required-field checks run in the AbstractEvent init, so this throws
                // IllegalArgumentException if the action or timestamp was never set.
                return Event(this)
            }
        }
    }

    /**
     * This has no builder, so it starts with action NONE and a null timestamp.
     */
    class ResponseContent : AbstractEvent () {

        var entity: NodeReference? = null
            private set

        /**
         * [NumericId] of the event.
         */
        @SerializedName("PK")
        val id: NumericId = NumericId.empty()
    }

}
