/*
 * Describes one payment terminal: its host and port, a disabled flag, assigned devices, its last
 * connection test result and when it was updated.
 */
package com.mirafen.pos.payment.wizarpos

data class WizarPosTerminalConfiguration(
    val id: String,
    val displayName: String,
    val host: String,
    val port: Int = 6031,
    val disabled: Boolean = false,
    val assignedDeviceId: String? = null,
    val assignedDeviceIds: List<String> = emptyList(),
    val lastTestedAt: Long? = null,
    val lastTestSuccessful: Boolean? = null,
    val updatedAt: Long
)
