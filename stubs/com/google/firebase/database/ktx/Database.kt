/*
 * Stand-in for the Realtime Database Kotlin extension (com.google.firebase:firebase-database-ktx,
 * not served): Firebase.database(url) gives the local JSON-tree database for that URL.
 */
package com.google.firebase.database.ktx

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase

fun Firebase.database(url: String): FirebaseDatabase = FirebaseDatabase.getInstance(url)
