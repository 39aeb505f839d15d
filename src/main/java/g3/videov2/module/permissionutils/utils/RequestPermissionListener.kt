package g3.videov2.module.permissionutils.utils

/** Answers of [requestPermissionsActivity]: granted, or what to offer the user instead. */
interface RequestPermissionListener {
    fun onPermissionGranted()

    /** The user turned the permission down for good; [openAppSetting] opens the app's settings screen. */
    fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit)

    /** The user turned it down once; [requestPermission] asks again. */
    fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit)
}
