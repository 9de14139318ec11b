/*
 * Moves data between the device and SMB shares through jcifs. Each Receiver supplies the share
 * path and, for LAN receivers, optional login fields. One CIFSContext is built lazily with DFS
 * disabled and cached per instance. Every operation derives an authenticated context from it via
 * getAuth before opening an SmbFile. Remote names are usually the bare file name of a given path
 * appended to the receiver's share path. Uploads go in 10240-byte chunks with a 10 ms pause per
 * chunk, and the file upload maps bytes written onto a caller-given progress range.
 */
package ru.jalberen.utils.lan

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FilenameFilter
import java.io.IOException
import java.net.MalformedURLException
import java.nio.charset.Charset
import java.util.Locale
import java.util.Properties

import jcifs.CIFSContext
import jcifs.CIFSException
import jcifs.Credentials
import jcifs.config.PropertyConfiguration
import jcifs.context.BaseContext
import jcifs.smb.NtlmPasswordAuthenticator
import jcifs.smb.SmbException
import jcifs.smb.SmbFile
import jcifs.smb.SmbFileFilter
import jcifs.smb.SmbFileOutputStream

import ru.jalberen.settings.Receiver
import ru.jalberen.settings.Receivers
import ru.jalberen.settings.SendSettings
import ru.jalberen.utils.ProgressState

class LANConnector {
    /**
     * Created on the first getSmbContext call and reused by all later calls on this instance.
     */
    private var mCIFSContext: CIFSContext? = null

    /**
     * Возвращает контекст для работы с SAMBA.
     *
     * @return контекст для работы с SAMBA.
     */
    fun getSmbContext(): CIFSContext {
        mCIFSContext?.apply {
            return this
        }

        val properties = Properties()
        // Every context derived from this base has DFS referrals turned off.
        properties.setProperty("jcifs.smb.client.dfs.disabled", "true")

        var config: PropertyConfiguration? = null
        try {
            // If the properties are rejected, the exception is only printed and config stays null.
            config = PropertyConfiguration(properties)
        } catch (e: CIFSException) {
            e.printStackTrace()
        }

        val context = BaseContext(config)
        mCIFSContext = context
        return context
    }

    @Throws(IOException::class)
    fun doCheck(receiver: Receiver): Boolean {

        val serverUrl: String = Receivers.getCorrectSambaPath(receiver.value)

        val context = getSmbContext()
        val auth = getAuth(context, receiver)
        val smbFile = SmbFile(serverUrl, auth)

        // connect() throws an SmbException, which is an IOException, when the share cannot be
        // reached. exists() then reports whether the path is there.
        smbFile.connect()
        return smbFile.exists()
    }

    @Throws(MalformedURLException::class, SmbException::class)
    fun renameTo(src: String, dest: String, receiver: Receiver): Boolean {
        val rootDirectoryUrl = Receivers.getCorrectSambaPath(receiver.value)
        // Only the name part is kept. For example, "/sdcard/out/report.txt" becomes the share path
        // plus "report.txt", so src and dest always lie in the same remote directory.
        val srcUrl = rootDirectoryUrl + File(src).name

        val context = getSmbContext()
        val auth = getAuth(context, receiver)

        val mFile = SmbFile(srcUrl, auth)

        val destUrl = rootDirectoryUrl + File(dest).name

        val context1 = getSmbContext()
        val auth1 = getAuth(context1, receiver)

        val mFile2 = SmbFile(destUrl, auth1)

        mFile.renameTo(mFile2)

        // Returns true whenever renameTo does not throw.
        return true
    }

    @Throws(IOException::class, InterruptedException::class)
    fun copyFile(filename: String, destFilename: String, percentFrom: Int, percentTo: Int, receiver: Receiver, progressState: ProgressState?): Boolean {
        val file = File(filename)
        // A missing local file returns false before anything is opened on the share.
        if (!file.exists())
            return false

        val inputStream = BufferedInputStream(FileInputStream(filename))
        try {

        val destUrl = Receivers.getCorrectSambaPath(receiver.value) + File(destFilename).name

        val context = getSmbContext()
        val auth = getAuth(context, receiver)

        val mFile = SmbFile(destUrl, auth)
        // Opening the stream creates the remote file or overwrites an existing one.
        val out = SmbFileOutputStream(mFile)
        // The nested try blocks close the remote stream and then the local one, even when a write
        // throws.
        try {


        val fileLen = file.length()
        var readCount = 0L

        val buffer = ByteArray(10240)
        var length: Int

        // доля диапазона прогресса, приходящаяся на один процент копирования
        val percentProgressDividend = (percentTo.toDouble() - percentFrom) / 100.0
        while (true) {
            length = inputStream.read(buffer, 0, 10240)
            if (length > 0) {

                out.write(buffer, 0, length)
                readCount += length

                // Example: a range of 20 to 60 gives a share of 0.4. After 5120 of 10240 bytes,
                // that is 5120/10240*100*0.4 = 20, plus 20 = 40. An empty file never enters this
                // branch, so fileLen 0 is never divided by.
                progressState?.onProgressStateChange((readCount.toDouble() / fileLen * 100.0 * percentProgressDividend).toInt() + percentFrom)
                Thread.sleep(10)
            } else {
                break
            }
        }

        // Reports percentTo at the end, even when the file was empty.
        progressState?.onProgressStateChange((100.0 * percentProgressDividend).toInt() + percentFrom)

        } finally {
            out.close()
        }
        } finally {
            inputStream.close()
        }

        return true
    }

    @Throws(IOException::class, InterruptedException::class)
    fun copyContent(content: String, destFilename: String, percentFrom: Int, percentTo: Int, receiver: Receiver, progressState: ProgressState?): Boolean {
        // The text is encoded as Cp1251 before upload.
        val inputStream = ByteArrayInputStream(Charset.forName("Cp1251").encode(content).array())

        val destUrl = Receivers.getCorrectSambaPath(receiver.value) + File(destFilename).name

        val context = getSmbContext()
        val auth = getAuth(context, receiver)

        val mFile = SmbFile(destUrl, auth)
        val out = SmbFileOutputStream(mFile)
        try {

        val buffer = ByteArray(10240)
        var length: Int

        // Same chunked copy as the file upload, with no progress reports.
        while (true) {
            length = inputStream.read(buffer, 0, 10240)
            if (length > 0) {

                out.write(buffer, 0, length)

                Thread.sleep(10)
            } else {
                break
            }
        }
        } finally {
            out.close()
        }

        return true
    }

    @Throws(MalformedURLException::class)
    fun createFile(filename: String, receiver: Receiver): SmbFile {
        val context = getSmbContext()
        val auth = getAuth(context, receiver)

        // The filename is used as the full SMB URL as given and is not joined with the receiver's
        // path.
        return SmbFile(filename, auth)
    }

    @Throws(IOException::class)
    fun copyFile(smbFile: SmbFile, to: File): Boolean {
        // Returns false before the local file is opened, so an existing local file is only
        // truncated once the remote file is confirmed.
        if (!smbFile.exists())
            return false

        val inputStream = smbFile.inputStream
        try {

        val out = FileOutputStream(to)
        try {


        val buffer = ByteArray(10240)
        var length: Int

        while (true) {
            length = inputStream.read(buffer, 0, 10240)
            if (length > 0) {
                out.write(buffer, 0, length)
            } else {
                break
            }
        }

        } finally {
            out.close()
        }
        } finally {
            inputStream.close()
        }

        return true
    }

    fun readFileList(dir: String, filesMasks: Array<String>, receiver: Receiver): Array<SmbFile>? {
        // The path comes from dir, not from the receiver's value; the receiver only supplies
        // credentials.
        val serverUrl: String = Receivers.getCorrectSambaPath(dir)

        val context = getSmbContext()
        val auth = getAuth(context, receiver)

        // Keeps only entries whose name ends with one of the masks.
        return SmbFile(serverUrl, auth).listFiles(LANFilesFilter(filesMasks))
    }

    fun deleteFile(url: String, receiver: Receiver): Boolean {
        return try {

            val context = getSmbContext()
            val auth = getAuth(context, receiver)

            val mFile = SmbFile(url, auth)
            // Returns true both after a delete and when nothing existed at url. False means only a
            // bad URL or an SMB error, which is printed.
            if (mFile.exists())
                mFile.delete()
            return true
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            return false
        } catch (e: SmbException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Возвращает описание пользователя для доступа к папке SAMBA.
     * @param context  - контекст для работы с SAMBA.
     * @param receiver - данные получателя отчета.
     * @return - описание пользователя для доступа к папке SAMBA.
     */
    fun getAuth(context: CIFSContext, receiver: Receiver): CIFSContext? =
            when (receiver.type) {
                // Domain, login and password come from receiver fields 2, 3 and 4. If all three
                // are empty, guest access is used; otherwise NTLM credentials are built, even when
                // only some fields are filled. Any other receiver type yields null.
                SendSettings.EXPORT_TYPE_LAN -> {
                    val username: String = receiver.getValue(FIELD_INDEX_LOGIN)
                    val password: String = receiver.getValue(FIELD_INDEX_PASSWORD)
                    val domain: String = receiver.getValue(FIELD_INDEX_DOMAIN)

                    if (username.isEmpty() && password.isEmpty() && domain.isEmpty()) {
                        context.withGuestCrendentials()
                    } else {
                        val credentials: Credentials = NtlmPasswordAuthenticator(domain, username, password)
                        context.withCredentials(credentials)
                    }
                }
                else -> null
            }

    /**
     * Serves as both the jcifs and the java.io filename filter.
     */
    private class LANFilesFilter(private val Filters: Array<String>) : SmbFileFilter, FilenameFilter {
        override fun accept(dir: File, filename: String): Boolean {
            return check(filename)
        }

        fun check(filename: String): Boolean {
            // Only the name is lowercased and masks are compared as given. For example, mask
            // ".txt" accepts "REPORT.TXT".
            val name = filename.lowercase(Locale.ROOT)

            // The first matching suffix wins. An empty mask array rejects every name, and an empty
            // mask string accepts every name.
            for (filter in Filters) {
                if (name.endsWith(filter))
                    return true
            }
            return false
        }

        override fun accept(file: SmbFile): Boolean {
            val name = file.name
            return check(name)
        }

    }

    companion object {
        /**
         * Positions of the login fields in Receiver.getValue, as read by getAuth.
         */
        private const val FIELD_INDEX_DOMAIN = 2
        private const val FIELD_INDEX_LOGIN = 3
        private const val FIELD_INDEX_PASSWORD = 4
    }


}
