package com.huaban.android.muse.utils.event

import com.huaban.android.muse.models.api.ChatMessage
import com.huaban.android.muse.models.api.Service

/**
 * EventBus events. number is the badge count for the tab at index; a null number means the
 * receiver counts it itself.
 */
class MainTabMsgCountUpdateEvent(val index: Int, val number: Int? = null)

class ServiceChangedEvent(val service: Service)

class SocketMessageEvent(val chatMesage: ChatMessage)

class StepperChangedEvent(val amount: Int)

class WorkflowUpdateEvent(val orderId: String)
