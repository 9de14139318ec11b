package ru.jalberen.http

import com.google.gson.annotations.SerializedName

/**
 * Параметры канала обмена, десериализуемые из JSON через Gson
 */
data class HttpParameters(
    @SerializedName("channel-type")
    val channelType: String,
    @SerializedName("cloud-message-instance-id")
    val cloudMessageInstanceId: String,
    @SerializedName("error-status")
    val errorStatus: String,
    @SerializedName("packageid-id")
    val packageId: String,
    @SerializedName("receiver")
    val receiver: String,
    @SerializedName("sender")
    val sender: String,
    @SerializedName("sender-password")
    val senderPassword: String,
    @SerializedName("server-host")
    val serverHost: String,
    @SerializedName("server-port")
    val serverPort: String,
    @SerializedName("server-protocol")
    val serverProtocol: String,
    @SerializedName("subject")
    val subject: String,
    @SerializedName("update-status")
    val updateStatus: String
) {

    /**
     * идентификатор устройства, он же сендер
     */
    val deviceSerial: String
        get() = sender
}
