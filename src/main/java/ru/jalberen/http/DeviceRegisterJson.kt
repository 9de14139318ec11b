/*
 * Describes a device registration parsed by Gson, with up to three optional parameter blocks.
 * getProtocolType picks the block that is present, and getDeviceSerial reads the serial from the
 * chosen block.
 */
package ru.jalberen.http

import com.google.gson.annotations.SerializedName

data class DeviceRegisterJson (
    @SerializedName("http-parameters")
    val httpParameters: HttpParameters?,
    @SerializedName("lan-parameters")
    val lanParameters: LanParameters?,
    @SerializedName("mail-parameters")
    val mailParameters: MailParameters?
){
    /**
     * Single-bit values, so they can be combined as flags; FTP and SMS have no parameter block
     * here.
     */
    companion object PARAMS {
        const val PROTOCOL_TYPE_UNDEFINED = 0
        const val PROTOCOL_TYPE_MAIL = 0x01
        const val PROTOCOL_TYPE_HTTP = 0x02
        const val PROTOCOL_TYPE_LAN = 0x04
        const val PROTOCOL_TYPE_FTP = 0x08
        const val PROTOCOL_TYPE_SMS = 0x10
    }
    fun getDeviceSerial(forProtocol : Int = 0) : String?
    {
        // Zero means detect from the blocks; any other value that is not HTTP or LAN, such as
        // PROTOCOL_TYPE_FTP, reads the mail serial.
        val protocolType = if(forProtocol != 0) forProtocol else getProtocolType()
        return when (protocolType)
        {
            PROTOCOL_TYPE_HTTP -> httpParameters?.deviceSerial
            PROTOCOL_TYPE_LAN -> lanParameters?.deviceSerial
            else -> mailParameters?.deviceSerial
        }
    }
    fun getProtocolType() : Int{
        return when{
            // Mail is checked first, so it wins when several blocks are present; with none, mail
            // is still returned and the serial is null.
            mailParameters != null -> PROTOCOL_TYPE_MAIL
            httpParameters != null -> PROTOCOL_TYPE_HTTP
            lanParameters != null -> PROTOCOL_TYPE_LAN
            else -> PROTOCOL_TYPE_MAIL
        }
    }
}
