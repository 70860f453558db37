/*
 * Produces a 15-character device id from the hashed MediaDrm property "deviceUniqueId", falling
 * back to an id built from Build field lengths when any step of that path throws. getUniqueId runs
 * both paths and uses toHexString to turn the digest into text. Nothing is kept between calls, so
 * each call opens and releases its own MediaDrm.
 */
package com.obneza.utils

import android.annotation.SuppressLint
import android.media.MediaDrm
import android.os.Build
import java.security.MessageDigest
import java.util.UUID

object DeviceUtil {
    private val WIDEVINE_UUID = UUID(-1301668207276963122L, -6645017420763422227L)
    @SuppressLint("DefaultLocale")
    fun getUniqueId(): String {
        var deviceUniqueId: String = ""
        val sha256: MessageDigest
        var drm: MediaDrm? = null
        try {
            drm =  MediaDrm(WIDEVINE_UUID)
            val widevineId = drm.getPropertyByteArray("deviceUniqueId")
             sha256 = MessageDigest.getInstance("SHA-256")
            sha256.update(widevineId)
            deviceUniqueId = toHexString(sha256.digest())
            // 32 digest bytes give 64 hex characters, and only the first 15 are kept.
            deviceUniqueId = deviceUniqueId.substring(0, 15)

        } catch (e: Exception) {

            // Each Build field's length, mod 10, is one digit of the number the fallback id comes from
            val buildDigits = ("" + Build.BOARD.length % 10 +
                    Build.BRAND.length % 10 +
                    Build.DEVICE.length % 10 +
                    Build.DISPLAY.length % 10 +
                    Build.HOST.length % 10 +
                    Build.ID.length % 10 +
                    Build.MANUFACTURER.length % 10 +
                    Build.MODEL.length % 10 +
                    Build.PRODUCT.length % 10 +
                    Build.TAGS.length % 10 +
                    Build.TYPE.length % 10 +
                    Build.USER.length % 10).toLong()

            // Where the first three lengths alone gave at most 28 ids, the twelve tell far more devices apart.
            val fallbackUuid = UUID(
                -1301668207276963122L + buildDigits,
                buildDigits + -6645017420763422226L
            ).toString()
            // The same Build values always yield the same id; the dashes are stripped before the
            // 15 characters are taken.
            deviceUniqueId = fallbackUuid.replace("-", "").substring(0, 15)

        } finally {
            // This runs on both paths; drm is still null if the MediaDrm constructor threw.
            drm?.release()
        }
        return deviceUniqueId
    }
    /**
     * Each byte becomes exactly two lowercase digits, so -1 gives "ff" and 10 gives "0a".
     */
    fun toHexString(bytes: ByteArray): String {
        return bytes.joinToString("") { "%02x".format(it) }
    }

}
