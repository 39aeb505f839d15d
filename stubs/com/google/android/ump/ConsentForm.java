/*
 * Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform, not served):
 * no consent form applies here, so consent info updates succeed, no form is shown, and ads may be requested.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
