package com.torbevex

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/** The last step of the uninstall survey: hands over to the system's uninstall dialog for this app. */
class UninstallActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null)))
        finish()
    }
}
