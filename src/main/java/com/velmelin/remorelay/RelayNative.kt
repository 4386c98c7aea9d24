package com.velmelin.remorelay

/**
 * The object initializes on first access, so the library loads before any native method can be
 * called.
 */
object RelayNative {
    init {
        System.loadLibrary("remorelay")
    }

    /**
     * Native entry points exchange UTF-8 byte arrays instead of Java strings, and the wrappers
     * below do all encoding and decoding.
     */
    @JvmStatic external fun nativeStart(configDir: ByteArray, logDir: ByteArray, deviceName: ByteArray, flags: Int): ByteArray
    @JvmStatic external fun nativeStop()
    @JvmStatic external fun nativeRefresh()
    @JvmStatic external fun nativeSnapshot(): ByteArray
    @JvmStatic external fun nativeUpdateNetwork(payloadJson: ByteArray): ByteArray
    @JvmStatic external fun nativeUpdateDeviceName(name: ByteArray): ByteArray
    @JvmStatic external fun nativeRegenerateSecret(): ByteArray
    @JvmStatic external fun nativeActivateLicense(key: ByteArray): ByteArray
    @JvmStatic external fun nativeDeactivateLicense(): ByteArray
    @JvmStatic external fun nativeExportLogs(): ByteArray

    /**
     * flags is 0 when omitted, and each string argument is encoded to UTF-8 before the native
     * call.
     */
    fun start(configDir: String, logDir: String, deviceName: String, flags: Int = 0): String {
        val cfgBytes = configDir.toByteArray(Charsets.UTF_8)
        val logBytes = logDir.toByteArray(Charsets.UTF_8)
        val nameBytes = deviceName.toByteArray(Charsets.UTF_8)
        // Invalid UTF-8 in the returned bytes becomes U+FFFD instead of raising an error.
        return nativeStart(cfgBytes, logBytes, nameBytes, flags).toString(Charsets.UTF_8)
    }

    /**
     * stop and refresh pass back nothing, unlike the other wrappers.
     */
    fun stop() = nativeStop()
    fun refresh() = nativeRefresh()
    fun snapshot(): String = nativeSnapshot().toString(Charsets.UTF_8)
    /**
     * Each remaining wrapper follows start: encode any argument as UTF-8, call native, decode the
     * result as UTF-8.
     */
    fun updateNetwork(payloadJson: String): String = nativeUpdateNetwork(payloadJson.toByteArray(Charsets.UTF_8)).toString(Charsets.UTF_8)
    fun updateDeviceName(name: String): String = nativeUpdateDeviceName(name.toByteArray(Charsets.UTF_8)).toString(Charsets.UTF_8)
    fun regenerateSecret(): String = nativeRegenerateSecret().toString(Charsets.UTF_8)
    fun activateLicense(key: String): String = nativeActivateLicense(key.toByteArray(Charsets.UTF_8)).toString(Charsets.UTF_8)
    fun deactivateLicense(): String = nativeDeactivateLicense().toString(Charsets.UTF_8)
    fun exportLogs(): String = nativeExportLogs().toString(Charsets.UTF_8)
}
