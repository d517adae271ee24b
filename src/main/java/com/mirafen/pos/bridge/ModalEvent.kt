/*
 * A React Native view event for one surface and view tag, with a caller-chosen name and an empty
 * data map.
 */
package com.mirafen.pos.bridge

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

internal class ModalEvent(surfaceId: Int, viewTag: Int, private val eventName: String) : Event<ModalEvent>(surfaceId, viewTag) {
    override fun getEventName(): String = eventName

    override fun getEventData(): WritableMap = Arguments.createMap()
}
