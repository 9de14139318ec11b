package ru.jalberen.http

import com.google.gson.annotations.SerializedName

data class MailParameters(

	@field:SerializedName("channel-type")
	val channelType: String,

	@field:SerializedName("client-mail")
	val clientMail: String,

	@field:SerializedName("cloud-message-instance-id")
	val cloudMessageInstanceId: String,

	@field:SerializedName("error-status")
	val errorStatus: String,

	@field:SerializedName("incoming-host")
	val incomingHost: String,

	@field:SerializedName("incoming-imap")
	val incomingImap: String,

	@field:SerializedName("incoming-password")
	val incomingPassword: String,

	@field:SerializedName("incoming-port")
	val incomingPort: String,

	@field:SerializedName("incoming-ssl")
	val incomingSsl: String,

	@field:SerializedName("incoming-starttls")
	val incomingStarttls: String,

	@field:SerializedName("incoming-user")
	val incomingUser: String,

	@field:SerializedName("outgoing-host")
	val outgoingHost: String,

	@field:SerializedName("outgoing-password")
	val outgoingPassword: String,

	@field:SerializedName("outgoing-port")
	val outgoingPort: String,

	@field:SerializedName("outgoing-ssl")
	val outgoingSsl: String,

	@field:SerializedName("outgoing-starttls")
	val outgoingStarttls: String,

	@field:SerializedName("outgoing-user")
	val outgoingUser: String,

	@field:SerializedName("packageid-id")
	val packageId: String,

	@field:SerializedName("server-mail")
	val serverMail: String,

	@field:SerializedName("subject")
	val subject: String,

	@field:SerializedName("update-status")
	val updateStatus: String
){
	// Part of the outgoing user name before "@", or the whole name if there is none
	val deviceSerial: String
		get() {
			var username = outgoingUser
			// indexOf finds the first "@", so "ab@c@d" gives "ab". A name starting with "@" gives
			// an empty string.
			val index = outgoingUser.indexOf("@")
			if (index != -1) {
				username = outgoingUser.substring(0,index)
			}
			return username
		}
}
