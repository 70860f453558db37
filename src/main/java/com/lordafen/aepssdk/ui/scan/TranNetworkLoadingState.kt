/*
 * Loading state the view models post: LOADING before, DISMISS after.
 */
package com.lordafen.aepssdk.ui.scan

enum class TranNetworkLoadingState {
    LOADING,
    DISMISS
}
