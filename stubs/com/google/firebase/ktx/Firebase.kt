/*
 * Stand-in for the Firebase Kotlin entry object (com.google.firebase:firebase-common-ktx, not served):
 * the receiver of the product extensions such as Firebase.database(url).
 */
package com.google.firebase.ktx

object Firebase
