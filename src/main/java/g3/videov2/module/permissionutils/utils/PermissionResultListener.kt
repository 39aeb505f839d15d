package g3.videov2.module.permissionutils.utils

/** Answers of [handleOnRequestPermissionResult] for the system's permission dialog. */
interface PermissionResultListener {
    fun onPermissionGranted()
    fun onPermissionRationaleShouldBeShown()
    fun onPermissionPermanentlyDenied()
}
