/*
 * Immutable snapshot of grant flags, rationale text and the request action, rebuilt each
 * composition.
 */
package com.zenrenix.ui.permissions

class LocationPermissionFlowState(
    val hasForegroundPermission: Boolean,
    val hasBackgroundPermission: Boolean,
    val canStartBoatMode: Boolean,
    val rationaleText: String,
    val requestPermissions: () -> Unit
)
