/*
 * Picks printers for a device: first those bound to the device id with the role as primary or
 * backup, else printers bound to no device. Cash drawers use these receipt printers first, then
 * drawer printers bound to the device, then unbound drawer printers.
 */
package com.mirafen.pos.printer

object DevicePrinterRouting {
    fun forDevice(printers: List<PrinterConfiguration>, deviceId: String?, role: String): List<PrinterConfiguration> {
        // SUMMARY routing checks its own device list instead of deviceIds.
        fun devicesOf(printer: PrinterConfiguration) = if (role == "SUMMARY") printer.summaryDeviceIds.orEmpty() else printer.deviceIds.orEmpty()
        val scoped = printers.filter { printer ->
            deviceId != null && devicesOf(printer).contains(deviceId) &&
                (role in printer.roles || role in printer.backupRoles)
        }
        // Fall back to printers not bound to any device.
        return scoped.ifEmpty { printers.filter { devicesOf(it).isEmpty() } }
    }

    fun drawersForDevice(printers: List<PrinterConfiguration>, deviceId: String?): List<PrinterConfiguration> {
        // The fallback in forDevice does not check role, so RECEIPT is filtered again here.
        val receipt = forDevice(printers, deviceId, "RECEIPT")
            .filter { "RECEIPT" in it.roles || "RECEIPT" in it.backupRoles }
        if (receipt.isNotEmpty()) return receipt
        val scoped = printers.filter { deviceId != null && it.deviceIds.orEmpty().contains(deviceId) && it.cashDrawer }
        return scoped.ifEmpty { printers.filter { it.deviceIds.isNullOrEmpty() && it.cashDrawer } }
    }
}
