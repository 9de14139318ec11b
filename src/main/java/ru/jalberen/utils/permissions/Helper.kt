package ru.jalberen.utils.permissions

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import ru.jalberen.ECG.R

/**
 * Build this during activity creation: the launcher below is registered in a property initializer,
 * and AndroidX allows registration only before the activity is started.
 */
class Helper (private val context : AppCompatActivity){

    /** конфигурация процедуры запроса */
    companion object Config{

        const val PERMISSION_BLUETOOTH = 0

        /**
         * возвращает список строковых констант с именами разрешений
         * ([android.Manifest.permission])
         */
        fun getPermissionsList(permissionType: Int): List<String>?{
            return when(permissionType){
                PERMISSION_BLUETOOTH -> {
                    // Android 12 (API 31) made the Bluetooth permissions runtime permissions;
                    // older versions use the install-time pair.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        listOf(
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN,
                        )
                    }else{
                        listOf(
                            @Suppress("DEPRECATION") Manifest.permission.BLUETOOTH,
                            @Suppress("DEPRECATION") Manifest.permission.BLUETOOTH_ADMIN,
                        )
                    }
                }
                else -> null
            }
        }

        /**
         * возвращает список идентификаторов ресурсов для отображения на экране
         */
        fun getPermissionsUIText(permissionType: Int): List<Int>?{
            return when(permissionType){
                PERMISSION_BLUETOOTH -> {
                    // One entry per permission, matched by index with getPermissionsList; a
                    // shorter list fails at the index lookup.
                    listOf(
                        R.string.device_bluetooth_permission,
                        R.string.device_bluetooth_permission,
                    )
                }
                else -> null
            }
        }
    }

    /***********************
     * главные подпрограммы
     ***********************/

    /**
     * запускает процедуру запроса пользователю разрешения
     * @param permissionType: тип запрашиваемого разрешения
     * @param caller: фунцкия обратного вызова
     */
    fun checkPermissions(permissionType: Int, caller : (state: Boolean) -> Unit){
        checkPermissions(getPermissionsList(permissionType), getPermissionsUIText(permissionType), caller)
    }

    /**
     * запускает процедуру запроса пользователю разрешения
     * @param permissions: список разрешений для запроса
     * @param permissionsTextResId: список идентификаторов сообщений для каждого разрешения
     * @param caller: фунцкия обратного вызова
     */
    private fun checkPermissions(permissions: List<String>?, permissionsTextResId: List<Int>?, caller: (state: Boolean) -> Unit) {
        // разрешения не требуются
        if (permissions == null) {
            // An unknown type yields a null list and is reported as granted.
            caller(true)
            return
        }
        // State is kept in fields because the launcher callback shares it; a new call overwrites
        // an unfinished request.
        this.caller = caller
        this.permissions = permissions
        this.permissionsTextResId = permissionsTextResId
        // Counts answered permissions, whether granted or not.
        granted = 0
        checkRemainingPermissions()
    }

    /**
     * проверяет разрешения, начиная с первого ещё не отвеченного
     */
    private fun checkRemainingPermissions() {
        val caller = this.caller!!
        var index = granted
        // Granted and rationale results call back synchronously; a launched request answers
        // later through the launcher, so the loop stops there and the launcher resumes it.
        while (index < this.permissions!!.size) {
            val answered = granted
            checkSinglePermission(context, this.permissions!![index], permissionsTextResId!![index]) { state ->
                granted++
                if (granted == this.permissions!!.size) {
                    // The final result re-reads every permission rather than trusting the
                    // individual states.
                    caller(isPermissionsGranted(context, this.permissions!!) == PackageManager.PERMISSION_GRANTED)
                } else if (!state) {
                    caller(false)
                    // прерывает перебор оставшихся разрешений
                    index = this.permissions!!.size - 1
                }
            }
            // After the callback sets index to size - 1, this increment ends the loop.
            index++
            if (granted == answered) break
        }
    }

    /**
     * проверяет разрешение и при необходимости запускает системную процедуру запроса
     * @param context: родительская активность
     * @param permission: строковая константа имени запрашиваемого разрешения
     * @param resID: строковый ID сообщения для диалога настроек
     * @param caller: функция обратного вызова
     */
    private fun checkSinglePermission(context: AppCompatActivity, permission: String, resID: Int, caller: (status: Boolean) -> Unit) {
        when {
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED -> caller(true)
            // True after an earlier denial; the user is pointed to settings instead of being asked
            // again.
            ActivityCompat.shouldShowRequestPermissionRationale(context, permission) -> {
                openSettings(resID)
                caller(false)
            }
            else -> requestPermissionLauncher.launch(permission)
        }
    }

    /**
     * лаунчер
     * когда получены ответы по всем разрешениям, вызывает функцию обратного вызова с итоговым результатом
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        context.registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            granted++
            if (granted == permissions!!.size) {
                // Fires only once every permission has been answered.
                caller!!(isPermissionsGranted(context, permissions!!) == PackageManager.PERMISSION_GRANTED)
            } else {
                checkRemainingPermissions()
            }
        }

    /**
     * открывает диалог с инструкцией по получению разрешений вручную
     * @param resID: строковый ID сообщения для отображения
     */
    private fun openSettings(resID: Int){
            PermissionSettingsDialog.newInstance(resID).show(
                context.getSupportFragmentManager(),
                "HELPER_SHOW_SETTINGS"
        )
    }

    /**
     * Nested, not inner, so the fragment keeps the no-argument constructor needed to recreate it.
     */
    class PermissionSettingsDialog: DialogFragment(){

        /**
         * создает диалог (отдельное окно), отображающий сообщение выбранным ID, данный диалог открывает настройки
         * приложения по кнопке positiveButton или bluetooth settings по кнопке negativeButton
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return AlertDialog.Builder(requireContext())
                .setMessage(getResID())
                .setPositiveButton(R.string.device_app_settings) { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The details screen needs a "package:" URI naming this app.
                    val uri: Uri = Uri.fromParts("package", activity?.packageName, null)
                    intent.data = uri
                    activity?.startActivity(intent)
                }
                .setNegativeButton(R.string.device_bluetooth_settings) { _, _ ->
                    val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                    // Opens Bluetooth settings in its own task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity?.startActivity(intent)
                }
                .setNeutralButton(R.string.no) { _, _ ->
                }
                .create()
        }

        companion object {
            /**
             * создает диалог и передает в аргументы сообщение для отображения
             * @param resID: идентификатор сообщения для вывода на экран
             */
            fun newInstance(resID: Int): PermissionSettingsDialog {
                val args = Bundle()
                // The message goes in arguments so it survives fragment recreation; the key must
                // match getResID.
                args.putInt("resID", resID)
                val fragment = PermissionSettingsDialog()
                fragment.arguments = args
                return fragment
            }
        }
        private fun getResID() = requireArguments().getInt("resID")
    }

    /**
     * проверяет наличие запрошенных разрешений
     * @param permissions: список разрешений
     * @return: сумма результатов проверки, 0 — если все разрешения выданы
     */
    private fun isPermissionsGranted(context: AppCompatActivity, permissions: List<String>): Int {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // permission is granted; two permissions with one denied give 0 + -1 = -1.
        var access = 0
        for (items in permissions) {
            access += ContextCompat.checkSelfPermission(context,items)
        }
        return access
    }

    private var caller: ((state: Boolean) -> Unit)? = null
    private var permissions: List<String>? = null
    private var permissionsTextResId: List<Int>? = null
    private var granted: Int = 0
}
