/*
 * Implements IUtilityService on top of IAndroidService for dialogs, asset and file access,
 * hashing, intents and vibration. Work that blocks or touches the UI is moved onto threads through
 * Tasker chains or UIHandler. Dialogs are built on the main thread and report which button closed
 * them, while asset copying and MD5 hashing run on a worker thread. Methods that start activities
 * catch launch failures and report the outcome through callbacks.
 */
package com.dc.angry.inner.service.external

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.VibrateUtils
import com.dc.angry.abstraction.ui.TipsDialog
import com.dc.angry.api.service.external.IUtilityService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.ex.DcEx
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.UIHandler
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest

@ServiceProvider(IUtilityService::class)
class UtilityService : IUtilityService {
    /**
     * Must be assigned before any method that uses it, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var androidService: IAndroidService

    override fun showDialog(style: IUtilityService.DialogStyle): ITask<Int> {
        return Tasker.empty<Int>()
            .runOnMainThread(UIHandler.main())
            .hookMap<Int> { _, await ->
                var dismissBy = 0
                // dismissBy records which button closed the dialog: 1 negative, 2 positive, 3
                // single, and it stays 0 when the dialog is dismissed another way; the dismiss
                // listener delivers it as the task result, so each button sets it before
                // dismissing.
                TipsDialog.Builder(androidService.getActivity()).apply {
                    this.setDialogModel(style.windowSize)
                    this.setTitleRes(style.title)
                    this.setContentRes(style.content)
                    this.setNegativeButton(style.negativeButton) { dialog, _, _ ->
                        dismissBy = 1
                        dialog.dismiss()
                    }
                    this.setPositiveButton(style.positiveButton) { dialog, _, _ ->
                        dismissBy = 2
                        dialog.dismiss()
                    }
                    this.setSingleButton(style.positiveButton) { dialog, _, _ ->
                        dismissBy = 3
                        dialog.dismiss()
                    }
                    // Single-button mode is used when the negative label is null or empty, and
                    // that button reuses the positive label but reports 3 rather than 2.
                    this.showSingleButton(TextUtils.isEmpty(style.negativeButton))
                    // Back press is intercepted only for styles that are not cancellable.
                    this.interceptBackPressed(!style.cancellable)
                    this.checkBoxIsHide(true)
                    this.setDismissListener {
                        await.onSuccess(dismissBy)
                    }
                }.create().show()
            }.toTask()
    }

    override fun installAPK(path: String) {
        AppUtils.installApp(path)
    }

    override fun copyFileTo(src: String, dst: String, completion: Action2<Boolean, String?>) {
        // Runs on a worker thread, so completion is called from that thread rather than the main
        // one.
        UIHandler.runOnSubThread {
            try {
                // src is an asset path and dst a filesystem path that gets overwritten; success
                // reports dst, failure reports the exception message, which may be null.
                androidService.getContext().assets.open(src, 0).use { ios ->
                    FileOutputStream(File(dst)).use { fos ->
                        val buf = ByteArray(1024 * 4)
                        var len: Int
                        // read returns -1 at end of stream; each chunk of up to 4096 bytes is
                        // written using its actual length.
                        while (-1 != ios.read(buf).also { len = it }) {
                            fos.write(buf, 0, len)
                        }
                        fos.flush()
                        completion.call(true, dst)
                    }
                }
            } catch (e: Throwable) {
                completion.call(false, e.message)
            }
        }
    }

    override fun getFileMd5(filePath: String): ITask<String> {
        return Tasker.empty<Unit>()
            .runOnSubThread(UIHandler.sub())
            .map {
                val digest: MessageDigest = MessageDigest.getInstance("MD5")
                FileInputStream(filePath).use { fis ->
                    val bytes = ByteArray(4096)
                    var read: Int
                    while (-1 != fis.read(bytes, 0, bytes.size).also { read = it }) {
                        digest.update(bytes, 0, read)
                    }

                    return@map StringBuilder().also { sb ->
                        digest.digest().forEach { b ->
                            val hex = Integer.toHexString(0xFF and b.toInt())
                            // Each byte is masked to 0..255 and written as lowercase hex; 0x0A
                            // gives "a", so a 0 is prepended to make "0a", and the 16-byte digest
                            // becomes 32 characters.
                            if (hex.length < 2) {
                                sb.append(0)
                            }
                            sb.append(hex)
                        }
                    }.toString()
                }
            }
            .doOnError {
                Tasker.error(
                    DcEx.DcCommonExFactory.COMMON_UNKNOWN.create(it, null, it.message)
                )
            }
            .toTask()
    }

    /**
     * Reports true once startActivity returns and false if it throws, such as when no app can
     * handle the URI.
     */
    override fun gotoURL(url: String?, completion: Action1<Boolean>) {
        try {
            androidService.getActivity().startActivity(
                Intent().also {
                    it.action = Intent.ACTION_VIEW
                    it.data = Uri.parse(url)
                }
            )
            completion.call(true)
        } catch (e: Exception) {
            completion.call(false)
        }
    }

    @Throws(IOException::class)
    override fun loadAssetsByteArray(fileName: String): ByteArray {
        // Drops everything up to the first "assets/", so "assets/a.json" and "a.json" open the
        // same asset; a name without that prefix is used unchanged.
        return androidService.getApplication().assets.open(fileName.substringAfter("assets/")).use { it.readBytes() }
    }

    @Throws(IOException::class)
    override fun loadAssetsString(fileName: String): String {
        // Decodes with the platform default charset, which is UTF-8 on Android.
        return String(loadAssetsByteArray(fileName))
    }

    override fun gotoAppSettingsView(callback: Action1<Boolean>) {
        try {
            androidService.getActivity().startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", androidService.getPackageName(), null)
                )
            )
            callback.call(true)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.call(false)
        }
    }

    override fun isAppInstalled(pkgName: String?): Boolean {
        // Null or empty names return false without a lookup, which guarantees pkgName is non-null
        // at the !! below.
        if (TextUtils.isEmpty(pkgName)) return false
        return AppUtils.isAppInstalled(pkgName!!)
    }

    override fun getNotification() {
        val activity = androidService.getActivity()
        val intent = Intent()
        val packageName = androidService.getPackageName()
        // From Android O the app details screen is opened with FLAG_ACTIVITY_NEW_TASK; older
        // versions use the notification settings action with package name and uid extras.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", packageName, null)
        }
        else{
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", androidService.getContext().applicationInfo.uid)
        }
        activity.startActivity(intent)
    }

    override fun vibrate(ms: Long?) {
        // The argument is already in milliseconds and goes to VibrateUtils as is; a null argument
        // throws NullPointerException at !!.
        VibrateUtils.vibrate(ms!!)
    }

    fun vibrate(seconds: Long) {
        // The argument is multiplied by 1000 before reaching VibrateUtils, so 2 becomes 2000.
        val time = seconds * 1000
        VibrateUtils.vibrate(time)
    }
}
